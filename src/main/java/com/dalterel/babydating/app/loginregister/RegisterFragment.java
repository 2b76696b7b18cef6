/*
 * Registration screen: it builds a form with name, email, password, confirmation and an agreement
 * checkbox, checks the form when the toolbar's next action is chosen, and passes the values to its
 * presenter. onCreateView creates a presenter if none is set and binds every view, then calls
 * mPresenter.setViews(); RegisterPresenter forwards that call straight back to setViews here,
 * which installs hints, listeners and the agreement links, so all view fields must be bound before
 * that call. Each field has a check method that marks it activated, shows an error and scrolls to
 * it, and a reset method that clears the error on focus or edit. The presenter answers through
 * popUpCheckEmailDialog, which leads to gotoMainPage, and through the two page-opening methods.
 */
package com.dalterel.babydating.app.loginregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.webview.WebviewActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.utils.Utilities;

public class RegisterFragment extends BaseFragment<RegisterContract.Presenter> implements RegisterContract.View {

    private NestedScrollView mScrollView;
    /**
     * Each field section is a container whose children reuse the ids edit_text and
     * text_view_error, so the container is kept both to scope those lookups and as the scroll
     * target.
     */
    private LinearLayout mLinearLayoutName;
    private EditText mEditTextName;
    private TextView mTextViewNameError;
    private LinearLayout mLinearLayoutEmail;
    private EditText mEditTextEmail;
    private TextView mTextViewEmailError;
    private LinearLayout mLinearLayoutPassword;
    private EditText mEditTextPassword;
    private TextView mTextViewPasswordError;
    private LinearLayout mLinearLayoutConfirmPassword;
    private EditText mEditTextConfirmPassword;
    private TextView mTextViewConfirmPasswordError;
    private LinearLayout mLinearLayoutAgreement;
    private CheckBox mCheckBoxAgreement;
    private TextView mTextViewAgreement;
    private TextView mTextViewAgreementError;

