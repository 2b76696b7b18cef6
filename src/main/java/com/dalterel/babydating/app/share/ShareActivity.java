/*
 * Hosts the share screen: it reads a type and an id from the launching intent, places one
 * ShareFragment under the tag "share_fragment", and, only when that fragment is new, binds a
 * SharePresenter to it and passes it the type and id. attachBaseContext wraps the base context
 * with the app's chosen language before anything else uses it.
 */
package com.dalterel.babydating.app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class ShareActivity extends AppCompatActivity {

    private int mType;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Missing extras leave the type at 1 and the id at 0.
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("type", 1);
            mId = getIntent().getIntExtra("id", 0);
        }

        ShareFragment fragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag("share_fragment");
        if (fragment == null) {
            fragment = ShareFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "share_fragment").commit();

            SharePresenter presenter = new SharePresenter(fragment, getBaseContext());
            presenter.initData(mType, mId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

}
