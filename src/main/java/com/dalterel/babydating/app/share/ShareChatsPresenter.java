/*
 * Loads the user's chat groups page by page over the network, filters them by a keyword on the
 * device, and tracks which group ids are selected. getChats restarts at page 1 and replaces the
 * contents of the shared group list, while loadMoreChats appends the next page. A refresh counter
 * drops page results that belong to an older refresh. OkHttp callbacks parse on a background
 * thread, but the list itself is changed on the main thread before the view is told to redraw.
 * initData or restoreInstanceState must run before the other calls, because they create the lists.
 */
package com.dalterel.babydating.app.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareChatsPresenter implements ShareChatsContract.Presenter {

    /**
     * True while a page request is out; loadMoreChats returns at once while it is set.
     */
    private boolean mIsLoading;
    /**
     * Set when a later page comes back empty, which ends paging until the next getChats.
     */
    private boolean mIsStop;
    /**
     * Raised by each getChats. A page request remembers the value it started with and ignores its
     * result if the count has moved on.
     */
    private int mRefreshCount;

    private int mUserId;
    private int mPage;
    // The chats route takes no keyword, so the chats are filtered here by name.
    private String mKeyword = "";
    private List<Group> mGroups;
    /**
     * Ids of the selected groups. They are kept across refreshes and filters, because only
     * initData and restoreInstanceState replace the list.
     */
    private List<Integer> mSelects;

    private ShareChatsContract.View mView;
    private Context mContext;

    public ShareChatsPresenter(@NonNull ShareChatsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) mContext = context;
    }

    public void initData(int userId) {
        mGroups = new ArrayList<>();
        mSelects = new ArrayList<>();
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the user id is saved; restoreInstanceState starts the lists empty at page 1, and
        // they are fetched again.
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("user_id");
            mGroups = new ArrayList<>();
            mSelects = new ArrayList<>();
            mPage = 1;
            mIsLoading = true;
            mIsStop = false;
        }
    }

    @Override
    public void setViews() {
        mView.setViews(mGroups, mSelects);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void getChats() {
        mView.showProgressDialog();
        mIsStop = false;
        mRefreshCount++;
        // mPage is reset to 1 inside the call, so the next loadMoreChats asks for page 2.
        NetWorkHelper.getInstance().getChats(mUserId, mPage = 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject statusJson = root.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMessage = statusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        String dataString = root.getString("data");
                        JsonElement jsonElement = new JsonParser().parse(dataString);
                        JsonObject dataObject = jsonElement.getAsJsonObject();
                        // When the reply carries a new access token, it replaces the one the app
                        // holds.
                        if (dataObject.has("access_token")) {
                            String newAccessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(newAccessToken);
                        }

                        JsonArray jsonArray = dataObject.get("groups").getAsJsonArray();
                        List<Group> groups = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject groupJson = jsonArray.get(i).getAsJsonObject();
                            Group group = gson.fromJson(groupJson, Group.class);
                            // The name match ignores case, and an empty keyword is contained in
                            // any name, so all groups pass. With keyword "fam", a group named
                            // "Family" is kept.
                            if (group.name.toLowerCase().contains(mKeyword.toLowerCase()))
                                groups.add(group);
                        }

                        // Cleared and refilled rather than replaced, so the list object held by
                        // the view stays the same. It changes on the main thread, so that no
                        // layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mGroups.clear();
                            mGroups.addAll(groups);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a JSONException too, so the dialog is hidden and loading ends.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreChats() {
        if (mIsStop || mIsLoading) return;
        mIsLoading = true;
        final int refreshCount = mRefreshCount;
        // The page is raised before the request and lowered again on failure, so a retry asks for
        // the same page.
        NetWorkHelper.getInstance().getChats(mUserId, ++mPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Results of a request started before the latest getChats are ignored.
                if (refreshCount != mRefreshCount) return;
                mView.hideProgressDialog();
                mIsLoading = false;
                mPage--;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (refreshCount != mRefreshCount) {
                    // The body is closed unread so the connection is released.
                    response.body().close();
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject statusJson = root.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    if (errorCode != 0) {

                        mPage--;
                    } else {
                        Gson gson = new Gson();
                        String dataString = root.getString("data");
                        JsonElement jsonElement = new JsonParser().parse(dataString);
                        JsonObject dataObject = jsonElement.getAsJsonObject();
                        if (dataObject.has("access_token")) {
                            String newAccessToken = dataObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(newAccessToken);
                        }

                        JsonArray jsonArray = dataObject.get("groups").getAsJsonArray();
                        List<Group> groups = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject groupJson = jsonArray.get(i).getAsJsonObject();
                            Group group = gson.fromJson(groupJson, Group.class);
                            if (group.name.toLowerCase().contains(mKeyword.toLowerCase()))
                                groups.add(group);
                        }

                        // An empty page means there is nothing more to load
                        mIsStop = jsonArray.size() == 0;

                        // New rows are appended after the existing ones, on the main thread. Ids
                        // repeated across pages are not filtered.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Checked again because a getChats may have run between the background
                            // callback and this main-thread task.
                            if (refreshCount != mRefreshCount)
                                return;
                            mGroups.addAll(groups);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                    // A stale response returns before the try, so its flag is left for the newer
                    // getChats response to clear.
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void clickChat(int position) {
        Group group = mGroups.get(position);
        if (mSelects.contains(group.id)) {
            // The id is cast to Integer so it is removed by value; remove(int) would drop the
            // element at that index instead. For id 7, a first click adds 7 and a second click
            // removes it.
            mSelects.remove((Integer) group.id);
        } else {
            mSelects.add(group.id);
        }
        mView.notifyRecyclerViewAdapter();
        // The parent receives the whole current selection after every toggle.
        mView.updateGroupIds(mSelects);
    }

    @Override
    public void filter(String keyword) {
        // Filtering happens on the device, so a new keyword reloads from page 1 and rebuilds the
        // list from matching groups.
        mKeyword = keyword;
        getChats();
    }

}
