/*
 * Backs the user's own profile screen by showing the application's user, refreshing it from the
 * server through getMe and routing clicks to pages keyed by the user's id. Here mUser is the very
 * object returned by the application, not a copy, so updateUser changes what the rest of the app
 * sees. Only the toolbar flag goes into the saved state; the user is read again from the
 * application on restore.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePresenter implements ProfileContract.Presenter {

    private ProfileContract.View mView;
    private Context mContext;

    private User mUser;
    /**
     * Whether the screen shows its own toolbar; saved under is_toolbar and read by the view
     * through isToolbar.
     */
    private boolean mIsToolbar;

    public ProfilePresenter(@NonNull ProfileContract.View view, @Nullable Context context) {

        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(boolean isToolbar) {

        // No new User is made: mUser refers to the application's object until getMe replaces it.
        mUser = MyApplication.getInstance().getUser_2();
        mIsToolbar = isToolbar;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putBoolean("is_toolbar", mIsToolbar);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            mUser = MyApplication.getInstance().getUser_2();
            // A bundle without the key gives false.
            mIsToolbar = savedInstanceState.getBoolean("is_toolbar", false);
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        mView.setViews(mUser);
    }

    @Override
    public boolean isToolbar() {
        return mIsToolbar;
    }

    @Override
    public void getMe() {

        // On success the server's user replaces mUser, is stored with setUser and redrawn; a
        // non-zero errorCode shows errorMsg instead.
        NetWorkHelper.getInstance().getMe(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject jsonObject1 = new JSONObject(response.body().string());
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                    int errorCode = jsonObject2.getInt("errorCode");
                    if (errorCode != 0) {
                        String message = jsonObject2.getString("errorMsg");
                        mView.showErrorMessage(errorCode, message);
                    } else {
                        JsonParser parser = new JsonParser();
                        JsonObject data = parser.parse(jsonObject1.getString("data")).getAsJsonObject();

                        if (data.has("access_token")) {
                            JsonElement accessToken = data.get("access_token");
                            String token = accessToken.getAsString();
                            MyApplication.getInstance().setAccessToken(token);
                        }

                        // The user sits under data.user; Gson maps it onto a new User, so mUser
                        // stops referring to the previous object.
                        JsonObject userJson = data.get("user").getAsJsonObject();
                        Gson gson = new Gson();
                        mUser = gson.fromJson(userJson.toString(), User.class);
                        MyApplication.getInstance().setUser(mUser);

                        mView.updateViews(mUser);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Hides the progress dialog on every reply, parsed or not.
                    mView.hideProgressDialog();
                }
            }

            // A transport failure makes no view call at all.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    @Override
    public void clickSetting() {
        mView.gotoSettingPage();
    }

    @Override
    public void clickProfile() {
        mView.gotoProfileAboutPage();
    }

    @Override
    public void clickFollowing() {
        // Each page gets a localized title and the current user's id; these three clicks rely on
        // the context given at construction.
        mView.gotoFollowingPage(mContext.getString(R.string.profile_following), "", mUser.id);
    }

    @Override
    public void clickRequests() {
        mView.gotoRequestsPage(mContext.getString(R.string.profile_requests), true, false, "", mUser.id);
    }

    @Override
    public void clickHosted() {
        mView.gotoHostedPage(mContext.getString(R.string.profile_hosted), true, false, "", mUser.id);
    }

    @Override
    public void updateUser(User user) {
        // mUser came straight from the application in initData or restoreInstanceState, so this
        // merge is visible outside the screen before the redraw.
        mUser.update(user);
        mView.updateViews(mUser);
    }
}
