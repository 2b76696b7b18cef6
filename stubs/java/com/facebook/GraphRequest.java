// Stand-in for the Facebook SDK's Graph API request (a sign-in service, not available here): "me"
// answers on the main thread with the name and email of the account that signed in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Graph API, no request leaves the device: the callback gets just the token's stored
 * name and non-empty email, as the fields parameter asks.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                String fields = parameters.getString("fields", "");
                if (fields.contains("name")) {
                    me.put("name", accessToken.name);
                }
                if (fields.contains("email") && !accessToken.email.isEmpty()) {
                    me.put("email", accessToken.email);
                }
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
                return;
            }
            callback.onCompleted(me, new GraphResponse(null));
        });
    }
}
