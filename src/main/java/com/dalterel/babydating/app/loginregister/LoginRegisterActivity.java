/*
 * Hosts LoginRegisterFragment for the login and register flow, in the language stored in
 * MyApplication. It reads from the is_facebook_login extra whether Facebook login was requested,
 * defaulting to false, and passes that flag to a new LoginRegisterPresenter.
 */
package com.dalterel.babydating.app.loginregister;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

public class LoginRegisterActivity extends AppCompatActivity {
    private boolean mIsFacebookLogin;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super applies the stored language to resources loaded
        // through this activity's context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        if (getIntent() != null && getIntent().hasExtra("is_facebook_login")) {
            mIsFacebookLogin = getIntent().getBooleanExtra("is_facebook_login", false);
        }
        else {
            mIsFacebookLogin = false;
        }

        LoginRegisterFragment fragment = (LoginRegisterFragment) getSupportFragmentManager().findFragmentByTag("login_register_fragment");
        // After recreation the fragment is found by its tag and kept, so no new fragment or
        // presenter is made here. Only a fresh fragment gets a presenter and an initData call.
        if (fragment == null) {
            fragment = LoginRegisterFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "login_register_fragment").commit();
            LoginRegisterPresenter presenter = new LoginRegisterPresenter(fragment, getBaseContext());
            presenter.initData(mIsFacebookLogin);
        }
    }
}
