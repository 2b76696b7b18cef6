/*
 * Hosts the about screen in a single fragment container, with the activity context wrapped in the
 * language the application has stored. On first creation it adds an AboutFragment under a tag and
 * builds its presenter with data loaded.
 */
package com.dalterel.babydating.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("about_fragment");
        // After recreation the fragment manager restores the tagged fragment, so no second
        // fragment or presenter is made here.
        if (aboutFragment == null)
        {
            aboutFragment = AboutFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, aboutFragment, "about_fragment").commit();
            new AboutPresenter(aboutFragment, getBaseContext()).initData();
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(MyContextWrapper.wrap(base, MyApplication.getInstance().getAppLanguage()));
    }
}
