/*
 * Gives presenter-driven fragments shared behaviour: hidden-state tracking, a title refresh on
 * resume or reveal, state saving, keyboard hiding, a reusable progress dialog and error display.
 * The presenter must be assigned before onResume, onHiddenChanged or onSaveInstanceState run,
 * since each of them calls it. Title changes go through presenter.setTitle(), which calls back
 * setTitle(String) to update the activity's action bar.
 */
package com.dalterel.babydating.bases;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.dalterel.babydating.R;
import com.dalterel.babydating.utils.Utilities;

public class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView<T> {

    public T mPresenter;

    public Toolbar mToolbar;
    private AlertDialog mProgressDialog;
    /**
     * True while the fragment is hidden; it is saved under is_hidden so that a recreated fragment
     * keeps skipping title updates.
     */
    public boolean mIsHidden;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsHidden = false;
        if (savedInstanceState != null) {
            mIsHidden = savedInstanceState.getBoolean("is_hidden");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment leaves the action bar title to the visible one.
        if (!mIsHidden) {
            mPresenter.setTitle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        if (!hidden) {
            // Installs this fragment's toolbar as the action bar again, because another fragment
            // may have installed its own while this one was hidden.
            if (mToolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            }
            mPresenter.setTitle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_hidden", mIsHidden);
        // Presenter state goes into the same bundle, so its keys must not clash with is_hidden.
        mPresenter.saveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard of the focused view so that it does not stay open once this view
        // is gone.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    @Override
    public void setPresenter(@NonNull T presenter) {
        if (presenter != null) {
            mPresenter = presenter;
        }
    }

    @Override
    public void showProgressDialog() {
        if (getActivity() != null && isAdded()) {
            // Dialog work is posted to the UI thread, so this can be called from any thread; the
            // activity is checked again inside because it may be destroyed before the Runnable
            // runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isDestroyed()) {

                        // Built once and reused; the user cannot cancel it, so only
                        // hideProgressDialog closes it.
                        if (mProgressDialog == null) {
                            mProgressDialog = new AlertDialog.Builder(getActivity(), R.style.MyProgressDialogTheme)
                                    .setView(new ProgressBar(getActivity()))
                                    .setCancelable(false)
                                    .create();
                        }
                        // Repeated calls while the dialog shows do nothing.
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void hideProgressDialog() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isDestroyed() && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void showErrorMessage(int status, String message) {
        Utilities.handleErrorStatus(status, message, getActivity());
    }

    @Override
    public void showErrorMessage(int status, String message, @UiThread Runnable runnable) {
        Utilities.handleErrorStatus(status, message, runnable, getActivity());
    }

    @Override
    public void setTitle(String title) {
        if (getActivity() != null) {
            // Does nothing when detached or when the activity has no support action bar.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }
}
