/*
 * Hosts the request detail screen. It reads the share flag and request id from the launching
 * intent, adds a RequestFragment under a fixed tag and hands both values to a new
 * RequestPresenter. A presenter is built only when no tagged fragment exists yet, so a fragment
 * restored after recreation is reused without one.
 */
package com.dalterel.babydating.app.request;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class RequestActivity extends AppCompatActivity {

    private boolean mIsShare;
    private int mRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        if (getIntent() != null) {
            mIsShare = getIntent().getBooleanExtra("is_share", false);
            // A missing request_id becomes -1 and a missing is_share becomes false; both values
            // reach the presenter unchanged.
            mRequestId = getIntent().getIntExtra("request_id", -1);
        }

        RequestFragment fragment = (RequestFragment) getSupportFragmentManager().findFragmentByTag("request_fragment");

        if(fragment == null){
            fragment = RequestFragment.newInstance();

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "request_fragment").commit();

            // commit() is asynchronous, so initData runs before the fragment's onCreateView.
            // getBaseContext() here is the language-wrapped context set in attachBaseContext.
            new RequestPresenter(fragment, getBaseContext()).initData(mIsShare, mRequestId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
