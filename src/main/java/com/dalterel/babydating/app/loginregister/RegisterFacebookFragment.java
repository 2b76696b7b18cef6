/*
 * Shows the form that completes sign-up after a Facebook login: a name field and an email field
 * prefilled by the presenter, plus an agreement line with tappable terms and privacy links and a
 * checkbox. The presenter is created on the first view creation and restores its saved state. It
 * then calls back setViews with the stored name and email. The toolbar's next action checks the
 * name, then the email, then the agreement, and only when all three pass does it hand the field
 * text to the presenter's register. A failed check shows an inline error under that field and
 * scrolls to it; a successful registration returns through gotoMainPage.
 */
package com.dalterel.babydating.app.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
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

import java.util.regex.Pattern;

public class RegisterFacebookFragment extends BaseFragment<RegisterFacebookContract.Presenter> implements RegisterFacebookContract.View{

    private NestedScrollView mScrollView;
    private LinearLayout mLinearLayoutName;
    private LinearLayout mLinearLayoutEmail;
    private LinearLayout mLinearLayoutAgreement;
    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private TextView mTextViewNameError;
    private TextView mTextViewEmailError;
    private TextView mTextViewAgreement;
    private TextView mTextViewAgreementError;
    private CheckBox mCheckBoxAgreement;

