/*
 * Drives the login/register entry screen: it passes simple choices straight to view navigation and
 * runs a two-stage Facebook login. continueWithFacebook starts the Facebook SDK login; on success
 * a Graph "me" request fetches the name and email, and loginFacebook sends the Facebook token to
 * the backend. The backend's errorCode picks the outcome: 0 stores the session token and user in
 * MyApplication and opens the main page, the Facebook-ID error code opens Facebook sign-up with
 * the fetched data, and any other code shows the server message. One flag, mIsFacebookLogin,
 * survives recreation through the saved-instance Bundle.
 */
package com.dalterel.babydating.app.loginregister;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterPresenter implements LoginRegisterContract.Presenter {

    @NonNull
    private LoginRegisterContract.View mView;
    @NonNull
    private Context mContext;

    /**
     * This class only stores, saves, restores and exposes this flag; nothing here branches on it.
     */
    private boolean mIsFacebookLogin;

    /**
     * A null argument leaves its field unset instead of failing. When a view is given, the
     * presenter registers itself with it so that the view's calls reach this instance.
     */
    public LoginRegisterPresenter(@NonNull LoginRegisterContract.View view, @NonNull Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    public void initData(boolean isFacebookLogin) {
        mIsFacebookLogin = isFacebookLogin;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // restoreInstanceState reads the same key back; if the two keys drift apart, the flag
        // silently falls back to false after recreation.
        outState.putBoolean("is_facebook_login", mIsFacebookLogin);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, so the value from initData, or the default false, is
        // kept.
        if (savedInstanceState != null) {
            mIsFacebookLogin = savedInstanceState.getBoolean("is_facebook_login");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle("");
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void login() {
        mView.gotoLoginPage();
    }

    @Override
    public void signUp() {
        mView.gotoSignUpPage();
    }

    @Override
    public void continueWithFacebook(Fragment fragment, CallbackManager callbackManager) {

        // Clears any current Facebook session before the new login request, so the login is not
        // served from a previously cached token.
        LoginManager.getInstance().logOut();
        // Asks only for the email and public_profile read permissions, which back the name and
        // email fields requested from Graph below.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "public_profile"));
        // The SDK delivers this callback through callbackManager, so the host must forward its
        // activity results to that manager or none of these methods runs.
        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        Bundle parameters = new Bundle();
                        // Limits the Graph "me" response to the name and email fields.
                        parameters.putString("fields", "name, email");

                        GraphRequest request = GraphRequest
                                .newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // On a Graph error the flow stops with no message and
                                        // never reaches loginFacebook.
                                        if (response.getError() != null) {
                                            return;
                                        }

                                        try {
                                            String token = loginResult.getAccessToken().getToken();
                                            // Missing fields become empty strings. For example, if
                                            // Facebook returned no email, loginFacebook receives
                                            // email "" and passes it on unchanged.
                                            String name = object.has("name") ? object.getString("name") : "";
                                            String email = object.has("email") ? object.getString("email") : "";
                                            loginFacebook(token, name, email);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        request.setParameters(parameters);
                        // Runs asynchronously; onCompleted is called later, when the Graph
                        // response arrives.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A cancelled login shows nothing; only SDK errors reach the user, tagged
                        // with the Facebook error status.
                        mView.showErrorMessage(Constants.STATUS_FACEBOOK_ERROR, e.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void browseAsGuest() {
        // This global guest flag is set back to false by the successful Facebook login path below.
        MyApplication.getInstance().setIsGuest(true);
        mView.gotoMainPage();
    }

    @Override
    public boolean isFacebookLogin() {
        return mIsFacebookLogin;
    }

    @Override
    public void setIsFacebookLogin(boolean isFacebookLogin) {
        mIsFacebookLogin = isFacebookLogin;
    }

    /**
     * Sends the Facebook token to the backend. name and email are kept only to hand to the sign-up
     * page when the backend does not know this Facebook ID. The progress dialog opened here is
     * hidden in onFailure directly and in onResponse by the finally block.
     */
    private void loginFacebook(final String accessToken, final String name, final String email) {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().loginFacebook(accessToken, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A body that is not a JSON object, or that lacks status or errorCode, throws
                    // JSONException and ends in the network-error message.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");

                    // errorCode selects the outcome: 0 means success, the Facebook-ID error means
                    // no user is registered for this account, and any other value shows the
                    // server's errorMsg.
                    switch (errorCode) {
                        case 0:
                            // Success
                            JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                            // The token is optional; when it is absent, the access token already
                            // held by MyApplication stays as it is.
                            if (data.has("access_token")) {
                                String authenticationToken = data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(authenticationToken);
                            }

                            JsonObject userData = data.get("user").getAsJsonObject();
                            User user = new Gson().fromJson(userData.toString(), User.class);

                            MyApplication.getInstance().setUser(user);
                            MyApplication.getInstance().setIsGuest(false);
                            // Together these three flags mark a signed-in Facebook user and undo
                            // an earlier browseAsGuest.
                            MyApplication.getInstance().setIsFacebook(true);

                            mView.gotoMainPage();
                            break;

                        case Constants.STATUS_FACEBOOK_ID_ERROR:
                            // User not registered
                            mView.hideProgressDialog();
                            // Passes on the same three values that
                            // RegisterFacebookPresenter.initData takes, so the sign-up screen can
                            // register with this Facebook token.
                            mView.gotoSignUpFacebookPage(accessToken, name, email);
                            break;

                        default:
                            // Other error
                            String errorMsg = status.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // Runs after every branch, including success and the JSON failure path.
                    mView.hideProgressDialog();
                }
            }
        });
    }
}
