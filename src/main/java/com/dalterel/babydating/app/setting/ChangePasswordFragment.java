/*
 * Shows a change-password form with three fields (current, new, confirm), checks it on the device
 * when the toolbar's submit action is chosen, and passes the current and new passwords to the
 * presenter. onCreateView creates a presenter if none is attached and binds each field's title,
 * input and error views from its own container. It then calls the presenter's setViews, and
 * ChangePasswordPresenter's version just calls back into this fragment's setViews to set hints and
 * listeners. A field in error has its input activated and its error text filled, and focusing or
 * typing in that field clears it. When the presenter reports success, popUpSuccessDialog shows a
 * dialog whose button leaves the page.
 */
package com.dalterel.babydating.app.setting;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.utils.Utilities;

public class ChangePasswordFragment extends BaseFragment<ChangePasswordContract.Presenter> implements ChangePasswordContract.View {

    private EditText mEditTextCurrentPassword, mEditTextPassword, mEditTextConfirmPassword;
    /**
     * The new-password error view also serves as a standing hint for the length rule. Its enabled
     * flag tells the two uses apart: disabled means hint, enabled means error.
     */
    private TextView mTextViewCurrentPasswordTitle, mTextViewCurrentPasswordError, mTextViewPasswordTitle, mTextViewPasswordError, mTextViewConfirmPasswordTitle, mTextViewConfirmPasswordError;
    private NestedScrollView mScrollView;
    private LinearLayout mLinearLayoutCurrentPassword, mLinearLayoutPassword, mLinearLayoutConfirmPassword;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        // The argument bundle is empty, so the fragment reads no arguments.
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A presenter that is already attached is reused. ChangePasswordPresenter's constructor
        // registers itself on this view through setPresenter.
        if(mPresenter == null) {
            mPresenter = new ChangePasswordPresenter(this, getActivity());
        }
        // ChangePasswordPresenter's restoreInstanceState does nothing, so no field state comes
        // back from the bundle here.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        // The title is set before the loop, so its TextView is already a child of the toolbar when
        // the demibold asset font is applied to every TextView child.
        mToolbar.setTitle(getString(R.string.setting_change_password));
        int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check methods scroll this view to the first field that fails.
        mScrollView = view.findViewById(R.id.scroll_view);

        // All three field blocks use the same child ids (text_view_title, edit_text,
        // text_view_error). Each lookup is therefore made inside its own container, not on the
        // root view.
        mLinearLayoutCurrentPassword = view.findViewById(R.id.layout_current_password);
        mTextViewCurrentPasswordTitle = mLinearLayoutCurrentPassword.findViewById(R.id.text_view_title);
        mEditTextCurrentPassword = mLinearLayoutCurrentPassword.findViewById(R.id.edit_text);
        mTextViewCurrentPasswordError = mLinearLayoutCurrentPassword.findViewById(R.id.text_view_error);

        mLinearLayoutPassword = view.findViewById(R.id.layout_password);
        mTextViewPasswordTitle = mLinearLayoutPassword.findViewById(R.id.text_view_title);
        mEditTextPassword = mLinearLayoutPassword.findViewById(R.id.edit_text);
        mTextViewPasswordError = mLinearLayoutPassword.findViewById(R.id.text_view_error);

        mLinearLayoutConfirmPassword = view.findViewById(R.id.layout_confirm_password);
        mTextViewConfirmPasswordTitle = mLinearLayoutConfirmPassword.findViewById(R.id.text_view_title);
        mEditTextConfirmPassword = mLinearLayoutConfirmPassword.findViewById(R.id.edit_text);
        mTextViewConfirmPasswordError = mLinearLayoutConfirmPassword.findViewById(R.id.text_view_error);

