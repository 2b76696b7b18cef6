/*
 * Sits between the change-password view and NetWorkHelper. It shows a progress dialog, sends the
 * current and new passwords, and reads the "status" object of the JSON reply. A non-zero errorCode
 * is shown with the server's errorMsg, and zero triggers the success dialog. A request failure or
 * a reply without the expected keys is reported as STATUS_NETWORK_ERROR with an empty message.
 * Saving and restoring state do nothing.
 */
package com.dalterel.babydating.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChangePasswordPresenter implements ChangePasswordContract.Presenter {

    private ChangePasswordContract.View mView;
    private Context mContext;

    public ChangePasswordPresenter(@NonNull ChangePasswordContract.View view, @Nullable Context context) {
        // The presenter attaches itself to the view here, so callers only need to construct it.
        if (view != null) {
            this.mView = view;
            this.mView.setPresenter(this);
        }
        if (context != null) {
            this.mContext = context;
        }
    }

    @Override
    public void setTitle() {
        // This relies on a non-null context from the constructor.
        mView.setTitle(mContext.getString(R.string.setting_change_password));
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void changePassword(String currentPassword, String newPassword) {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().changePassword(currentPassword, newPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply is expected to look like
                    // {"status":{"errorCode":int,"errorMsg":string}}. A missing key or malformed
                    // JSON throws JSONException, which is handled below.
                    JSONObject status = new JSONObject(response.body().string()).getJSONObject("status");
                    int errCode = status.getInt("errorCode");
                    if (errCode != 0) {
                        String errMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errCode, errMsg);
                    } else {
                        mView.popUpSuccessDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // This runs in the finally block, so the progress dialog is hidden after
                    // success, after a server error and after a parse error alike.
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

    }
}
