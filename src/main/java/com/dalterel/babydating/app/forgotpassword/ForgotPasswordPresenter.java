/*
 * Drives the forgot-password request for its view. The constructor registers this presenter on the
 * view, setViews simply delegates back, and the state hooks do nothing. forgotPassword shows a
 * progress dialog, sends the email through NetWorkHelper and reports the outcome through the view
 * from the HTTP callback.
 */
package com.dalterel.babydating.app.forgotpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//忘記密碼Presenter
public class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter {
    private ForgotPasswordContract.View mView;
    private Context mContext;

    /**
     * A null argument leaves the matching field unset. setPresenter is what gives the fragment its
     * reference to this presenter.
     */
    public ForgotPasswordPresenter(@NonNull ForgotPasswordContract.View forgotPasswordFragment, @Nullable Context context) {
        if (forgotPasswordFragment != null) {
            mView = forgotPasswordFragment;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void forgotPassword(String email) {
        mView.showProgressDialog();
        // These callbacks may arrive off the main thread; the fragment's popUpCheckEmailDialog
        // posts its work to the UI thread.
        NetWorkHelper.getInstance().forgotPassword(email, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // The body is read as {"status":{"errorCode":…,"errorMsg":…}}. For example,
                    // errorCode 0 shows the check-email dialog with the submitted address, while
                    // any other code passes that code and errorMsg to showErrorMessage. If reading
                    // the body throws IOException, finally still hides the progress dialog before
                    // the exception propagates.
                    JSONObject responseJson = new JSONObject(response.body().string());
                    JSONObject responseStatusJson = responseJson.getJSONObject("status");
                    int errorCode = responseStatusJson.getInt("errorCode");

                    //errorCode非0時為回傳錯誤
                    if (errorCode != 0) {
                        String errorMessage = responseStatusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        mView.popUpCheckEmailDialog(email);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and reported like a network failure; finally still
                    // hides the progress dialog.
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }
}
