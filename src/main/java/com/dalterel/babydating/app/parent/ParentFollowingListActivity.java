/*
 * Hosts the list of users that a given user follows. It reads the title, keyword and user id from
 * the intent, then adds a new list fragment and a presenter initialised with those values, but
 * only when no fragment with the list tag exists yet. After recreation the existing fragment makes
 * its own presenter when it has none and restores it from saved state. The wrapped base context
 * makes resources follow the app's chosen language.
 */
package com.dalterel.babydating.app.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

/**
 * Parent following list activity (Parent following list page)
 */
public class ParentFollowingListActivity extends AppCompatActivity {

    private String mTitle;
    private String mKeyword;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_following_list);
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            mKeyword = getIntent().getStringExtra("keyword");
            // 0 is the user id used when the extra is missing.
            mUserId = getIntent().getIntExtra("user_id", 0);
        }

        if (getSupportFragmentManager().findFragmentByTag("parent_following_list_fragment") == null) {
            ParentFollowingListFragment fragment = ParentFollowingListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "parent_following_list_fragment").commit();
            new ParentFollowingListPresenter(fragment, getBaseContext()).initData(mTitle, mKeyword, mUserId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

}
