/*
 * Holds the state behind the interest picker: the selected ids, a private copy of the
 * application's option list, and the expansion state for a grid in which one option can be opened
 * below its row. Each click handler changes that state in place and then calls the view's
 * updateViews with the same three lists. save hands the ids back through gotoPreviousPage. The
 * state comes from initData on first creation or from restoreInstanceState later.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;

import java.util.ArrayList;
import java.util.List;

public class ProfileInterestsPresenter implements ProfileInterestsContract.Presenter {

    private ProfileInterestsContract.View mView;
    private Context mContext;

    private String mTitle;
    private List<Integer> mInterests;
    private List<Option> mOptions;
    private List<Integer> mSectionIndexes;
    /**
     * The index in mOptions of the inserted copy of the expanded option, or -1 when nothing is
     * expanded; mSectionIndexes then holds just this index or is empty.
     */
    private int mPosition;

    public ProfileInterestsPresenter(@NonNull ProfileInterestsContract.View view, @Nullable Context context) {
        if (null != view) {
            mView = view;
            mView.setPresenter(this);
        }
        if (null != context) {
            mContext = context;
        }
    }

    public void initData(String title, List<Integer> interests) {
        mTitle = title;
        mInterests = interests;
        // Each option is copied into a new list, so inserting and removing entries here leaves the
        // application's list unchanged.
        mOptions = new ArrayList<>();
        for (Option option: MyApplication.getInstance().getInterests()) {
            mOptions.add(new Option(option));
        }
        mSectionIndexes = new ArrayList<>();
        mPosition = -1;
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("title", mTitle);
        // Only the title and ids are saved. Options and expansion are rebuilt fresh on restore, so
        // an open expansion is lost. The cast requires mInterests to be an ArrayList.
        savedInstanceState.putIntegerArrayList("interests", (ArrayList<Integer>) mInterests);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mTitle = savedInstanceState.getString("title");
            mInterests = savedInstanceState.getIntegerArrayList("interests");
            mOptions = new ArrayList<>();
            for (Option option: MyApplication.getInstance().getInterests()) {
                mOptions.add(new Option(option));
            }
            mSectionIndexes = new ArrayList<>();
            mPosition = -1;
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mTitle);
    }

    @Override
    public void save() {
        mView.gotoPreviousPage(mInterests);
    }

    @Override
    public void setViews() {
        mView.setViews(mInterests, mOptions, mSectionIndexes);
    }

    @Override
    public void clickInterest(Option option) {
        if (mInterests.contains(option.id)) {
            mInterests.remove(mInterests.indexOf(option.id));
        } else {
            // Adding is ignored once four ids are selected, while removing an id is always
            // allowed.
            if (mInterests.size() < 4) {
                mInterests.add(option.id);
            }
        }
        mView.updateViews(mInterests, mOptions, mSectionIndexes);
    }

    @Override
    public void clickInterest(int position) {
        Option option = mOptions.get(position);
        // The expanded option is inserted again right after its row of three
        if (-1 == mPosition) {
            // For example, position 4 gives (4/3+1)*3 = 6, the first index of the next row, and
            // the copy is inserted there.
            mPosition = (position / 3 + 1) * 3;
            mOptions.add(mPosition, option);
            mSectionIndexes.add(mPosition);
        } else {
            // When the clicked option equals the expanded copy, removing that copy collapses the
            // expansion.
            if (option.equals(mOptions.get(mPosition))) {
                mOptions.remove(mPosition);
                mPosition = -1;
                mSectionIndexes.clear();
            } else {
                mOptions.remove(mPosition);
                mPosition = -1;
                mSectionIndexes.clear();

                // The index is taken after the old copy is removed, so later items have shifted
                // back by one, and indexOf returns the first match. For example, with a copy at 6,
                // tapping position 7 removes the copy, finds the option at 6, and inserts the new
                // copy at 9.
                mPosition = (mOptions.indexOf(option) / 3 + 1) * 3;
                mOptions.add(mPosition, option);
                mSectionIndexes.add(mPosition);
            }
        }

        mView.updateViews(mInterests, mOptions, mSectionIndexes);
    }

    @Override
    public void clickSubInterest(int position, int subPosition) {
        Option option = mOptions.get(position).subOptions.get(subPosition);
        if (mInterests.contains(option.id)) {
            mInterests.remove(mInterests.indexOf(option.id));
        } else {
            // Sub-options toggle without the four-id limit that clickInterest(Option) applies.
            mInterests.add(option.id);
        }
        mView.updateViews(mInterests, mOptions, mSectionIndexes);
    }
}
