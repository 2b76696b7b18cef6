/*
 * Shows the forgot-password screen by placing one ForgotPasswordFragment in the layout's fragment
 * container and pairing it with a ForgotPasswordPresenter, whose constructor registers itself on
 * the fragment. The fragment is looked up by its tag first, so a recreated activity reuses the one
 * the fragment manager restored instead of adding a second.
 */
package com.dalterel.babydating.app.forgotpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.MyContextWrapper;

//忘記密碼Activity
public class ForgotPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //先以tag找Fragment，確認是否已被創建
        ForgotPasswordFragment forgotPasswordFragment = (ForgotPasswordFragment) getSupportFragmentManager().findFragmentByTag("forgot_password_fragment");
        //不存在則創建新的
        if (forgotPasswordFragment == null) {
            // The presenter is built here only on first creation. When the fragment is restored,
            // none is made, and the fragment creates its own in onCreateView.
            forgotPasswordFragment = ForgotPasswordFragment.newInstance();
            //將創建好的Fragment置入Container
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, forgotPasswordFragment, "forgot_password_fragment").commit();
            //創建Presenter並將此Fragment及Context傳入
            new ForgotPasswordPresenter(forgotPasswordFragment, getBaseContext());
        }
    }

    //設置App語系
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
