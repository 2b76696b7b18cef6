/*
 * Holds the request whose district is being chosen and a working list of regions whose district
 * lists are refilled by the search. initData or restoreInstanceState must set both before setViews
 * passes them to the view. clickDistrict toggles the selected district id, redraws the list and
 * closes the view.
 */
package com.dalterel.babydating.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.models.Request;

import java.util.ArrayList;
import java.util.List;

public class CreateDistrictsPresenter implements CreateDistrictsContract.Presenter {
    private CreateDistrictsContract.View mView;

    private Request mRequest;
    private List<Region> mRegions;

    private Context mContext;

    public CreateDistrictsPresenter(@NonNull CreateDistrictsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * New Region objects are built from the application's regions. filterDistricts later clears
     * and refills the district lists of these objects.
     */
    public void initData(Request request) {
        mRequest = request;

        mRegions = new ArrayList<>();
        for (Region region: MyApplication.getInstance().getRegions()) {
            mRegions.add(new Region(region));
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the request is saved. The regions are rebuilt from the application on restore.
        outState.putParcelable("request", mRequest);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRequest = savedInstanceState.getParcelable("request");
            mRegions = new ArrayList<>();
            for (Region region: MyApplication.getInstance().getRegions()) {
                mRegions.add(new Region(region));
            }
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.filter_district));
    }

    @Override
    public void setViews() {
        mView.setViews(mRequest, mRegions);
    }

    @Override
    public void clickDistrict(final int regionIndex, final int districtIndex) {
        Option district = mRegions.get(regionIndex).districts.get(districtIndex);
        // Tapping the selected district clears the choice, and tapping another district selects
        // it. For example, with 12 selected, tapping 12 gives 0 and tapping 15 gives 15.
        mRequest.district = mRequest.district == district.id ? 0 : district.id;

        mView.updateViews(mRequest);
        mView.destroy();
    }

    @Override
    public void filterDistricts(String query) {
        // Each region's list is rebuilt from the application's full district list, keeping
        // districts whose regionId matches the region and whose name contains the query, ignoring
        // case. An empty query matches every name, which restores the full lists.
        for (Region region: mRegions) {
            region.districts.clear();
            for (Option district: MyApplication.getInstance().getDistricts()) {
                if (region.id == district.regionId && district.name.toLowerCase().contains(query.toLowerCase())) {
                    region.districts.add(new Option(district));
                }
            }
        }

        // The view only refreshes its adapter here. It does not rebuild the tabs.
        mView.notifyRecyclerViewAdapter();
    }
}
