package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

/**
 * Activity of displaying user's information
 */
public class ProfileAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_about);

        ProfileAboutFragment profileAboutFragment = (ProfileAboutFragment)
                getSupportFragmentManager().findFragmentByTag("profile_about_fragment");
        // A restored fragment is found by its tag after recreation, so the fragment and presenter
        // are built only on first creation. A restored fragment then creates its own presenter in
        // onCreateView.
        if (profileAboutFragment == null) {
            // Create the fragment
            profileAboutFragment = ProfileAboutFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace
                    (R.id.fragment_container, profileAboutFragment,
                            "profile_about_fragment").commit();
            // Create the presenter
            ProfileAboutPresenter profileAboutPresenter =
                    new ProfileAboutPresenter(profileAboutFragment, getBaseContext());
            profileAboutPresenter.initData();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app language before any resources are resolved, so
        // strings and layouts follow the chosen language.
        super.attachBaseContext(
                MyContextWrapper.wrap(base, MyApplication.getInstance().getAppLanguage()));
    }

    /**
     * Received the selection of the menu item in the toolbar
     *
     * @param item - the selected menu item
     * @return true if event can stop now; false, otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // The home arrow acts as back; items not handled above are passed to super.
        return super.onOptionsItemSelected(item);
    }
}