    /**
     * The arguments Bundle is empty and this class reads nothing from it; the name and email reach
     * the form through the presenter's state.
     */
    public static RegisterFacebookFragment newInstance() {
        RegisterFacebookFragment fragment = new RegisterFacebookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment Override
     **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creating the presenter only once keeps the existing instance, and the token, name and
        // email it holds, when only the view is recreated.
        if (mPresenter == null) {
            mPresenter = new RegisterFacebookPresenter(this, getActivity());
        }

        // This must run before setViews, because setViews reads the restored name and email. A
        // null Bundle leaves the presenter's current values in place.
        mPresenter.restoreInstanceState(savedInstanceState);

        //inflate the layout
        View view = inflater.inflate(R.layout.fragment_register_facebook, container, false);

        //set up the toolbar
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.login));
        // Every TextView child of the toolbar, including the title view created by setTitle above,
        // gets the demibold font loaded from assets.
        int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = mToolbar.getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        //back button
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = view.findViewById(R.id.scroll_view);

        //Name
        mLinearLayoutName = view.findViewById(R.id.layout_name);
        // Both fields use the same inner ids, so each edit_text and text_view_error pair is looked
        // up inside its own container rather than in the whole view.
        mEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
        mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);

        //Email
        mLinearLayoutEmail = view.findViewById(R.id.layout_email);
        mEditTextEmail = mLinearLayoutEmail.findViewById(R.id.edit_text);
        mTextViewEmailError = mLinearLayoutEmail.findViewById(R.id.text_view_error);

        //Agreement
        mLinearLayoutAgreement = view.findViewById(R.id.layout_agreement);
        mCheckBoxAgreement= mLinearLayoutAgreement.findViewById(R.id.checkbox_agreement);
        mTextViewAgreement = mLinearLayoutAgreement.findViewById(R.id.text_view_agreement);
        mTextViewAgreementError = mLinearLayoutAgreement.findViewById(R.id.text_view_error);

        // initialize the setup
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the next action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.register, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next:

                // && short-circuits, so only the first failing check shows its error and scrolls.
                // For example, an empty name leaves the email and agreement unchecked, and their
                // earlier error text stays as it was.
                if (checkNameIsNoError(true) && checkEmailIsNoError(true) && checkAgreementIsNoError(true)) {
                    String name = mEditTextName.getText().toString();
                    String email = mEditTextEmail.getText().toString();
                    mPresenter.register(name, email);
                }
                break;

            case android.R.id.home:
                // The up arrow enabled on the toolbar behaves like the back key.
                getActivity().onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Contract View Override
     **/

    @Override
    public void setViews(String name, String email) {
        // Name
        mEditTextName.setActivated(false);
        // The name comes from the presenter and may be empty, for example when Facebook returned
        // no name; the empty-name check then catches it on submit.
        mEditTextName.setText(name);
        mEditTextName.setHint(getString(R.string.hint_name));
        mEditTextName.setInputType(InputType.TYPE_CLASS_TEXT);

        //Email
        mEditTextEmail.setActivated(false);
        mEditTextEmail.setText(email);
        mEditTextEmail.setHint(getString(R.string.hint_email));
        // Selects an email keyboard; the text is still matched by checkEmailIsValid before it is
        // submitted.
        mEditTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        //Agreement
        SpannableStringBuilder agreementSSB = new SpannableStringBuilder(getString(R.string.agreement));
        // The agreement sentence is built as prefix, then terms, then the "and" text, then
        // privacy, then the period, each taken from string resources.
        String termsConditions = getString(R.string.terms_conditions);
        String and = getString(R.string.and);
        String privacyPolicy = getString(R.string.privacy_policy);
        String fullStop = getString(R.string.period);

        //Terms and Conditions
        agreementSSB.append(termsConditions);
        // The span covers only the text just appended: start is the current length minus the
        // termsConditions length. For example, a 20-character prefix followed by 18 characters of
        // terms gives the range 20 to 38.
        agreementSSB.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mPresenter.clickTermsAndConditions();
            }
        }, agreementSSB.length() - termsConditions.length(), agreementSSB.length(), 0);

        //And
        agreementSSB.append(and);

        //Privacy Policy
        agreementSSB.append(privacyPolicy);
        // Same arithmetic for the privacy text, which now sits at the end after the "and" text.
        agreementSSB.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mPresenter.clickPrivacyPolicy();
            }
        }, agreementSSB.length() - privacyPolicy.length(), agreementSSB.length(), 0);

        //fullstop
        agreementSSB.append(fullStop);

        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links do
        // nothing.
        mTextViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // SPANNABLE keeps the clickable spans attached to the stored text.
        mTextViewAgreement.setText(agreementSSB, TextView.BufferType.SPANNABLE);

        //Checkbox status for agreement terms and conditions
        mCheckBoxAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking the box clears the error; unchecking it does not show the error again
            // until the next submit.
            if (isChecked) {
                resetAgreementError();
            }
        });
    }

    @Override
    public void gotoMainPage() {
        if (getActivity() != null) {
            // When MyApplication reports the app as running, this activity returns RESULT_OK to
            // its caller; otherwise it starts MainActivity. In both cases it finishes. The null
            // check skips all of this once the fragment is detached.
            if (MyApplication.getInstance().getIsRunning()) {
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            }
            getActivity().finish();
        }
    }

    @Override
    public void gotoTermsConditionsPage(String title, String url) {
        // Both legal pages open the same WebviewActivity and differ only in the title and url
        // extras.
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

    private boolean checkEmailIsValid() {
        String email = mEditTextEmail.getText().toString();

        Pattern emailPattern = Pattern.compile("^[\\w\\._%+-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$");
        return emailPattern.matcher(email).matches();
    }

    /**
     * Each reset helper undoes exactly what the matching check sets: the activated styling, the
     * error text and the visibility.
     */
    private void resetNameError() {
        mEditTextName.setActivated(false);
        mTextViewNameError.setText(null);
        mTextViewNameError.setVisibility(View.GONE);
    }

    private void resetEmailError() {
        mEditTextEmail.setActivated(false);
        mTextViewEmailError.setText(null);
        mTextViewEmailError.setVisibility(View.GONE);
    }

    private void resetAgreementError() {
        mTextViewAgreementError.setText(null);
        mTextViewAgreementError.setVisibility(View.GONE);
    }

    /**
     * Returns true only for a non-empty name, and whitespace-only text counts as present. On
     * failure it activates the field, shows the empty-name error and, if asked, scrolls the name
     * block to the top of the form.
     */
    private boolean checkNameIsNoError(boolean isScrollToError) {
        String name = mEditTextName.getText().toString();
        if (name.isEmpty()) {
            mEditTextName.setActivated(true);
            mTextViewNameError.setText(getString(R.string.error_name_empty));
            mTextViewNameError.setVisibility(View.VISIBLE);
            if (isScrollToError) {
                // post defers the scroll until the message queue runs, after the visibility change
                // above has been handled.
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView)));
            }
            return false;
        } else {
            resetNameError();
        }
        return true;
    }

    /**
     * An empty email and a badly formatted email get different messages but share the scroll step
     * below. Only a valid email clears the error and returns true.
     */
    private boolean checkEmailIsNoError(boolean isScrollToError) {
        String email = mEditTextEmail.getText().toString();
        if (email.isEmpty()) {
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        } else if (!checkEmailIsValid()) {
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email_format));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        } else {
            resetEmailError();
            return true;
        }

        if (isScrollToError) {
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutEmail, mScrollView)));
        }
        return false;
    }

    /**
     * The agreement check only shows error text and never activates a field, so
     * resetAgreementError clears the text alone.
     */
    private boolean checkAgreementIsNoError(boolean isScrollToError) {
        if (!mCheckBoxAgreement.isChecked()) {
            mTextViewAgreementError.setText(getString(R.string.error_agreement));
            mTextViewAgreementError.setVisibility(View.VISIBLE);
            if (isScrollToError) {
                mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutAgreement, mScrollView)));
            }
            return false;
        }
        resetAgreementError();

        return true;
    }

    /**
     * Scroll to error, get target layout pixel from top
     */
    private int getRelativeTop(View view, View scrollView) {
        // Adds up getTop offsets along the parent chain until reaching the direct child of
        // scrollView. For example, a field at top 40 inside a block at top 300 gives 340. The view
        // must be a descendant of scrollView.
        if (view.getParent() == scrollView) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeTop((View) view.getParent(), scrollView);
        }
    }
}
