/*
 * Drives the profile edit screen and keeps no screen state of its own. The constructor registers
 * itself as the view's presenter. setTitle hands the view a localized title, and setViews only
 * asks the view to build itself. Saving and restoring instance state do nothing.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;

public class ProfileEditPresenter implements ProfileEditContract.Presenter {

    private ProfileEditContract.View mView;
    private Context mContext;

    public ProfileEditPresenter(@NonNull ProfileEditContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    @Override
    public void saveInstanceState(Bundle outSate) {

    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void setTitle() {
        // Needs a context: the constructor leaves mContext null when it is given null, and
        // getString would then throw.
        mView.setTitle(mContext.getString(R.string.profile_edit_title));
    }

    @Override
    public void setViews() {
        mView.setViews();
    }
}
