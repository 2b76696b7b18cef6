/*
 * Hosts one of three creation forms, picked by the intent's "type" extra: 1 for event, 2 for
 * request, 3 for group, with 1 as the default. The fragment and its presenter are created only
 * when no fragment with that tag exists, so after recreation the restored fragment is kept. Back
 * and home first pop the fragment back stack, then ask before closing. The UI language comes from
 * wrapping the base context.
 */
package com.dalterel.babydating.app.create;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;
import com.dalterel.babydating.utils.Utilities;

public class CreateActivity extends AppCompatActivity {

    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        if (getIntent() != null) {
            mType = getIntent().getIntExtra("type", 1);
        }

        // Any type other than 1, 2 or 3 adds no fragment.
        switch (mType) {
            case 1:
                CreateEventFragment createEventFragment = (CreateEventFragment) getSupportFragmentManager().findFragmentByTag("create_event_fragment");
                if (createEventFragment == null) {
                    createEventFragment = CreateEventFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createEventFragment, "create_event_fragment").commit();

                    // The presenter is built only together with a new fragment, right after the
                    // commit.
                    new CreateEventPresenter(createEventFragment, getBaseContext()).initData();
                }
                break;
            case 2:
                CreateRequestFragment createRequestFragment = (CreateRequestFragment) getSupportFragmentManager().findFragmentByTag("create_request_fragment");
                if (createRequestFragment == null) {
                    createRequestFragment = CreateRequestFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createRequestFragment, "create_request_fragment").commit();

                    new CreateRequestPresenter(createRequestFragment, getBaseContext()).initData();
                }
                break;
            case 3:
                CreateGroupFragment createGroupFragment = (CreateGroupFragment) getSupportFragmentManager().findFragmentByTag("create_group_fragment");
                if (createGroupFragment == null) {
                    createGroupFragment = CreateGroupFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createGroupFragment, "create_group_fragment").commit();

                    new CreateGroupPresenter(createGroupFragment, getBaseContext()).initData(1);
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before super gets it, so resources load in the app's chosen language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed so it shows the same cancel prompt, and super is
        // still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Nested fragments are popped first; the cancel prompt appears only at the root.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            popUpCancelDialog();
        }
    }

    /**
     * The first button only closes the dialog; the second closes it and finishes the activity,
     * throwing away the form.
     */
    private void popUpCancelDialog() {
        Dialog alertDialog = new Dialog(this, R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(alertDialog, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dialog_warning), getString(R.string.create_cancel_dialog_title), getString(R.string.create_cancel_dialog_message), getString(R.string.no), getString(R.string.yes),

                view -> alertDialog.dismiss(), view -> {
                    alertDialog.dismiss();
                    finish();
                });
    }

}
