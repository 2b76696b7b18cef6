/*
 * Handles a refreshed push token by reading it, storing it in the application object and sending
 * it to the server through the shared network helper. The reply is only parsed as JSON, and the
 * parsed object is discarded.
 */
package com.dalterel.babydating.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalterel.babydating.app.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String newToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + newToken);


        // save the push token
        MyApplication.getInstance().setPushToken(newToken);


        // send the new token to the server
        sendRegistrationToServer(newToken);
    }


    private void sendRegistrationToServer(String token) {
        NetWorkHelper.getInstance().updatePushToken(token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that isn't JSON only prints a stack trace, and the failure callback
                    // does nothing, so a failed send leaves the token saved only on the device.
                    new JSONObject(response.body().string());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
