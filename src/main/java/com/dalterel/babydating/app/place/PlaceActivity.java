/*
 * Hosts the place search screen in R.id.fragment_container, with its context wrapped in the app's
 * chosen language. Only the first creation builds the fragment and its presenter. After recreation
 * the fragment is found again by tag and creates its own presenter.
 */
package com.dalterel.babydating.app.place;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class PlaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        // FRAGMENT
        PlaceFragment fragment = (PlaceFragment) getSupportFragmentManager().findFragmentByTag("place_fragment");
        if (fragment == null) {
            fragment = PlaceFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "place_fragment").commit();
            // The constructor links presenter and fragment through setPresenter. initData must run
            // before any filter call because it creates the Places client and the list.
            PlacePresenter presenter = new PlacePresenter(fragment, getBaseContext());
            presenter.initData();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
