/*
 * Keeps a working copy of the user for the children profile screen. The copy is a new User filled
 * from the application's stored user, and its children list gets one empty Child when it is empty,
 * so the view always has at least one entry to show. The constructor registers itself as the
 * view's presenter. initData or restoreInstanceState must run before setViews, which hands the
 * copy to the view. updateUser rebuilds the copy from the given user and refreshes the view.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;

public class ProfileChildrenPresenter implements ProfileChildrenContract.Presenter {

    private ProfileChildrenContract.View mView;
    private Context mContext;

    private User mUser;

    public ProfileChildrenPresenter(@NonNull ProfileChildrenContract.View view, @Nullable Context context) {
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
        // Only a recreated screen with a saved bundle rebuilds the copy here; on a first start the
        // bundle is null and initData does the same work instead.
        if (null != savedInstanceState) {
            mUser = new User();
            mUser.update(MyApplication.getInstance().getUser_2());
            if (mUser.children.isEmpty()) mUser.children.add(new Child());
        }
    }

    public void initData() {
        mUser = new User();
        mUser.update(MyApplication.getInstance().getUser_2());
        if (mUser.children.isEmpty()) mUser.children.add(new Child());
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        mView.setViews(mUser);
    }

    @Override
    public void updateUser(User user) {
        // The incoming user is not stored directly; its fields go through update into a fresh
        // User, and the one-child rule is applied again before the view sees it.
        mUser = new User();
        mUser.update(user);
        if (mUser.children.isEmpty()) mUser.children.add(new Child());
        mView.updateViews(mUser);
    }
}