    /**
     * The arguments bundle is empty; nothing is read from it.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A presenter assigned earlier is kept. The RegisterPresenter constructor hands itself to
        // this view through setPresenter.
        if(mPresenter == null)
            mPresenter = new RegisterPresenter(this, getActivity());
        // RegisterPresenter ignores the bundle, which is null on first creation, so no form state
        // is restored here.
        mPresenter.restoreInstanceState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // setTitle runs before the loop so that the toolbar's title TextView already exists when
        // the loop looks for TextView children to give the demibold font.
        mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.login));
        for(int i = 0; i < mToolbar.getChildCount(); i++){
            View view = mToolbar.getChildAt(i);
            if(view instanceof TextView){
                ((TextView)view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = rootView.findViewById(R.id.scroll_view);

        // The lookups are made on each section container rather than on rootView because the child
        // ids repeat; searching from rootView would return the first section's child every time.
        mLinearLayoutName = rootView.findViewById(R.id.layout_name);
        mEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);

        mLinearLayoutEmail = rootView.findViewById(R.id.layout_email);
        mEditTextEmail = mLinearLayoutEmail.findViewById(R.id.edit_text);
        mTextViewEmailError = mLinearLayoutEmail.findViewById(R.id.text_view_error);

        mLinearLayoutPassword = rootView.findViewById(R.id.layout_password);
        mEditTextPassword = mLinearLayoutPassword.findViewById(R.id.edit_text);
        mTextViewPasswordError = mLinearLayoutPassword.findViewById(R.id.text_view_error);

        mLinearLayoutConfirmPassword = rootView.findViewById(R.id.layout_confirm_password);
        mEditTextConfirmPassword = mLinearLayoutConfirmPassword.findViewById(R.id.edit_text);
        mTextViewConfirmPasswordError = mLinearLayoutConfirmPassword.findViewById(R.id.text_view_error);

        mLinearLayoutAgreement = rootView.findViewById(R.id.layout_agreement);
        mCheckBoxAgreement = mLinearLayoutAgreement.findViewById(R.id.checkbox_agreement);
        mTextViewAgreement = mLinearLayoutAgreement.findViewById(R.id.text_view_agreement);
        mTextViewAgreementError = mLinearLayoutAgreement.findViewById(R.id.text_view_error);

        // This must stay after every findViewById, since setViews, reached through the presenter,
        // uses all of these fields.
        mPresenter.setViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies action_next, which submits the form.
        inflater.inflate(R.menu.register, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // home comes from the up arrow enabled above; both cases fall through to the superclass
        // result.
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_next:
                // Because && short-circuits, the checks stop at the first failing field, so only
                // the topmost error is shown and scrolled to. For example, with an empty name and
                // a malformed email, only the name error appears until the name is filled in.
                if(checkNameIsNoError(true) && checkEmailIsNoError(true) &&
                        checkPasswordIsNoError(true) && checkPasswordConfirmIsNoError(true) && checkAgreementIsNoError(true)){
                    // The confirmation text is not sent; by this point it is known to equal the
                    // password.
                    String name = mEditTextName.getText().toString();
                    String email = mEditTextEmail.getText().toString();
                    String password = mEditTextPassword.getText().toString();
                    mPresenter.register(name, email, password);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {

        // The activated state is what the check methods set to mark a field as in error, so every
        // field starts out unmarked.
        mEditTextName.setActivated(false);
        mEditTextEmail.setActivated(false);
        mEditTextPassword.setActivated(false);
        mEditTextConfirmPassword.setActivated(false);

        mEditTextName.setHint(getString(R.string.hint_name));
        mEditTextName.setInputType(InputType.TYPE_CLASS_TEXT);
        // A field's error clears when the field gains focus and on every text change, so an error
        // stays only until the user touches that field.
        mEditTextName.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                resetNameError();
            }
        });
        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resetNameError();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        mEditTextEmail.setHint(getString(R.string.hint_email));
        mEditTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEditTextEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                resetEmailError();
            }
        });
        mEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resetEmailError();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        mEditTextPassword.setHint(getString(R.string.hint_password));
        // The password error view also serves as a helper line. It is always visible and disabled
        // while showing the length hint; errors enable it and swap the text instead of changing
        // visibility.
        mTextViewPasswordError.setEnabled(false);
        mTextViewPasswordError.setText(getString(R.string.hint_password_limit));
        mTextViewPasswordError.setVisibility(View.VISIBLE);
        mEditTextPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                resetPasswordError();
            }
        });
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resetPasswordError();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        mEditTextConfirmPassword.setHint(getString(R.string.hint_confirm_password));
        mEditTextConfirmPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                resetPasswordConfirmError();
            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                resetPasswordConfirmError();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // The agreement sentence is built piece by piece. Each link span covers exactly the text
        // just appended, from length minus piece length up to length: an agreement prefix of 20
        // characters followed by an 18-character terms string gives a span from 20 to 38.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.agreement));
        final String terms_and_conditions = getString(R.string.terms_conditions);
        final String and = getString(R.string.and);
        final String privacy_policy = getString(R.string.privacy_policy);
        final String period = getString(R.string.period);
        builder.append(terms_and_conditions);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mPresenter.clickTermsAndConditions();
            }
        }, builder.length() - terms_and_conditions.length(), builder.length(), 0);
        builder.append(and);
        builder.append(privacy_policy);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mPresenter.clickPrivacyPolicy();
            }
        }, builder.length() - privacy_policy.length(), builder.length(), 0);
        builder.append(period);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mTextViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewAgreement.setText(builder, TextView.BufferType.SPANNABLE);

        // Checking the box clears the agreement error, but unchecking it shows nothing; the error
        // returns only on the next submit.
        mCheckBoxAgreement.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                resetAgreementError();
            }
        });
    }

    @Override
    public void popUpCheckEmailDialog(String email) {

        // The presenter calls this from its network response callback, so the dialog is posted to
        // the UI thread, and only while the fragment is still attached. The if covers the whole
        // runOnUiThread statement.
        if(getActivity() != null && isAdded())
        getActivity().runOnUiThread(() -> {

            final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
            Utilities.popUpAlertDialog(
                    dialog,
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                    getString(R.string.register_dialog_title),
                    String.format(getString(R.string.register_dialog_message), email),
                    getString(R.string.ok),
                    (view) -> {
                        // The dialog is dismissed before gotoMainPage finishes the activity.
                        dialog.dismiss();
                        gotoMainPage();
                    }
            );
        });
    }

    @Override
    public void gotoTermsConditionsPage(String title, String url) {

        // The "title" and "url" extras are read by WebviewActivity; the presenter passes an empty
        // title.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void gotoPrivacyPolicyPage(String title, String url) {

        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void gotoMainPage(){

        if(getActivity() != null){
            // A running main screen started this for a result, so it is only told; else it starts.
            if(MyApplication.getInstance().getIsRunning()){
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            }
            // The register activity finishes in both branches, so this screen closes once
            // registration succeeds.
            getActivity().finish();
        }
    }

    private boolean checkEmailIsValid(){

        final String regex = "^[\\w\\._%+-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$";
        if (!mEditTextEmail.getText().toString().matches(regex)) {
            return false;
        }
        return true;
    }

    private boolean checkPasswordIsValid(){
        // Any six characters pass, spaces included: "12345" fails and "123456" passes.
        return mEditTextPassword.getText().toString().length() >= 6;
    }

    private void resetNameError(){

        mEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetEmailError(){

        mEditTextEmail.setActivated(false);
        mTextViewEmailError.setText(null);
        mTextViewEmailError.setVisibility(View.GONE);
    }

    /**
     * Unlike the other resets, this one keeps the error line visible and puts the length hint
     * back.
     */
    private void resetPasswordError(){

        mEditTextPassword.setActivated(false);
        mTextViewPasswordError.setEnabled(false);
        mTextViewPasswordError.setText(getString(R.string.hint_password_limit));
    }

