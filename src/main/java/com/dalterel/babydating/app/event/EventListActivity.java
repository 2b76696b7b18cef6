/*
 * Hosts EventListFragment and configures its presenter from intent extras: title, is_user (default
 * false), is_filter (default true), keyword and user_id (default 0). The fragment is looked up by
 * tag, and a new fragment and presenter are created only when none exists yet. attachBaseContext
 * wraps the context in the app's chosen language.
 */
package com.dalterel.babydating.app.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class EventListActivity extends AppCompatActivity {

    private String mTitle, mKeyword;
    private boolean mIsUser, mIsFilter;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        // handle intent data
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            mIsUser = getIntent().getBooleanExtra("is_user", false);
            mIsFilter = getIntent().getBooleanExtra("is_filter", true);
            mKeyword = getIntent().getStringExtra("keyword");
            mUserId = getIntent().getIntExtra("user_id", 0);
        }

        EventListFragment eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentByTag("event_list_fragment");
        if (eventListFragment == null) {
            eventListFragment = EventListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, eventListFragment, "event_list_fragment").commit();
            // Made only together with a new fragment; the presenter attaches itself to that
            // fragment in its constructor, and initData passes it the extras.
            EventListPresenter eventListPresenter = new EventListPresenter(eventListFragment, getBaseContext());
            eventListPresenter.initData(mTitle, mIsUser, mIsFilter, mKeyword, mUserId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
