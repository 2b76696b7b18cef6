package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

/**
 * The signed-in user's own profile opened from another screen (an event's host or guest, a
 * request's owner): the profile page with a back arrow and no settings menu.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ProfileFragment profileFragment = (ProfileFragment)
                getSupportFragmentManager().findFragmentByTag("profile_fragment");
        // A restored fragment keeps its toolbar flag in its saved state, so the fragment and
        // presenter are built only on first creation.
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, profileFragment, "profile_fragment")
                    .commit();
            new ProfilePresenter(profileFragment, getBaseContext()).initData(true);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
