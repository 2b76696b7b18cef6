/*
 * Lets a user sign in with email and password on a screen whose toolbar carries a next action.
 * onCreateView builds or reuses LoginPresenter, binds the fields and calls the presenter's
 * setViews, which calls back to install hints and listeners. Pressing next checks the email, then
 * the password; a failing field gets an inline error and is scrolled to. Only when both checks
 * pass are the raw texts sent to the presenter, which later calls gotoMainPage or
 * gotoForgotPasswordPage.
 */
package com.dalterel.babydating.app.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.forgotpassword.ForgotPasswordActivity;
import com.dalterel.babydating.bases.BaseFragment;

public class LoginFragment extends BaseFragment<LoginContract.Presenter> implements LoginContract.View {
    private NestedScrollView mScrollView;

    private LinearLayout mLinearLayoutEmail;
    private EditText mEditTextEmail;
    private TextView mTextViewEmailError;

    private LinearLayout mLinearLayoutPassword;
    private EditText mEditTextPassword;
    private TextView mTextViewPasswordError;

    private Button mButtonForgotPassword;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new LoginPresenter(this, getActivity());
        }
        // Restore
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.login));
        for (int i=0; i<mToolbar.getChildCount(); i++) {
            View childView = mToolbar.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = view.findViewById(R.id.scroll_view);
        mLinearLayoutEmail = view.findViewById(R.id.layout_email);
        // The email and password rows share one layout, so each field and its error label are
        // found inside their own row by the same ids, edit_text and text_view_error.
        mEditTextEmail = mLinearLayoutEmail.findViewById(R.id.edit_text);
        mTextViewEmailError = mLinearLayoutEmail.findViewById(R.id.text_view_error);

        mLinearLayoutPassword = view.findViewById(R.id.layout_password);
        mEditTextPassword = mLinearLayoutPassword.findViewById(R.id.edit_text);
        mTextViewPasswordError = mLinearLayoutPassword.findViewById(R.id.text_view_error);

        mButtonForgotPassword = view.findViewById(R.id.btn_forgot_password);

        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_next:
                // The && short-circuits: when the email is empty or malformed, the password is not
                // checked, so only the email error is shown and scrolled to.
                if (checkEmailIsNoError(true) &&
                checkPasswordIsNoError(true)) {
                    String email = mEditTextEmail.getText().toString();
                    String password = mEditTextPassword.getText().toString();

                    mPresenter.login(email, password);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {
        // Activated marks a field as being in error. Both fields start cleared, and the helpers
        // below set or reset this state.
        mEditTextEmail.setActivated(false);
        mEditTextPassword.setActivated(false);

        mEditTextEmail.setHint(getString(R.string.hint_email));
        mEditTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Gaining focus or any text change hides the field's error, so a message stays only until
        // the user starts to correct it.
        mEditTextEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                resetEmailError();
            }
        });
        mEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetEmailError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditTextPassword.setHint(getString(R.string.hint_password));
        mEditTextPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                resetPasswordError();
            }
        });
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetPasswordError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mButtonForgotPassword.setOnClickListener(view -> mPresenter.forgotPassword());
    }

    @Override
    public void gotoMainPage() {
        if (getActivity() != null) {
            // When MyApplication reports the app as running, RESULT_OK goes back to the activity
            // that started this one; otherwise MainActivity is started. In both cases the current
            // activity finishes.
            if (MyApplication.getInstance().getIsRunning()) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            else {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            }
            getActivity().finish();
        }
    }

    @Override
    public void gotoForgotPasswordPage() {
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
        }
    }

    private boolean checkEmailIsValid() {
        if (!mEditTextEmail.getText().toString().matches("^[\\w\\._%+-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$")) {
            return false;
        }
        return true;
    }

    private boolean checkPasswordIsValid() {
        // Length is the only rule: abc12, with 5 characters, is rejected and abc123, with 6, is
        // accepted.
        if (mEditTextPassword.getText().toString().length() < 6) {
            return false;
        }
        return true;
    }

    private void resetEmailError() {
        mEditTextEmail.setActivated(false);
        mTextViewEmailError.setText(null);
        mTextViewEmailError.setVisibility(View.GONE);
    }

    private void resetPasswordError() {
        mEditTextPassword.setActivated(false);
        mTextViewPasswordError.setText(null);
        mTextViewPasswordError.setVisibility(View.GONE);
    }

    /**
     * Empty input gets error_email and malformed input gets error_email_format. A valid field has
     * its error cleared and returns true at once, so only a failing field can trigger the scroll.
     */
    private boolean checkEmailIsNoError(boolean scrollToTop) {
        if (mEditTextEmail.getText().toString().isEmpty()) {
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        }
        else if (!checkEmailIsValid()) {
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email_format));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        }
        else {
            resetEmailError();
            return true;
        }
        if (scrollToTop) {
            // The scroll is posted so it runs after the current event handling. It targets the
            // email row's vertical offset inside the scroll view.
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutEmail, mScrollView)));
        }
        return false;
    }

    private boolean checkPasswordIsNoError(boolean scrollToTop) {
        // This mirrors the email check: error_password_empty for no input and
        // error_password_format for fewer than 6 characters.
        if (mEditTextPassword.getText().toString().isEmpty()) {
            mEditTextPassword.setActivated(true);
            mTextViewPasswordError.setText(getString(R.string.error_password_empty));
            mTextViewPasswordError.setVisibility(View.VISIBLE);
        }
        else if (!checkPasswordIsValid()) {
            mEditTextPassword.setActivated(true);
            mTextViewPasswordError.setText(getString(R.string.error_password_format));
            mTextViewPasswordError.setVisibility(View.VISIBLE);
        }
        else {
            resetPasswordError();
            return true;
        }
        if (scrollToTop) {
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutPassword, mScrollView)));
        }
        return false;
    }

    /**
     * Adds up getTop offsets along the parent chain until the direct parent is ancestorView. A row
     * at top 40 inside a container at top 16 inside the scroll view gives 56. myView must sit
     * somewhere below ancestorView.
     */
    private int getRelativeTop(View myView, View ancestorView) {
        if (myView.getParent() == ancestorView) {
            return myView.getTop();
        }
        else {
            return myView.getTop() + getRelativeTop((View) myView.getParent(), ancestorView);
        }
    }
}