        // This must come after the bindings above, because setViews uses every one of these
        // fields.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.change_password, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreateView acts like the back button.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();

        } else if (id == R.id.action_submit) {
            // The && chain stops at the first failing check, so only that field is flagged and
            // scrolled to. For example, an empty current password shows only its own error and
            // leaves the other two fields unchecked. The confirm check compares its text against
            // the new password.
            if(checkCurrentPasswordIsNoError(true) && checkPasswordIsNoError(true) && checkPasswordConfirmIsNoError(true)) {
                String currentPassword = mEditTextCurrentPassword.getText().toString();
                String password = mEditTextPassword.getText().toString();
                mPresenter.changePassword(currentPassword, password);
            }
        }

        // Both handled actions still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {

        // Throughout this class, the activated flag marks an input as being in error. It starts
        // cleared on all three inputs.
        mEditTextCurrentPassword.setActivated(false);
        mEditTextPassword.setActivated(false);
        mEditTextConfirmPassword.setActivated(false);

        mTextViewCurrentPasswordTitle.setText(getText(R.string.hint_current_password));
        mEditTextCurrentPassword.setHint(getString(R.string.hint_current_password));
        // Both gaining focus and any text change clear this field's error, so a message stays only
        // until the user touches the field again.
        mEditTextCurrentPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                resetCurrentPasswordError();
            }
        });
        mEditTextCurrentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetCurrentPasswordError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTextViewPasswordTitle.setText(getText(R.string.hint_password));
        mEditTextPassword.setHint(getString(R.string.hint_password));
        // Unlike the other two fields, this error view stays visible and starts disabled with the
        // length hint. An error enables it and swaps the text instead of toggling its visibility.
        mTextViewPasswordError.setEnabled(false);
        mTextViewPasswordError.setText(getString(R.string.hint_password_limit));
        mTextViewPasswordError.setVisibility(View.VISIBLE);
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

        mTextViewConfirmPasswordTitle.setText(getText(R.string.hint_confirm_password));
        mEditTextConfirmPassword.setHint(getString(R.string.hint_confirm_password));
        mEditTextConfirmPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                resetPasswordConfirmError();
            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetPasswordConfirmError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void popUpSuccessDialog() {
        // The presenter calls this from its network callback. The fragment may no longer be
        // attached by then, and the dialog work is posted to the UI thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                // The dialog has an empty message. Its OK button dismisses it and then navigates
                // back.
                Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success), getString(R.string.setting_change_password_dialog_title), "", getString(R.string.ok), v -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                });
            });
        }
    }

    private boolean checkPasswordIsValid() {
        // The password needs at least 6 characters: "abcde" fails and "abcdef" passes.
        return mEditTextPassword.getText().toString().length() >= 6;
    }

    private void resetCurrentPasswordError() {
        mEditTextCurrentPassword.setActivated(false);
        mTextViewCurrentPasswordError.setText(null);
        mTextViewCurrentPasswordError.setVisibility(View.GONE);
    }

    /**
     * Unlike the other resets, this one puts back the length hint instead of hiding the error
     * view.
     */
    private void resetPasswordError() {
        mEditTextPassword.setActivated(false);
        mTextViewPasswordError.setEnabled(false);
        mTextViewPasswordError.setText(getString(R.string.hint_password_limit));
    }

    private void resetPasswordConfirmError() {
        mEditTextConfirmPassword.setActivated(false);
        mTextViewConfirmPasswordError.setText(null);
        mTextViewConfirmPasswordError.setVisibility(View.GONE);
    }

    /**
     * If the field is empty, this flags it and returns false; otherwise it clears any old error
     * and returns true. The scroll is posted so that it runs after pending layout, where
     * getRelativeTop reads current positions.
     */
    private boolean checkCurrentPasswordIsNoError(boolean scrollTo) {
        String currentPassword = mEditTextCurrentPassword.getText().toString();
        boolean isNoError = true;
        if (currentPassword.isEmpty()) {
            isNoError = false;
            mEditTextCurrentPassword.setActivated(true);
            mTextViewCurrentPasswordError.setText(getString(R.string.error_password_empty));
            mTextViewCurrentPasswordError.setVisibility(View.VISIBLE);
            if (scrollTo) {
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutCurrentPassword, mScrollView)));
            }

        } else {
            resetCurrentPasswordError();
        }
        return isNoError;
    }

    private boolean checkPasswordIsNoError(boolean scrollTo) {
        String password = mEditTextPassword.getText().toString();
        boolean isNoError = true;
        // The empty check comes first, so an empty field shows the empty message, not the format
        // message. Both failures scroll to the field.
        if (password.isEmpty()) {
            isNoError = false;
            mEditTextPassword.setActivated(true);
            mTextViewPasswordError.setEnabled(true);
            mTextViewPasswordError.setText(getString(R.string.error_password_empty));
        } else if (!checkPasswordIsValid()) {
            isNoError = false;
            mEditTextPassword.setActivated(true);
            mTextViewPasswordError.setEnabled(true);
            mTextViewPasswordError.setText(getString(R.string.error_password_format));
        } else {
            resetPasswordError();
        }
        if(!isNoError && scrollTo) {
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutPassword, mScrollView)));
        }
        return isNoError;
    }

    private boolean checkPasswordConfirmIsNoError(boolean scrollTo) {
        String password = mEditTextPassword.getText().toString();
        String confirmPassword = mEditTextConfirmPassword.getText().toString();
        boolean isNoError = true;
        // A confirmation that is not equal to the new password fails, case and whitespace
        // included. Two empty strings match, but on submit the new-password check has already
        // stopped empty input.
        if (!confirmPassword.equals(password)) {
            isNoError = false;
            mEditTextConfirmPassword.setActivated(true);
            mTextViewConfirmPasswordError.setText(getString(R.string.error_password_confirm));
            mTextViewConfirmPasswordError.setVisibility(View.VISIBLE);
            if (scrollTo) {
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutConfirmPassword, mScrollView)));
            }
        } else {
            resetPasswordConfirmError();
        }
        return isNoError;
    }

    /**
     * Adds each view's top offset up the parent chain until the direct parent is the ancestor. For
     * example, a layout at top 40 inside a container at top 100 that sits directly in the scroll
     * view gives 140. The child must be a descendant of the ancestor.
     */
    private int getRelativeTop(View child, View ancestor) {
        if(child.getParent() == ancestor) {
            return child.getTop();
        } else {
            return child.getTop() + getRelativeTop((View) child.getParent(), ancestor);
        }
    }
}
