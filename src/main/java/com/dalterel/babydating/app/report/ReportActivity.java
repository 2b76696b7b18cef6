/*
 * Hosts the report screen by reading what is being reported from the launching intent, adding the
 * report fragment once and wiring a presenter to it. The back key and the toolbar close button
 * both lead to a confirmation dialog before the screen closes.
 */
package com.dalterel.babydating.app.report;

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

public class ReportActivity extends AppCompatActivity {

    private int mType;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        if (getIntent() != null) {
            // Missing extras default to type 1 and id 1, which the presenter treats as a report on
            // event 1.
            mType = getIntent().getIntExtra("type", 1);
            mId = getIntent().getIntExtra("id", 1);
        }

        ReportFragment reportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag("report_fragment");

        // After recreation the fragment is found by its tag and builds its own presenter from the
        // saved bundle. Only on first creation is a presenter made here and given the type and id.
        if (reportFragment == null) {
            reportFragment = ReportFragment.newInstance();

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, reportFragment, "report_fragment").commit();

            new ReportPresenter(reportFragment, getBaseContext()).initData(mType, mId);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with the app's chosen language so resources load in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button, shown by the fragment as a close icon, goes through the same back
        // handling.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back-stack entries are popped first; with none left, the user must confirm before the
        // activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            popUpCancelDialog();
    }

    /**
     * No dismisses the dialog and stays; Yes dismisses it and finishes, dropping any typed report.
     */
    private void popUpCancelDialog() {

        Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog,
                ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dialog_warning),
                getString(R.string.report_cancel_dialog_title),
                getString(R.string.report_cancel_dialog_message),
                getString(R.string.no),
                getString(R.string.yes),
                view -> dialog.dismiss(),
                view -> {
                    dialog.dismiss();
                    finish();
                }
        );
    }
}
