/*
 * Hosts the interests picker. It reads a title and a list of interest ids from the launching
 * intent. When the fragment tagged profile_interests_fragment is not already present, it adds a
 * new one, creates its presenter and passes the title and ids to it. On recreation the existing
 * fragment is reused, and the extras are read again but not passed on. The base context is wrapped
 * with the app's chosen language.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

import java.util.List;

public class ProfileInterestsActivity extends AppCompatActivity {

    private String mTitle;
    private List<Integer> mInterests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_interests);

        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            // getStringExtra and getIntegerArrayListExtra return null when the launching intent
            // lacks the key, so either value can reach initData as null.
            mInterests = getIntent().getIntegerArrayListExtra("interests");
        }

        ProfileInterestsFragment profileInterestsFragment =
                (ProfileInterestsFragment) getSupportFragmentManager().findFragmentByTag("profile_interests_fragment");
        if (profileInterestsFragment == null) {

            profileInterestsFragment = ProfileInterestsFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, profileInterestsFragment, "profile_interests_fragment")
                    .commit();

            // Create the presenter
            ProfileInterestsPresenter presenter = new ProfileInterestsPresenter(profileInterestsFragment, getBaseContext());
            presenter.initData(mTitle, mInterests);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
