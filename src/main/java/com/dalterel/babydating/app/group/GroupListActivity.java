/*
 * Hosts the group list screen. It reads the list options from the launching intent, adds a
 * GroupListFragment under a fixed tag and attaches a GroupListPresenter seeded with the title,
 * keyword and user id. The base context is wrapped with the app's chosen language.
 */
package com.dalterel.babydating.app.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class GroupListActivity extends AppCompatActivity {

    private boolean mIsUser, mIsFilter;
    private String mTitle, mKeyword;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);

        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            mIsUser = getIntent().getBooleanExtra("is_user", false);
            // Defaults apply when an extra is absent: is_filter is true and user_id is 0.
            mIsFilter = getIntent().getBooleanExtra("is_filter", true);
            mKeyword = getIntent().getStringExtra("keyword");
            mUserId = getIntent().getIntExtra("user_id", 0);
        }

        GroupListFragment fragment = (GroupListFragment) getSupportFragmentManager().findFragmentByTag("group_list_fragment");
        // After recreation the fragment is found by its tag and reused, and no new presenter is
        // built in that case.
        if (fragment == null) {
            fragment = GroupListFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "group_list_fragment").commit();

            GroupListPresenter presenter = new GroupListPresenter(fragment, getBaseContext());
            // The title, keyword and user id go to the presenter here, not to the fragment.
            presenter.initData(mTitle, mKeyword, mUserId);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Applies the app's language to this activity's resources before any layout is inflated.
        super.attachBaseContext(MyContextWrapper.wrap(context, MyApplication.getInstance().getAppLanguage()));
    }
}
