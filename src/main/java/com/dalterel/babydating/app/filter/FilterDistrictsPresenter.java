/*
 * Keeps the working district selection and the per-region district lists for the district picker,
 * separate from the Filter until save. initData or restoreInstanceState fill the lists from the
 * filter's districts and the application's regions, passing each element through the Option or
 * Region constructor. Clicks toggle options in the working selection, searches rebuild each
 * region's list, and save writes the selection into the filter's list and navigates back.
 */
package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;

import java.util.ArrayList;
import java.util.List;

public class FilterDistrictsPresenter implements FilterDistrictsContract.Presenter
{
    private Context mContext;
    private FilterDistrictsContract.View mView;

    private Filter mFilter;
    /**
     * Working selection; it is written into mFilter.districts only by save.
     */
    private List<Option> mDistricts;
    private List<Region> mRegions;

    public FilterDistrictsPresenter(@NonNull FilterDistrictsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(Filter filter) {
        mFilter = filter;
        mDistricts = new ArrayList<>();
        for (Option option : mFilter.districts) {
            mDistricts.add(new Option(option));
        }
        mRegions = new ArrayList<>();
        for (Region region : MyApplication.getInstance().getRegions()) {
            mRegions.add(new Region(region));
        }
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState)
    {
        // Only the filter is saved, so after restoreInstanceState the working selection starts
        // again from the filter's districts and any toggles made before save are lost.
        savedInstanceState.putParcelable("filter", mFilter);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            mFilter = savedInstanceState.getParcelable("filter");
            mDistricts = new ArrayList<>();
            for (Option option : mFilter.districts) {
                mDistricts.add(new Option(option));
            }
            mRegions = new ArrayList<>();
            for (Region region : MyApplication.getInstance().getRegions()) {
                mRegions.add(new Region(region));
            }
        }
    }

    @Override
    public void setTitle()
    {
        mView.setTitle(mContext.getString(R.string.filter_district));
    }

    @Override
    public void setViews()
    {
        mView.setViews(mDistricts, mRegions);
    }

    @Override
    public void save()
    {
        // Replaces the contents of the filter's own list rather than the list object, so any
        // holder of this Filter sees the new selection.
        mFilter.districts.clear();
        mFilter.districts.addAll(mDistricts);
        mView.gotoPreviousPage();
    }

    @Override
    public void clickDistrict(int regionPosition, int districtPosition)
    {
        Option option = mRegions.get(regionPosition).districts.get(districtPosition);
        // The selection is toggled: contains decides membership in mDistricts, and isSelected on
        // the region's option is kept in step with it.
        if (mDistricts.contains(option)) {
            option.isSelected = false;
            mDistricts.remove(option);
        } else {
            option.isSelected = true;
            mDistricts.add(option);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void filterDistricts(String filter)
    {
        for (Region region : mRegions) {
            // Each region's list is rebuilt from the application's full district list. An option
            // is kept when its regionId equals the region's id and its name contains the filter,
            // ignoring case. An empty filter keeps every district; the filter "nor" keeps a name
            // like "North Side".
            region.districts.clear();
            for (Option option : MyApplication.getInstance().getDistricts()) {
                if (region.id == option.regionId && option.name.toLowerCase().contains(filter.toLowerCase())) {
                    region.districts.add(new Option(option));
                }
            }
        }
        mView.notifyRecyclerViewAdapter();
    }
}
