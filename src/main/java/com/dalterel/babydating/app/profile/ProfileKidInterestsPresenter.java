/*
 * Keeps the selected kid interest ids and a private copy of the application's interest options for
 * the kid interests screen. initData or restoreInstanceState fills that state, and setViews sends
 * it to the view. Each clickInterest toggles one id in place before calling updateViews, and save
 * passes the ids back through gotoPreviousPage.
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

public class ProfileKidInterestsPresenter implements ProfileKidInterestsContract.Presenter {

    private ProfileKidInterestsContract.View mView;
    private Context mContext;

    private String mTitle;
    private List<Integer> mInterests;
    private List<Option> mOptions;

    public ProfileKidInterestsPresenter(@NonNull ProfileKidInterestsContract.View view, @Nullable Context context) {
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
        // The options are copied into a new list, so this presenter's list is separate from the
        // application's.
        mOptions = new ArrayList<>();
        for (Option option: MyApplication.getInstance().getInterests()) {
            mOptions.add(new Option(option));
        }
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("title", mTitle);
        // Only the title and ids go into the bundle; on restore the options are rebuilt from the
        // application. The cast requires mInterests to be an ArrayList.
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
        mView.setViews(mInterests, mOptions);
    }

    @Override
    public void clickInterest(int position) {
        Option option = mOptions.get(position);
        // Toggles the id with no limit on how many are selected, unlike the four-id cap in the
        // other interests presenter.
        if (mInterests.contains(option.id)) {
            mInterests.remove(mInterests.indexOf(option.id));
        } else {
            mInterests.add(option.id);
        }

        mView.updateViews(mInterests, mOptions);
    }
}
