/*
 * Hosts the search screen for followed parents. It reuses the activity_search layout, adds
 * SearchFollowingParentFragment under its own tag and, on first creation, sets up a presenter for
 * the signed-in user's id. The app language is applied through the base context.
 */
package com.dalterel.babydating.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class SearchFollowingParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared layout must contain R.id.fragment_container, which the transaction below
        // targets.
        setContentView(R.layout.activity_search);

        SearchFollowingParentFragment fragment = (SearchFollowingParentFragment) getSupportFragmentManager()
                .findFragmentByTag("search_following_parent_fragment");

        // A restored fragment skips this block, so initData runs only on first creation.
        if (fragment == null) {
            fragment = SearchFollowingParentFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, "search_following_parent_fragment")
                    .commit();

            // The presenter is initialised with the signed-in user's id, so getUser_2() must return
            // a user at this point.
            new SearchFollowingParentPresenter(fragment, getBaseContext()).initData(MyApplication.getInstance().getUser_2().id);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied before onCreate, so inflated views use the chosen language.
        String languageCode = MyApplication.getInstance().getAppLanguage();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageCode));
    }
}
