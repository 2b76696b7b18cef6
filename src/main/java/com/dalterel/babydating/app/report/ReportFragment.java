/*
 * Shows the report form: a toolbar with a close icon and a submit action, plus one text field
 * whose hint depends on the report type. Every edit is pushed to the presenter, so submit sends
 * the field's current text. The presenter calls back into setViews once the views exist, and into
 * popUpReportDialog after a successful report.
 */
package com.dalterel.babydating.app.report;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.utils.Utilities;

public class ReportFragment extends BaseFragment<ReportContract.Presenter> implements ReportContract.View {

    private EditText mTextInputEditText;

    /**
     * Arguments stay empty; type and id reach the presenter from the activity or from the saved
     * state, not through the fragment.
     */
    public static ReportFragment newInstance() {

        ReportFragment fragment = new ReportFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After recreation the activity builds no presenter, so one is made here and
        // restoreInstanceState refills type, id and text from the bundle. On first creation the
        // bundle is null and the activity's values stay.
        if (mPresenter == null) {
            mPresenter = new ReportPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_report, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        mToolbar.setTitle(getString(R.string.report_title));

        // Runs after setTitle so the title TextView is among the toolbar's children; each TextView
        // child gets the demibold font from assets.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View v = mToolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        mTextInputEditText = (EditText) view.findViewById(R.id.edit_text);

        // Must follow the findViewById above, since setViews writes into the edit text.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.report, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The submit action hands off to the presenter, which shows progress and sends the report.
        if (item.getItemId() == R.id.action_submit) {

            mPresenter.submit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(int type, String content) {

        // Text is set before the watcher is added, so restoring it is not echoed back to the
        // presenter. Type picks the hint: 2 gives the request hint, and a type outside 1 to 4
        // leaves the layout's hint.
        mTextInputEditText.setText(content);
        switch (type) {
            case 1:
                mTextInputEditText.setHint(getString(R.string.hint_report_event));
                break;
            case 2:
                mTextInputEditText.setHint(getString(R.string.hint_report_request));
                break;
            case 3:
                mTextInputEditText.setHint(getString(R.string.hint_report_group));
                break;
            case 4:
                mTextInputEditText.setHint(getString(R.string.hint_report_user));
                break;
            default:
                break;
        }

        mTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the presenter's content equal to the field on every keystroke.
                mPresenter.updateContent(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void popUpReportDialog() {

        // Called from the request callback, so the dialog is built on the UI thread, and only
        // while the fragment is attached to an activity.
        if (getActivity() != null && isAdded())
            getActivity().runOnUiThread(() -> {

                Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                Utilities.popUpAlertDialog(dialog,
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                        getString(R.string.report_success_dialog_title),
                        getString(R.string.report_success_dialog_message),
                        getString(R.string.ok),
                        view -> {
                            // OK closes the whole report screen, not just the dialog.
                            dialog.dismiss();
                            getActivity().finish();
                        }
                );
            });
    }
}
