/*
 * Hosts the kid interests fragment and passes it the title and selected ids from the launching
 * intent. On first creation it adds the fragment under a tag and builds its presenter. Because the
 * commit is carried out later, initData runs before the fragment's view asks the presenter for
 * data. When a fragment with that tag already exists, it is reused and no presenter is made here.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

import java.util.List;

public class ProfileKidInterestsActivity extends AppCompatActivity {

    private String mTitle;
    private List<Integer> mInterests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_kid_interests);

        if (null != getIntent()) {
            mTitle = getIntent().getStringExtra("title");
            mInterests = getIntent().getIntegerArrayListExtra("interests");
        }

        ProfileKidInterestsFragment fragment = (ProfileKidInterestsFragment) getSupportFragmentManager().findFragmentByTag("profile_kid_interests_fragment");
        if (null == fragment) {
            fragment = ProfileKidInterestsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "profile_kid_interests_fragment").commit();

            ProfileKidInterestsPresenter presenter = new ProfileKidInterestsPresenter(fragment, getBaseContext());
            presenter.initData(mTitle, mInterests);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the application's language setting before the activity uses
        // it, so that resources load in that language.
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getAppLanguage()));
    }
}
