/*
 * Hosts the request list screen. It reads the title, the user and filter flags, a keyword and a
 * user id from the launching intent, adds a RequestListFragment under a fixed tag and passes those
 * values to a new RequestListPresenter. A presenter is built only when no tagged fragment is
 * found. attachBaseContext wraps the context with the app language.
 */
package com.dalterel.babydating.app.request;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class RequestListActivity extends AppCompatActivity {

    private boolean mIsUser;
    private boolean mIsFilter;

    private int mUserId;

    private String mTitle;
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_list);

        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            mIsUser = getIntent().getBooleanExtra("is_user", false);
            // is_filter defaults to true when absent, while is_user defaults to false. A missing
            // title or keyword stays null, and a missing user_id becomes 0.
            mIsFilter = getIntent().getBooleanExtra("is_filter", true);
            mKeyword = getIntent().getStringExtra("keyword");
            mUserId = getIntent().getIntExtra("user_id", 0);
        }

        RequestListFragment fragment = (RequestListFragment) getSupportFragmentManager().findFragmentByTag("request_list_fragment");

        if(fragment == null){
            fragment = RequestListFragment.newInstance();

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "request_list_fragment").commit();

            new RequestListPresenter(fragment, getBaseContext()).initData(mTitle, mIsUser, mIsFilter, mKeyword, mUserId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
