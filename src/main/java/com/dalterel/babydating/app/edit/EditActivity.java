/*
 * Hosts one edit screen inside a single container, picking an event, request or group editor from
 * the integer "type" extra in the launching intent. On a fresh start it adds the matching fragment
 * under a fixed tag and builds its presenter with the parcelable from the intent. When the
 * fragment already exists under its tag, it is reused and no presenter is created here. Back and
 * the toolbar home button pop the fragment back stack first. Once the stack is empty they ask for
 * confirmation before finishing.
 */
package com.dalterel.babydating.app.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.MyContextWrapper;
import com.dalterel.babydating.utils.Utilities;

public class EditActivity extends AppCompatActivity {

    /**
     * Editor selector read from the "type" extra: 1 is event, 2 is request, 3 is group, and it
     * defaults to 1 when the extra is absent.
     */
    private int mType;
    private Event mEvent;
    private Request mRequest;
    private Group mGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create);

        // If there is no intent, mType keeps its default of 0, no case below matches, and the
        // container stays empty.
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("type", 1);
            mEvent = getIntent().getParcelableExtra("event");
            mRequest = getIntent().getParcelableExtra("request");
            mGroup = getIntent().getParcelableExtra("group");
        }

        switch (mType) {
            case 1:
                EditEventFragment createEventFragment = (EditEventFragment) getSupportFragmentManager()
                        .findFragmentByTag("edit_event_fragment");
                // A non-null result means the fragment manager already restored it, so adding it
                // again would stack a duplicate under the same tag.
                if (createEventFragment == null) {
                    createEventFragment = EditEventFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, createEventFragment, "edit_event_fragment")
                            .commit();

                    // initData must run before the fragment's views read the event, since the
                    // presenter keeps no other copy of it.
                    new EditEventPresenter(createEventFragment, getBaseContext())
                            .initData(mEvent);
                }
                break;
            case 2:
                EditRequestFragment createRequestFragment = (EditRequestFragment) getSupportFragmentManager()
                        .findFragmentByTag("edit_request_fragment");
                if (createRequestFragment == null) {
                    createRequestFragment = EditRequestFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, createRequestFragment, "edit_request_fragment")
                            .commit();

                    new EditRequestPresenter(createRequestFragment, getBaseContext())
                            .initData(mRequest);
                }
                break;
            case 3:
                EditGroupFragment updateGroupFragment = (EditGroupFragment) getSupportFragmentManager()
                        .findFragmentByTag("edit_group_fragment");
                if (updateGroupFragment == null) {
                    updateGroupFragment = EditGroupFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, updateGroupFragment, "edit_group_fragment")
                            .commit();

                    // Unlike the other editors, the group presenter also takes an int alongside
                    // the group, and 1 is passed here.
                    new EditGroupPresenter(updateGroupFragment, getBaseContext())
                            .initData(mGroup, 1);
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language so resources resolve in that
        // locale for this activity.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed so the toolbar arrow gets the same
            // pop-or-confirm behaviour. The result from super is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Nothing left to pop, so leaving now would drop unsaved edits. The user confirms
            // first.
            popUpCancelDialog();
        }
    }

    private void popUpCancelDialog() {
        Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog,
                ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dialog_warning),
                getString(R.string.edit_cancel_dialog_title),
                getString(R.string.edit_cancel_dialog_message),
                getString(R.string.no), getString(R.string.yes),
                view -> dialog.dismiss(),
                view -> {
                    dialog.dismiss();
                    finish();
                });
    }
}
