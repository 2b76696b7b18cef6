/*
 * Hosts the parent page: it reads the parent id from the launching intent and, only when no
 * fragment with the parent tag exists yet, adds a new parent fragment and a presenter loaded with
 * that id. Resources resolve in the app's chosen language because the base context is wrapped
 * before the activity uses it.
 */
package com.dalterel.babydating.app.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

/**
 * Parent activity (Parent page)
 */
public class ParentActivity extends AppCompatActivity {

    private int mParentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        if (getIntent() != null) {
            // -1 is the id used when the intent has no parent_id extra.
            mParentId = getIntent().getIntExtra("parent_id", -1);
        }

        // A recreated activity already has the fragment restored under this tag, so the check
        // keeps a second fragment and presenter from being added.
        if (getSupportFragmentManager().findFragmentByTag("parent_fragment") == null) {
            ParentFragment fragment = ParentFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "parent_fragment").commit();
            new ParentPresenter(fragment, getBaseContext()).initData(mParentId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow acts like the back key, and the event still goes to super, which gives
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
