/*
 * Hosts the parent list screen. It reads the title, filter flag, keyword and user id from the
 * launching intent and, on first creation only, adds a ParentListFragment together with a
 * ParentListPresenter given those values. The activity's context is wrapped in the app's chosen
 * language.
 */
package com.dalterel.babydating.app.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class ParentListActivity extends AppCompatActivity {

    private String mTitle;
    private boolean mIsFilter;
    private String mKeyword;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_list);
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            // When an extra is missing, the list defaults to filtered and the user id to 0.
            mIsFilter = getIntent().getBooleanExtra("is_filter", true);
            mKeyword = getIntent().getStringExtra("keyword");
            mUserId = getIntent().getIntExtra("user_id", 0);
        }
        ParentListFragment myFragment = (ParentListFragment) getSupportFragmentManager().findFragmentByTag("parent_list_fragment");
        // On recreation the fragment manager restores the tagged fragment, so no second fragment
        // or presenter is built and initData runs only once.
        if (myFragment == null) {
            myFragment = ParentListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment, "parent_list_fragment").commit();
            new ParentListPresenter(myFragment, getBaseContext()).initData(mTitle, mIsFilter, mKeyword, mUserId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
