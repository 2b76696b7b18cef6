/*
 * Presenter for the registration screen: it forwards setup calls to its view, sends the
 * registration request through NetWorkHelper, and turns the reply into either an error for the
 * view or stored session data plus the check-email dialog. register shows a progress dialog, and
 * its failure path and the finally block in its response path hide it again. A zero errorCode
 * stores the access token (when present), the parsed user and the guest and Facebook flags on the
 * application singleton before the view is told. Link clicks read URLs from the application and
 * ask the view to open them.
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

public class RegisterPresenter implements RegisterContract.Presenter {

    private RegisterContract.View mView;
    private Context mContext;

    /**
     * The context is kept only for the string lookup in setTitle.
     */
    public RegisterPresenter(@NonNull RegisterContract.View view, @Nullable Context context){

        if(view != null){
            mView = view;
            mView.setPresenter(this);
        }

        if(context != null){
            mContext = context;
        }
    }

    /**
     * Both state methods do nothing, so no presenter state survives recreation.
     */
    @Override
    public void restoreInstanceState(Bundle savedInstanceState){}

    @Override
    public void saveInstanceState(Bundle outState){}

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.sign_up));
    }

    @Override
    public void setViews(){
        mView.setViews();
    }

    @Override
    public void register(String name, String email, String password) {

        mView.showProgressDialog();
        NetWorkHelper.getInstance().register(name, email, password, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mView.hideProgressDialog();
                // Transport failures report the network-error status with an empty message.
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // The body is read once as a string. A non-zero errorCode in "status" is
                    // passed to the view along with the server's errorMsg.
                    JSONObject responseJson = new JSONObject(response.body().string());
                    JSONObject statusJson = responseJson.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    if(errorCode != 0){
                        String errorMsg = statusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        // "data" is read as text and parsed again with Gson, so that the user
                        // object can be mapped onto User.
                        JsonObject responseDataJson = new JsonParser().parse(responseJson.getString("data")).getAsJsonObject();
                        // The token is optional; when it is absent, any token already stored on
                        // the application is left as it is.
                        if(responseDataJson.has("access_token")){
                            String accessToken = responseDataJson.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonObject userJson = responseDataJson.get("user").getAsJsonObject();
                        User user = new Gson().fromJson(userJson.toString(), User.class);
                        MyApplication.getInstance().setUser(user);
                        MyApplication.getInstance().setIsGuest(false);
                        MyApplication.getInstance().setIsFacebook(false);
                        mView.popUpCheckEmailDialog(user.email);
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and reported like a transport failure; finally still
                    // hides the progress dialog.
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // This also runs on success, right after the dialog request, and after a
                    // server error.
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickTermsAndConditions() {

        // The page title is left empty; only the URL from the application is passed on.
        String tncUrl = MyApplication.getInstance().getTncUrl();
        mView.gotoTermsConditionsPage("", tncUrl);
    }

    @Override
    public void clickPrivacyPolicy() {

        String privacyUrl = MyApplication.getInstance().getPrivacyUrl();
        mView.gotoPrivacyPolicyPage("", privacyUrl);
    }
}
