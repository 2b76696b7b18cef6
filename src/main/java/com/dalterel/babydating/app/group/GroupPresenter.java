/*
 * Runs a single group's detail screen: it loads the group by id, works out what the current user
 * may do with it, and carries out share, join, quit, delete, edit and email-verify actions. Only
 * the share flag and the group id are kept in saved state. The Group object comes from getGroup,
 * so isMine, isJoined and the share and edit paths depend on that load having finished. Each
 * network action shows a progress dialog and parses a status/data reply. A non-zero error code
 * goes to the view; on success the view is updated, a GroupEvent is posted on the default
 * EventBus, or the view is closed.
 */
package com.dalterel.babydating.app.group;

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
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPresenter implements GroupContract.Presenter {
    private GroupContract.View mView;

    //From bundle
    private boolean mIsShare;
    private int mGroupId;

    /**
     * Null until getGroup succeeds; it is not saved in the bundle, so after a restore it has to be
     * loaded again.
     */
    private Group mGroup;

    private Context mContext;

    /**
     * A non-null view is linked back to this presenter; mContext stays null if none is given, and
     * shareOutApp reads it.
     */
    public GroupPresenter(@NonNull GroupContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Used for a fresh screen; restoreInstanceState sets the same two fields from a bundle
     * instead.
     */
    public void initData(boolean isShare, int groupId) {
        mIsShare = isShare;
        mGroupId = groupId;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putBoolean("is_share", mIsShare);
        outState.putInt("group_id", mGroupId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsShare = savedInstanceState.getBoolean("is_share");
            mGroupId = savedInstanceState.getInt("group_id");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        // The group may still be null here if getGroup has not returned yet, and the share dialog
        // opens only when the share flag was set.
        mView.setViews(mGroup);
        if (mIsShare) {
            mView.popUpShareDialog();
        }
    }

    @Override
    public boolean isMine() {
        // Compares the group owner's id with the logged-in user's id; returns false before the
        // group is loaded.
        return mGroup != null && mGroup.userId == MyApplication.getInstance().getUser_2().id;
    }

    @Override
    public boolean isJoined() {
        // Membership counts only when the field is exactly 1; any other value, or no loaded group,
        // gives false.
        return mGroup != null && mGroup.isJoined == 1;
    }

    @Override
    public void getGroup() {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().getGroup(mGroupId, new Callback() {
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
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        // With the blocked-group error code, the action given along with the
                        // message closes the screen; other codes leave it open.
                        mView.showErrorMessage(errorCode, errorMsg, () -> {
                            if (errorCode == Constants.ERROR_CODE_GROUP_BLOCKED) {
                                mView.destroy();
                            }
                        });
                    } else {
                        Gson gson = new Gson();
                        // The data field holds JSON text, so it is fetched as a string and parsed
                        // a second time.
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // A token in the reply replaces the stored access token.
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonArray groupsArray = dataObject.get("groups").getAsJsonArray();
                        // Only the first entry of the groups array is used; an empty array closes
                        // the screen instead of drawing it.
                        if (groupsArray.size() > 0) {
                            mGroup = gson.fromJson(groupsArray.get(0).getAsJsonObject(), Group.class);

                            mGroup.putHostAtTop();

                            mView.updateViews(mGroup);
                        } else {
                            mView.destroy();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other requests, a malformed reply here is shown to the user as a
                    // network error.
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Only opens the chooser; shareInApp passes just the id on, while shareOutApp needs the loaded
     * group and a context.
     */
    @Override
    public void share() {
        mView.popUpSelectShareDialog();
    }

    @Override
    public void shareInApp() {
        mView.gotoSharePage(mGroupId);
    }

    @Override
    public void shareOutApp() {
        // The link is the NetWorkHelper host followed by groups/ and the id, so for id 42 it ends
        // in groups/42. It is stored on mGroup and, with the name, fills the share_group_text
        // format string.
        mGroup.url = NetWorkHelper.getInstance().getHost() + "groups/" + mGroup.id;
        String shareText = String.format(mContext.getString(R.string.share_group_text), mGroup.name, mGroup.url);
        mView.share(shareText);
    }

    @Override
    public void exit() {
        mView.showProgressDialog();
        // On success the current group is posted with a delete action, and then the view is
        // closed.
        NetWorkHelper.getInstance().quitGroup(mGroupId, new Callback() {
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
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        EventBus.getDefault().post(new GroupEvent(mGroup, Constants.ACTION_DELETE));
                        mView.destroy();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Handles the reply the same way as exit, but the server call deletes the group rather than
     * leaving it; success posts the same delete event.
     */
    @Override
    public void delete() {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().deleteGroup(mGroupId, new Callback() {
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
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        EventBus.getDefault().post(new GroupEvent(mGroup, Constants.ACTION_DELETE));
                        mView.destroy();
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
    public void edit() {
        mView.gotoEditGroupPage(mGroup);
    }

    @Override
    public void update(Group group) {
        // Merges the edited values into the held group, then redraws the view from the group that
        // was passed in.
        mGroup.update(group);
        mView.updateViews(group);
    }

    @Override
    public void join() {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().joinGroup(mGroupId, new Callback() {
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
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        // mGroup is not changed here; the joined group is sent out only as an
                        // update event.
                        Group group = gson.fromJson(dataObject.get("group").getAsJsonObject(), Group.class);
                        EventBus.getDefault().post(new GroupEvent(group, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the finally block clears the dialog.
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }

    @Override
    public void resendVerifyEmail() {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().resendVerifyEmail(new Callback() {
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
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        // On success the view shows the check-email dialog with the logged-in
                        // user's address.
                        mView.popUpCheckEmailDialog(MyApplication.getInstance().getUser_2().email);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }
}
