/*
 * Collects an email address for a password reset, checks it locally and hands valid input to the
 * presenter, which calls back into this view. onCreateView finds the views and then has the
 * presenter run setViews, which attaches listeners that clear the error whenever the field gains
 * focus or changes. The submit item validates first: an error is shown under the field and the
 * scroll view moves to it, while a success leads to a dialog that closes the activity.
 */
package com.dalterel.babydating.app.forgotpassword;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.utils.Utilities;

//忘記密碼Fragment
public class ForgotPasswordFragment extends BaseFragment<ForgotPasswordContract.Presenter> implements ForgotPasswordContract.View {
    private NestedScrollView mScrollView;
    private LinearLayout mLinearLayoutEmail;
    private EditText mEditTextEmail;
    private TextView mTextViewEmailError;
    
    public ForgotPasswordFragment() {
        
    }
    
    //創建Fragment
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is null when the activity found an existing fragment by tag and skipped
        // building one. The presenter constructor fills mPresenter through setPresenter.
        if (mPresenter == null) {
            mPresenter = new ForgotPasswordPresenter(this, getActivity());
        }

        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        //使用ToolBar替代ActionBar，並將返回鍵改為關閉
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title is set before the font loop so that the title TextView is among the toolbar's
        // children when the typeface is applied.
        mToolbar.setTitle(getString(R.string.forgot_password));

        //設置固定字體
        int childCount = mToolbar.getChildCount();
        for (int position = 0; position < childCount; position++) {
            View child = mToolbar.getChildAt(position);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        mLinearLayoutEmail = (LinearLayout) view.findViewById(R.id.layout_email);
        // The email row is a shared layout, so the field and its error label are found inside
        // mLinearLayoutEmail by generic ids.
        mEditTextEmail = (EditText) mLinearLayoutEmail.findViewById(R.id.edit_text);
        mTextViewEmailError = (TextView) mLinearLayoutEmail.findViewById(R.id.text_view_error);
        
        // This must run after the lookups above, because the presenter calls back into setViews,
        // which uses those views.
        mPresenter.setViews();
        
        return view;
    }

    //建立ToolBar(右上角)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forgot_password, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //設置ToolBar右上列選單點擊事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //點取關閉按鈕
                getActivity().onBackPressed();
                break;
            case R.id.action_submit:
                //點擊送出
                if (checkEmailIsNoError(true)) {
                    String email = mEditTextEmail.getText().toString();
                    mPresenter.forgotPassword(email);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {
        // The activated flag marks the error state: checkEmailIsNoError sets it to true and
        // resetEmailError clears it.
        mEditTextEmail.setActivated(false);
        mEditTextEmail.setHint(getString(R.string.hint_email));
        mEditTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEditTextEmail.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                resetEmailError();
            }
        });
        mEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                resetEmailError();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void popUpCheckEmailDialog(String email) {
        // The presenter calls this from its network callback, so the fragment may already be
        // detached, and the work is posted to the UI thread before the dialog is built.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
                Utilities.popUpAlertDialog(dialog,
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_success),
                        getString(R.string.forgot_password_dialog_title),
                        String.format(getString(R.string.forgot_password_dialog_message), email),
                        getString(R.string.ok),
                        view -> {
                            dialog.dismiss();
                            // Finishing the activity after OK ends the flow once the reset email
                            // has been requested.
                            getActivity().finish();
                        });
            });
        }
    }

    //正規表達式檢查Email格式
    private boolean checkEmailIsValid() {
        String emailPattern = "^[\\w\\._%+-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$";
        String email = mEditTextEmail.getText().toString();

        if (!email.matches(emailPattern)) {
            return false;
        }

        return true;
    }

    //重置Email錯誤訊息
    private void resetEmailError() {
        mEditTextEmail.setActivated(false);
        mTextViewEmailError.setText(null);
        mTextViewEmailError.setVisibility(View.GONE);
    }

    //確認Email格式是否正確(是否已填寫)
    private boolean checkEmailIsNoError(boolean isScroll) {
        // An empty field gets the missing-email message and a non-matching one gets the format
        // message; both fall through to the optional scroll and return false.
        if (mEditTextEmail.getText().toString().isEmpty()) {
            mEditTextEmail.setActivated(true);
            mTextViewEmailError.setText(getString(R.string.error_email));
            mTextViewEmailError.setVisibility(View.VISIBLE);
        } else {
            if (checkEmailIsValid()) {
                resetEmailError();
                return true;
            } else {
                mEditTextEmail.setActivated(true);
                mTextViewEmailError.setText(getString(R.string.error_email_format));
                mTextViewEmailError.setVisibility(View.VISIBLE);
            }
        }

        //是否需執行滾動至錯誤資訊
        if (isScroll) {
            // The scroll is posted so it runs after the error label's visibility change has been
            // laid out.
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, getRelativeTop(mLinearLayoutEmail, mScrollView)));
        }

        return false;
    }

    //取得元件相對於指定父層的頂部位置
    private int getRelativeTop(View view, View parent) {
        // Adds each ancestor's top offset until it reaches the direct child of parent. For
        // example, a row at top 40 inside a container at top 100 in the scroll view yields 140.
        // The view must be a descendant of parent.
        if (view.getParent() == parent) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeTop((View) view.getParent(), parent);
        }
    }
}
