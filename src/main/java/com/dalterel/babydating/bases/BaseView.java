/*
 * Operations a presenter calls on its screen: taking the presenter, progress dialog control, error
 * display and title updates.
 */
package com.dalterel.babydating.bases;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

public interface BaseView<T> {

    void setPresenter(@NonNull T presenter);

    void showProgressDialog();

    void hideProgressDialog();

    void showErrorMessage(int status, String message);

    void showErrorMessage(int status, String message, @UiThread Runnable runnable);

    void setTitle(String title);
}
