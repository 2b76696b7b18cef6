package com.dalterel.babydating.app.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.bases.BaseFragment;
import com.facebook.CallbackManager;

//登入註冊首頁Fragment
public class LoginRegisterFragment extends BaseFragment<LoginRegisterContract.Presenter> implements LoginRegisterContract.View {
    private Button mButtonLogin;
    private Button mButtonSignUp;
    private Button mButtonGuest;
    private Button mButtonFacebook;

    // Facebook's results come back through this manager, so onActivityResult hands them on.
    private CallbackManager mCallbackManager;

    public LoginRegisterFragment() {

    }

    //創建Fragment
    public static LoginRegisterFragment newInstance() {
        LoginRegisterFragment fragment = new LoginRegisterFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new LoginRegisterPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);

        mCallbackManager = CallbackManager.Factory.create();
        mButtonLogin = view.findViewById(R.id.btn_login);
        mButtonSignUp = view.findViewById(R.id.btn_sign_up);
        mButtonGuest = view.findViewById(R.id.btn_guest);
        mButtonFacebook = view.findViewById(R.id.btn_facebook);

        mPresenter.setViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guest tab's Facebook button opens this screen to start the Facebook login at once.
        if (mPresenter.isFacebookLogin()) {
            mPresenter.setIsFacebookLogin(false);
            mPresenter.continueWithFacebook(this, mCallbackManager);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setViews() {
        mButtonLogin.setOnClickListener(v -> mPresenter.login());
        mButtonSignUp.setOnClickListener(v -> mPresenter.signUp());
        mButtonGuest.setOnClickListener(v -> mPresenter.browseAsGuest());
        mButtonFacebook.setOnClickListener(v -> mPresenter.continueWithFacebook(this, mCallbackManager));
    }

    @Override
    public void gotoLoginPage() {
        LoginFragment fragment = LoginFragment.newInstance();
        showPage(fragment, "login_fragment");
        new LoginPresenter(fragment, getContext());
    }

    @Override
    public void gotoSignUpPage() {
        RegisterFragment fragment = RegisterFragment.newInstance();
        showPage(fragment, "register_fragment");
        new RegisterPresenter(fragment, getContext());
    }

    @Override
    public void gotoSignUpFacebookPage(String accessToken, String name, String email) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                RegisterFacebookFragment fragment = RegisterFacebookFragment.newInstance();
                showPage(fragment, "register_facebook_fragment");
                new RegisterFacebookPresenter(fragment, getContext()).initData(accessToken, name, email);
            });
        }
    }

    @Override
    public void gotoMainPage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null) {
                    return;
                }
                // Started for a result from a running main screen, the sign-in only reports back.
                if (MyApplication.getInstance().getIsRunning()) {
                    getActivity().setResult(Activity.RESULT_OK);
                } else {
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                }
                getActivity().finish();
            });
        }
    }

    //以新頁面蓋過首頁，返回時回到首頁
    private void showPage(BaseFragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .hide(this)
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
