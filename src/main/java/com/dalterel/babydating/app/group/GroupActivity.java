/*
 * Opens the group screen. It reads the share flag and the group id from the launching intent,
 * places one GroupFragment in the container under the tag "group_fragment", and seeds a new
 * GroupPresenter with those values through initData. The base context is wrapped with the app
 * language before resources load.
 */
package com.dalterel.babydating.app.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class GroupActivity extends AppCompatActivity {
    private boolean mIsShare;
    private int mGroupId;

    public GroupActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group);
        if (this.getIntent() != null) {
            this.mIsShare = this.getIntent().getBooleanExtra("is_share", false);
            // A missing group_id extra yields -1 and a missing is_share extra yields false.
            this.mGroupId = this.getIntent().getIntExtra("group_id", -1);
        }

        GroupFragment groupFragment = (GroupFragment)this.getSupportFragmentManager().findFragmentByTag("group_fragment");
        // When the fragment is restored by tag, no presenter is built here and initData is not
        // called.
        if (groupFragment == null) {
            groupFragment = GroupFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, groupFragment, "group_fragment").commit();
            GroupPresenter groupPresenter = new GroupPresenter(groupFragment, this.getBaseContext());
            groupPresenter.initData(this.mIsShare, this.mGroupId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
