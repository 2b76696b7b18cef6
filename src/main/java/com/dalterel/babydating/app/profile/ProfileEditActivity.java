/*
 * Hosts the profile edit screen. On creation it reuses the fragment tagged profile_edit_fragment
 * when the fragment manager already holds one. Otherwise it adds a new fragment and creates its
 * presenter, which attaches itself to that fragment. The base context is wrapped with the app's
 * chosen language so that resources load in that language.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        ProfileEditFragment profileEditFragment =
                (ProfileEditFragment) getSupportFragmentManager().findFragmentByTag("profile_edit_fragment");
        // After a recreation the fragment is found by its tag and this whole branch is skipped,
        // presenter creation included.
        if (profileEditFragment == null) {

            profileEditFragment = ProfileEditFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, profileEditFragment, "profile_edit_fragment")
                    .commit();

            // Create the presenter
            new ProfileEditPresenter(profileEditFragment, getBaseContext());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
