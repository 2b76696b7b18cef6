/*
 * Turns numeric age-group codes 1 to 9 into localized text. Groups 1 to 4 use the month strings
 * and groups 5 to 9 use the year strings, with group 9 open-ended. formatAgeGroupList sorts the
 * codes, merges consecutive ones into runs and formats each run through formatAgeGroupRange, which
 * falls back to formatSingleAgeGroup when a run holds one group. The bound lookups throw
 * IndexOutOfBoundsException for codes outside 1 to 9.
 */
package com.dalterel.babydating.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;

import com.dalterel.babydating.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgeFormatter {
    private static final int FIRST_YEAR_GROUP = 5;

    @SuppressLint("DefaultLocale")
    public static String formatSingleAgeGroup(Context context, int ageGroup) {
        if (!isYearGroup(ageGroup)) {
            return context.getString(R.string.event_detail_ages_month,
                    String.valueOf(getAgeGroupLowerBound(ageGroup)),
                    String.valueOf(getAgeGroupUpperBound(ageGroup)));
        }
        else if (ageGroup == 9) {
            return context.getString(R.string.event_detail_ages_year_above,
                    String.valueOf(getAgeGroupLowerBound(ageGroup)));
        }
        else {
            return context.getString(R.string.event_detail_ages_year,
                    String.valueOf(getAgeGroupLowerBound(ageGroup)),
                    String.valueOf(getAgeGroupUpperBound(ageGroup)));
        }
    }

    public static String formatAgeGroupRange(Context context, int lowAgeGroup, int highAgeGroup) {
        if (lowAgeGroup == highAgeGroup) {
            return formatSingleAgeGroup(context, lowAgeGroup);
        }

        String startNum = String.valueOf(getAgeGroupLowerBound(lowAgeGroup));
        if (highAgeGroup == 9) {
            if (lowAgeGroup == 1) {
                return context.getString(R.string.event_detail_ages_any);
            }
            else {
                return context.getString(!isYearGroup(lowAgeGroup) ?
                        R.string.event_detail_ages_month_above :
                        R.string.event_detail_ages_year_above, startNum);
            }
        }
        else {
            String endNum = String.valueOf(getAgeGroupUpperBound(highAgeGroup));

            // A range that runs from group 1 into the year groups is shown wholly in years,
            // starting at 0. Example: (1, 7) gives the year string with 0 and 4, while (2, 7) is
            // split below into groups 2 to 4 and groups 5 to 7.
            if (isYearGroup(lowAgeGroup) || (lowAgeGroup == 1 && isYearGroup(highAgeGroup))) {
                return context.getString(R.string.event_detail_ages_year, startNum, endNum);
            }
            else if (isYearGroup(highAgeGroup)) {
                // Range spans month and year groups: format each part separately
                return StringUtils.implode(", ",
                        formatAgeGroupRange(context, lowAgeGroup, FIRST_YEAR_GROUP - 1),
                        formatAgeGroupRange(context, FIRST_YEAR_GROUP, highAgeGroup));
            }
            else {
                return context.getString(R.string.event_detail_ages_month, startNum, endNum);
            }
        }
    }

    public static String formatAgeGroupList(Context context, List<Integer> ageGroups) {
        // Sorts the caller's list in place, and an empty list throws at get(0). Sorting also keeps
        // the keys ascending, as append expects.
        Collections.sort(ageGroups);
        SparseIntArray ageGroupRanges = new SparseIntArray();
        ageGroupRanges.append(ageGroups.get(0), ageGroups.get(0));
        int previousAgeGroup = ageGroups.get(0);
        for (Integer ageGroup : ageGroups) {
            // Each key is the first group of a run and its value is the last. A gap over 1 starts
            // a new run, while duplicates stay in the current one. Example: [1, 2, 3, 6, 7, 9]
            // gives the runs 1 to 3, 6 to 7 and 9 to 9.
            if (ageGroup - ageGroupRanges.valueAt(ageGroupRanges.size() - 1) > 1) {
                ageGroupRanges.append(ageGroup, ageGroup);
                previousAgeGroup = ageGroup;
            }
            else {
                ageGroupRanges.put(previousAgeGroup, ageGroup);
            }
        }

        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < ageGroupRanges.size(); i++) {
            resultList.add(formatAgeGroupRange(context,
                    ageGroupRanges.keyAt(i),
                    ageGroupRanges.valueAt(i)));
        }
        return StringUtils.implode(", ", resultList.toArray(new String[0]));
    }

    private static int getAgeGroupLowerBound(int ageGroup) {
        switch (ageGroup) {
            case 1:
                return 0;
            case 2:
                return 6;
            case 3:
                return 12;
            case 4:
                return 18;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            case 8:
                return 5;
            case 9:
                return 6;
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Month groups end where the next group starts, and group 4 ends at 24. Each year group has
     * equal bounds, so it names a single year.
     */
    private static int getAgeGroupUpperBound(int ageGroup) {
        switch (ageGroup) {
            case 1:
            case 2:
            case 3:
                return getAgeGroupLowerBound(ageGroup + 1);

            case 4:
                return 24;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return getAgeGroupLowerBound(ageGroup);
        }

        throw new IndexOutOfBoundsException();
    }

    private static boolean isYearGroup(int ageGroup) {
        return ageGroup >= FIRST_YEAR_GROUP;
    }
}
