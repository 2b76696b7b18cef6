// Stand-in for the Facebook SDK's callback manager (a sign-in service, not available here): it holds
// the callback that the stand-in's LoginManager answers.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * The stand-in answers without an activity, so there is no result to take.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
