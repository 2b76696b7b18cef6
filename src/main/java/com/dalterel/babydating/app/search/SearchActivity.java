/*
 * Hosts the search screen. It adds SearchFragment to the container under a fixed tag, pairs it
 * with a SearchPresenter and applies the app's chosen language to the base context.
 */
package com.dalterel.babydating.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        SearchFragment fragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentByTag("search_fragment");

        // The fragment is null only on first creation; after recreation the FragmentManager
        // restores it and no new presenter is made here.
        if (fragment == null) {
            fragment = SearchFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, "search_fragment")
                    .commit();

            // commit() is asynchronous, so initData runs before the fragment is attached. The
            // activity keeps no reference to the presenter.
            new SearchPresenter(fragment, getBaseContext()).initData();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the layout and every resource this activity
        // loads use the wrapped language.
        String languageCode = MyApplication.getInstance().getAppLanguage();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageCode));
    }
}