    private void resetPasswordConfirmError(){

        mEditTextConfirmPassword.setActivated(false);
        mTextViewConfirmPasswordError.setText(null);
        mTextViewConfirmPasswordError.setVisibility(View.GONE);
    }

    private void resetAgreementError(){

        mTextViewAgreementError.setText(null);
        mTextViewAgreementError.setVisibility(View.GONE);
    }

    /**
     * The scroll is posted to the scroll view's queue rather than run directly, so it happens
     * after the current menu handling returns.
     */
    private boolean checkNameIsNoError(boolean requestScroll){

        if(mEditTextName.getText().toString().isEmpty()){
            mEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            if(requestScroll){
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
            }
            return false;
        }

        resetNameError();
        return true;
    }

    private boolean checkEmailIsNoError(boolean requestScroll){

        // An empty email and a badly formed one get different messages, but both fall through to
        // the shared scroll and return false.
        if(mEditTextEmail.getText().toString().isEmpty()){
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        } else {
            if(!checkEmailIsValid()){
                mEditTextEmail.setActivated(true);
                mTextViewEmailError.setText(getString(R.string.error_email_format));
                mTextViewEmailError.setVisibility(View.VISIBLE);
            } else {
                resetEmailError();
                return true;
            }
        }
        if(requestScroll){
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutEmail, mScrollView)));
        }
        return false;
    }

    private boolean checkPasswordIsNoError(boolean requestScroll){

        // The error is shown by enabling the helper line and replacing its text; visibility is
        // left unchanged.
        if(mEditTextPassword.getText().toString().isEmpty()){
            mEditTextPassword.setActivated(true);
            mTextViewPasswordError.setEnabled(true);
            mTextViewPasswordError.setText(getString(R.string.error_password_empty));
        } else {
            if(!checkPasswordIsValid()){
                mEditTextPassword.setActivated(true);
                mTextViewPasswordError.setEnabled(true);
                mTextViewPasswordError.setText(getString(R.string.error_password_format));
            } else {
                resetPasswordError();
                return true;
            }
        }
        if(requestScroll){
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutPassword, mScrollView)));
        }
        return false;
    }

    private boolean checkPasswordConfirmIsNoError(boolean requestScroll){

        // The comparison is exact and case-sensitive. Empty confirmation and password would match
        // here, but the password check runs earlier in the submit chain.
        String password = mEditTextPassword.getText().toString();

        if(!mEditTextConfirmPassword.getText().toString().equals(password)){
            mEditTextConfirmPassword.setActivated(true);
            mTextViewConfirmPasswordError.setText(getString(R.string.error_password_confirm));
            mTextViewConfirmPasswordError.setVisibility(View.VISIBLE);
            if(requestScroll){
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutConfirmPassword, mScrollView)));
            }
            return false;
        }

        resetPasswordConfirmError();
        return true;
    }

    private boolean checkAgreementIsNoError(boolean requestScroll){

        if(!mCheckBoxAgreement.isChecked()){
            mTextViewAgreementError.setText(getString(R.string.error_agreement));
            mTextViewAgreementError.setVisibility(View.VISIBLE);
            if(requestScroll){
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutAgreement, mScrollView)));
            }
            return false;
        }

        resetAgreementError();
        return true;
    }

    /**
     * Adds each view's top offset while climbing parents until the direct child of topView is
     * reached; topView must be an ancestor of view. For example, a section at top 40 inside a
     * container at top 300 in the scroll view gives 340.
     */
    private int getRelativeTop(View view, View topView) {

        if (view.getParent() == topView)
            return view.getTop();
        else
            return view.getTop() + getRelativeTop((View) view.getParent(), topView);
    }
}
