// Stand-in for the Facebook SDK's login manager (a sign-in service, not available here). A login
// answers on the main thread with the account that the system properties facebook.token,
// facebook.name and facebook.email name, or cancels when no token is set.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
        this.callbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbackManager == null || callbackManager.callback == null) {
                return;
            }
            String token = System.getProperty("facebook.token", "");
            if (token.isEmpty()) {
                callbackManager.callback.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken(token, System.getProperty("facebook.name", ""),
                    System.getProperty("facebook.email", ""));
            AccessToken.setCurrentAccessToken(accessToken);
            callbackManager.callback.onSuccess(new LoginResult(accessToken));
        });
    }
}
