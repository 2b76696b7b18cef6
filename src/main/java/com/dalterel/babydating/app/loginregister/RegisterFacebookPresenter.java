/*
 * Holds the Facebook access token, name and email passed on after a Facebook login for which no
 * user is registered, and turns them into a backend registration. setViews prefills the form with
 * the stored name and email. register sends the stored token together with the name and email the
 * user submits. A success reply stores the session token and user in MyApplication and opens the
 * main page; any other code shows the server message. The three values round-trip through the
 * saved-instance Bundle so they survive recreation.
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

public class RegisterFacebookPresenter implements RegisterFacebookContract.Presenter {

    @NonNull
    private RegisterFacebookContract.View mView;
    @Nullable
    private Context mContext;

    /**
     * Set by initData or restoreInstanceState. The token is what links the backend registration to
     * the Facebook account.
     */
    private String mAccessToken;
    private String mName;
    private String mEmail;

    public RegisterFacebookPresenter(@NonNull RegisterFacebookContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    public void initData(String accessToken, String name, String email) {
        mAccessToken = accessToken;
        mName = name;
        mEmail = email;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys must match restoreInstanceState; a null value is saved as null and read back
        // as null.
        outState.putString("access_token", mAccessToken);
        outState.putString("name", mName);
        outState.putString("email", mEmail);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAccessToken = savedInstanceState.getString("access_token");
            mName = savedInstanceState.getString("name");
            mEmail = savedInstanceState.getString("email");
        }
    }

    @Override
    public void setTitle() {
        // Requires that the constructor received a Context.
        mView.setTitle(mContext.getString(R.string.sign_up));
    }

    @Override
    public void setViews() {
        mView.setViews(mName, mEmail);
    }

    @Override
    public void register(String name, String email) {
        mView.showProgressDialog();
        // Uses mAccessToken rather than a parameter, so initData or restored state must have
        // supplied it before this runs.
        NetWorkHelper.getInstance().registerFacebook(mAccessToken, name, email, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");

                    // A top-level session value is stored whatever errorCode says; on success, a
                    // data.access_token, if present, then replaces it.
                    if (jsonObject.has("session")) {
                        String token = jsonObject.getString("session");
                        MyApplication.getInstance().setAccessToken(token);
                    }

                    // Unlike the login path there is no separate Facebook-ID case here; every
                    // non-zero code shows the server's errorMsg.
                    if (errorCode == 0) {
                        // Success
                        JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        if (data.has("access_token")) {
                            String authenticationToken = data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(authenticationToken);
                        }

                        JsonObject userData = data.get("user").getAsJsonObject();
                        User user = new Gson().fromJson(userData.toString(), User.class);

                        MyApplication.getInstance().setUser(user);
                        MyApplication.getInstance().setIsGuest(false);
                        // The same three flags that a successful Facebook login sets in
                        // LoginRegisterPresenter.
                        MyApplication.getInstance().setIsFacebook(true);

                        mView.gotoMainPage();

                    } else {
                        // Other error
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // Hides the dialog after success, a server error or a JSON failure alike.
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickTermsAndConditions() {
        // The title is left empty, so only the URL from MyApplication tells the two pages apart.
        String tncUrl = MyApplication.getInstance().getTncUrl();
        mView.gotoTermsConditionsPage("", tncUrl);
    }

    @Override
    public void clickPrivacyPolicy() {
        String privacyUrl = MyApplication.getInstance().getPrivacyUrl();
        mView.gotoPrivacyPolicyPage("", privacyUrl);
    }

}
