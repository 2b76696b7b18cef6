/*
 * Loads the user's chat groups from the server, keeps them in one list that the view displays, and
 * turns view events into navigation calls. initData, reached through restoreInstanceState, sets
 * the state. After that, getChats reloads page one, keeps only joined groups and swaps them into
 * the list on the main thread. loadMoreChats appends later pages, while the mIsLoading and mIsStop
 * flags block overlapping or exhausted requests. Both requests store a new access token when the
 * response carries one. Deletes edit the same list and ask the view to redraw.
 */
package com.dalterel.babydating.app.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.Debug;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatsPresenter implements MessageChatsContract.Presenter {

    private MessageChatsContract.View mView;
    private List<Group> mGroups;
    private int mUserId;

    /**
     * This is the last page requested. getChats resets it to 1 and loadMoreChats pre-increments
     * it, so the first load-more after a refresh asks for page 2.
     */
    private int mPage;
    /**
     * True while a request is outstanding. It starts true in initData, so loadMoreChats stays
     * blocked until the first getChats response clears it.
     */
    private boolean mIsLoading;
    /**
     * Set once a page comes back empty or with an error code. It stops further load-more requests
     * until getChats clears it again.
     */
    private boolean mIsStop;

    private Context mContext;

    public MessageChatsPresenter(@NonNull MessageChatsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            // The presenter registers itself with the view so the view's callbacks reach it.
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    public void initData(int userId) {
        // A new empty list is created, so this must run before setViews hands the list to the
        // view.
        mGroups = new ArrayList<>();
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the user id is saved. The list and paging state are rebuilt by the next getChats.
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int userId = savedInstanceState.getInt("user_id");
            // Restoring goes through initData, so it also starts a fresh empty list at page 1.
            initData(userId);
        }
    }

    @Override
    public void setViews() {
        mView.setViews(mGroups);
    }

    @Override
    public void getChats() {
        // This runs on the caller's thread. The matching stop calls come later from OkHttp's
        // callback thread.
        mView.startRefreshingSwipeRefreshLayout();

        mIsStop = false;

        // mPage = 1 both resets the counter and passes 1 as the page, since an assignment
        // expression yields the assigned value.
        NetWorkHelper.getInstance().getChats(mUserId, mPage = 1, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mView.stopRefreshingSwipeRefreshLayout();
                // A network failure leaves the current list as it was.
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // OkHttp's string() reads and consumes the body, so it is read once here and
                    // parsed from that text.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject jsonStatus = json.getJSONObject("status");
                    int errorCode = jsonStatus.getInt("errorCode");
                    // Any non-zero errorCode is shown to the user with the server's message, and
                    // the list is kept.
                    if (errorCode != 0) {
                        String errorMessage = jsonStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();

                        JsonParser parser = new JsonParser();
                        // The data field is read as text and parsed again with Gson, so that each
                        // group maps to a Group object.
                        JsonObject jsonObject = parser.parse(json.getString("data")).getAsJsonObject();

                        // update access token
                        if (jsonObject.has("access_token")) {
                            String newAccessToken = jsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(newAccessToken);
                        }

                        JsonArray jsonArrayGroups = jsonObject.get("groups").getAsJsonArray();
                        List<Group> groups = new ArrayList<>();
                        // Only joined groups are kept. For example, three groups with isJoined
                        // values 1, 0 and 1 yield two rows.
                        for (int i = 0, size = jsonArrayGroups.size(); i < size; i++) {
                            JsonObject jsonObjectGroup = jsonArrayGroups.get(i).getAsJsonObject();
                            Group group = gson.fromJson(jsonObjectGroup, Group.class);
                            // keep only groups the user has joined
                            if (group.isJoined == 1) {
                                groups.add(group);
                            }
                        }

                        // The list is cleared and refilled in place rather than reassigned,
                        // because the adapter holds this same instance. It changes on the main
                        // thread, so that no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mGroups.clear();
                            mGroups.addAll(groups);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the list stays as it was.
                    e.printStackTrace();
                } finally {
                    // This runs after every outcome of the try, so the spinner stops and load-more
                    // is unblocked even on error codes or JSON errors.
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }

        });
    }

    @Deprecated
    @Override
    public void loadMoreChats() {
        // Calls return at once while a request is running or after the last page has been reached.
        if (mIsStop || mIsLoading) {
            return;
        }
        // The flag is set before the request starts, so a second scroll event during the call is
        // ignored.
        mIsLoading = true;

        // ++mPage advances the counter before the call, so each call asks for the next page.
        NetWorkHelper.getInstance().getChats(mUserId, ++mPage, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                mIsLoading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject jsonStatus = json.getJSONObject("status");
                    int errorCode = jsonStatus.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMessage = jsonStatus.getString("errorMsg");
                        // An error code ends paging; it is only logged, not shown to the user.
                        mIsStop = true;
                        Debug.log("Message listing", errorMessage);
                    } else {
                        Gson gson = new Gson();

                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(json.getString("data")).getAsJsonObject();

                        // update access token
                        if (jsonObject.has("access_token")) {
                            String newAccessToken = jsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(newAccessToken);
                        }

                        JsonArray jsonArrayGroups = jsonObject.get("groups").getAsJsonArray();
                        // Unlike getChats, groups from later pages are appended without the
                        // isJoined filter.
                        if (jsonArrayGroups.size() > 0) {
                            List<Group> groups = new ArrayList<>();
                            for (int i = 0, size = jsonArrayGroups.size(); i < size; i++) {
                                JsonObject jsonObjectGroup = jsonArrayGroups.get(i).getAsJsonObject();
                                Group group = gson.fromJson(jsonObjectGroup, Group.class);
                                groups.add(group);
                            }
                            mGroups.addAll(groups);
                        }
                        // An empty page marks the end. For example, if page 3 returns no groups,
                        // mIsStop becomes true and later calls return at once.
                        mIsStop = jsonArrayGroups.size() == 0;
                        mView.notifyRecyclerViewAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }

        });
    }

    @Override
    public void add() {
        mView.popUpSelectChatDialog();
    }

    @Override
    public void delete(int position) {
        // This removes by index in the presenter's list, with no header offset, and the view then
        // redraws with the same list object.
        mGroups.remove(position);
        mView.updateViews(mGroups);
    }

    @Override
    public void delete(Group group) {
        // This removes the first element that Group.equals matches. If none matches, the list
        // stays unchanged but the view still redraws.
        mGroups.remove(group);
        mView.updateViews(mGroups);
    }

    @Override
    public void clickChat(int position) {
        // The position must already have the header offset removed. A value outside the list
        // throws IndexOutOfBoundsException.
        Group group = mGroups.get(position);
        mView.gotoChatPage(group);
    }

    @Override
    public void clickOneToOne() {
        mView.gotoSearchFollowingParentPage();
    }

    @Override
    public void clickGroupChat() {
        mView.gotoCreateGroupPage();
    }

}
