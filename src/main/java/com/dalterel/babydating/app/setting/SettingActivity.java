/*
 * Hosts the settings fragment and builds its presenter. attachBaseContext wraps the context with
 * the app's chosen language, so the resources this activity loads follow that language.
 */
package com.dalterel.babydating.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The fragment is looked up by tag so that after recreation the one restored by the
        // FragmentManager is reused, not a second one added. The presenter is created and initData
        // called only when a new fragment is made.
        SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting_fragment");
        if(settingFragment == null) {
            settingFragment = SettingFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, settingFragment, "setting_fragment").commit();
            SettingPresenter presenter = new SettingPresenter(settingFragment, getBaseContext());
            presenter.initData();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
