/*
 * Shows another user's profile page. It keeps the profile's user id, loads that user over the
 * network into mUser, and turns clicks into view navigation or follow and unfollow requests.
 * setViews, report, update, clickChat, clickFollow and clickUnfollow all read mUser, which is
 * assigned only when beginLoad gets a non-empty users array. Follow and unfollow flip isFollowed
 * at once, flip it back on a network or server error, and on success post a UserEvent on the
 * default EventBus. The id survives recreation through the "user_id" bundle key.
 */
package com.dalterel.babydating.app.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentPresenter implements ParentContract.Presenter {

    private ParentContract.View mView;
    private Context mContext;
    /**
     * Loaded profile. It stays null until a beginLoad response carries at least one user.
     */
    private User mUser;
    /**
     * Id of the profile being shown. It is set by initData or restored from the bundle, and every
     * request and navigation call uses it.
     */
    private int mUserId;

    /**
     * Registers itself with the view through setPresenter so the view can call back. A null view
     * or context leaves that field unset.
     */
    public ParentPresenter(@NonNull ParentContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    public void initData(int userId) {
        this.mUserId = userId;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The key must match the one read in restoreInstanceState.
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If the key is absent, getInt returns 0.
            mUserId = savedInstanceState.getInt("user_id");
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
    public void report() {
        // Uses the id of the loaded mUser rather than mUserId.
        mView.gotoReportPage(mUser.id);
    }

    @Override
    public void update(User user) {
        // Applies the incoming user to the loaded mUser through User.update, then redraws from
        // mUser.
        mUser.update(user);
        mView.updateViews(mUser);
    }

    @Override
    public void beginLoad() {
        // The progress dialog is shown before the request. Both callbacks hide it again: onFailure
        // directly and onResponse in its finally block.
        mView.showProgressDialog();
        NetWorkHelper.getInstance().getUser(mUserId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // body().string() reads the whole body at once. A body that is not JSON lands
                    // in the JSONException branch below.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    // A non-zero status.errorCode is a server-side error and is shown with its own
                    // errorMsg. Only 0 goes on to parse "data".
                    if (errorCode != 0) {
                        String errorMessage = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        // org.json returns the nested "data" object as its JSON text, which is
                        // then parsed again as a Gson tree for the Gson conversion.
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        // When the response carries an access token, it replaces the one stored in
                        // MyApplication.
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray userArray = dataObject.get("users").getAsJsonArray();
                        // Only the first user in the array is used. An empty array closes the page
                        // through destroy instead of showing a blank profile.
                        if (userArray.size() > 0) {
                            mUser = gson.fromJson(userArray.get(0), User.class);
                            mView.updateViews(mUser);
                        } else {
                            mView.destroy();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is logged and shown with the fixed code 9999. The finally
                    // block still hides the progress dialog.
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickFollowing() {
        // Passes a localized title, an empty string and the profile id. clickRequests and
        // clickHosted pass the same values plus two flags.
        mView.gotoFollowingPage(mContext.getString(R.string.profile_following), "", mUserId);
    }

    @Override
    public void clickRequests() {
        mView.gotoRequestsPage(mContext.getString(R.string.profile_requests), true, false, "", mUserId);
    }

    @Override
    public void clickHosted() {
        mView.gotoHostedPage(mContext.getString(R.string.profile_hosted), true, false, "", mUserId);
    }

    @Override
    public void clickFollow() {
        // Update UI
        mUser.isFollowed = 1 - mUser.isFollowed;
        // The UI changes before the server answers. 1 - isFollowed flips 0 to 1 and 1 to 0, so the
        // value is expected to be 0 or 1.
        mView.updateViews(mUser);

        // Update DB
        NetWorkHelper.getInstance().followUser(mUserId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure flips isFollowed back, so the UI returns to its state before the
                // click.
                mUser.isFollowed = 1 - mUser.isFollowed;
                mView.updateViews(mUser);
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        // A server error undoes the toggle in the same way before the message is
                        // shown.
                        mUser.isFollowed = 1 - mUser.isFollowed;
                        mView.updateViews(mUser);
                        String errorMessage = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        // The updated user from the response is broadcast with ACTION_UPDATE for
                        // any subscribers. mUser itself keeps the locally toggled value.
                        User user = gson.fromJson(dataObject.get("user").getAsJsonObject(), User.class);
                        EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged. mUser keeps the toggled value and no
                    // message is shown.
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickUnfollow() {
        // Update UI
        mUser.isFollowed = 1 - mUser.isFollowed;
        mView.updateViews(mUser);

        // Update DB
        NetWorkHelper.getInstance().unfollowUser(mUserId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mUser.isFollowed = 1 - mUser.isFollowed;
                mView.updateViews(mUser);
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        // A server error flips isFollowed back before the message is shown.
                        mUser.isFollowed = 1 - mUser.isFollowed;
                        mView.updateViews(mUser);
                        String errorMessage = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // As in clickFollow, the returned user is broadcast rather than stored in
                        // mUser.
                        User user = gson.fromJson(dataObject.get("user").getAsJsonObject(), User.class);
                        EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickChat() {
        // The whole loaded user is passed to the chat page, not just its id.
        mView.gotoChatPage(mUser);
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }
}
