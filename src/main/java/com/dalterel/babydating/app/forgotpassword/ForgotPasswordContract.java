package com.dalterel.babydating.app.forgotpassword;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

//定義忘記密碼MVP關係
public class ForgotPasswordContract {
    //Presenter
    interface Presenter extends BasePresenter {
        //忘記密碼
        void forgotPassword(String email);
    }

    //View
    interface View extends BaseView<Presenter> {
        //設置介面參數
        void setViews();

        //顯示檢查郵件Dialog
        void popUpCheckEmailDialog(String email);
    }
}
