/*
 * Drives a group-member list screen: it holds a group id, a member list and a type value, passes
 * them to a view, and turns row taps into a delete prompt, an add request or a move to that
 * member's parent page. Call initData or restoreInstanceState before setViews, because both fill
 * the fields the view reads. Add and remove requests go through NetWorkHelper. On success the
 * reply's group is posted on the default EventBus as an update event and any new access token is
 * stored. Failures reach the view as error messages.
 */
package com.dalterel.babydating.app.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListPresenter implements GroupMemberListContract.Presenter {
    private GroupMemberListContract.View mView;

    //From bundle
    private int mGroupId;
    /**
     * Row positions passed to removeMember(int), addMember and clickParent index into this list,
     * so they must be in range or get throws.
     */
    private List<User> mMembers;
    /**
     * Passed to the view unchanged; this class never branches on it.
     */
    private int mType;

    private Context mContext;

    /**
     * A non-null view gets a back-reference to this presenter; a null context leaves mContext
     * unset.
     */
    public GroupMemberListPresenter(@NonNull GroupMemberListContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(int groupId, List<User> members, int type) {
        mGroupId = groupId;
        mMembers = members;
        mType = type;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putInt("group_id", mGroupId);
        // The cast needs the list to be an ArrayList, and these keys must match the ones read in
        // restoreInstanceState.
        outState.putParcelableArrayList("members", (ArrayList) mMembers);
        outState.putInt("type", mType);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on a first launch, keeps the values set by initData.
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getInt("group_id");
            mMembers = savedInstanceState.getParcelableArrayList("members");
            mType = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        mView.setViews(mMembers, mType);
    }

    /**
     * Only asks the view to confirm; the request is sent by removeMember(User) once the dialog
     * passes the member back.
     */
    @Override
    public void removeMember(int position) {
        User member = mMembers.get(position);
        mView.popUpDeleteDialog(member);
    }

    @Override
    public void removeMember(User member) {
        mView.showProgressDialog();
        NetWorkHelper.getInstance().removeMemberGroup(mGroupId, member.id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply has a status object whose errorCode is 0 on success, or non-zero
                    // with an errorMsg, plus a data field holding JSON text.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        // The data field is itself a JSON string, so it is read as a string and
                        // parsed again into a Gson tree.
                        JsonObject dataObject = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // A reply may carry a fresh access token, which replaces the stored one
                        // before the group is read.
                        if (dataObject.has("access_token")) {
                            String accessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        mView.hideProgressDialog();
                        Group group = gson.fromJson(dataObject.get("group").getAsJsonObject(), Group.class);
                        // The member list held here is not edited; the updated group goes out only
                        // through this event.
                        EventBus.getDefault().post(new GroupEvent(group, Constants.ACTION_UPDATE));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the finally block still clears the
                    // progress dialog.
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Handles the reply the same way as removeMember(User), but takes the user from the list by
     * row position.
     */
    @Override
    public void addMember(int position) {
        User member = mMembers.get(position);
        mView.showProgressDialog();
        NetWorkHelper.getInstance().addMemberGroup(mGroupId, member.id, new Callback() {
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
                        mView.hideProgressDialog();
                        Group group = gson.fromJson(dataObject.get("group").getAsJsonObject(), Group.class);
                        EventBus.getDefault().post(new GroupEvent(group, Constants.ACTION_UPDATE));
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
    public void clickParent(int position) {
        User parent = mMembers.get(position);
        mView.gotoParentPage(parent);
    }
}
