/*
 * Declares a password-change screen, whose presenter sends old and new passwords and whose view
 * can report success in a dialog.
 */
package com.dalterel.babydating.app.setting;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class ChangePasswordContract
{
    interface View extends BaseView<ChangePasswordContract.Presenter>
    {
        void setViews();
        void popUpSuccessDialog();
    }

    interface Presenter extends BasePresenter
    {
        void changePassword(String oldPassword, String newPassword);
    }
}
