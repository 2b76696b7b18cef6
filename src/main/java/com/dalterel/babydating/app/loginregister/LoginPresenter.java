/*
 * Runs email login for LoginFragment. login shows a progress dialog, sends the credentials through
 * NetWorkHelper and reads the reply in an OkHttp callback. A zero errorCode stores the access
 * token, the user and the non-guest, non-Facebook flags in MyApplication, then calls gotoMainPage.
 * A nonzero errorCode passes the server's code and message to the view. The other methods only
 * forward to the view, and nothing is kept across instance saves.
 */
package com.dalterel.babydating.app.loginregister;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mView;
    private Context mContext;

    public LoginPresenter(@NonNull LoginContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.login));
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void login(String email, String password) {
        // Every path below hides this dialog again: onFailure does so directly and onResponse does
        // so in its finally block.
        mView.showProgressDialog();
        NetWorkHelper.getInstance().login(email, password, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                // A transport failure has no server message, so an empty string goes with
                // STATUS_NETWORK_ERROR.
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is expected to hold a status object with errorCode and errorMsg,
                    // plus a data value on success.
                    JSONObject jso = new JSONObject(response.body().string());
                    JSONObject statusJso = jso.getJSONObject("status");
                    final int errorCode = statusJso.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = statusJso.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        // org.json's getString returns the data value as JSON text. Gson's
                        // JsonParser then reads that text as an object with an optional
                        // access_token and a required user.
                        JsonObject dataJso = (new JsonParser()).parse(jso.getString("data")).getAsJsonObject();
                        if (dataJso.has("access_token")) {
                            String accessToken = dataJso.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonObject userJso = dataJso.get("user").getAsJsonObject();
                        User user = new Gson().fromJson(userJso.toString(), User.class);
                        MyApplication.getInstance().setUser(user);
                        // These flags are set only after the user is stored, so gotoMainPage runs
                        // with the signed-in user and flags already in place.
                        MyApplication.getInstance().setIsGuest(false);
                        MyApplication.getInstance().setIsFacebook(false);
                        mView.gotoMainPage();
                    }
                }
                catch (JSONException e) {
                    // A malformed body is logged and reported like a transport failure, and the
                    // dialog is still hidden in finally.
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void forgotPassword() {
        mView.gotoForgotPasswordPage();
    }
}
