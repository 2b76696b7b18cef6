/*
 * Holds the group list for the list screen and fills it from the network page by page. getGroups
 * restarts at page 1 and refills the list, while loadMoreGroups requests the next page and appends
 * it. Both parse a JSON reply whose status.errorCode is 0 on success, store any returned access
 * token, and change the list on the main thread before telling the view to refresh. Each getGroups
 * bumps mRefreshCount, so a page request started before it drops its result. mIsLoading and
 * mIsStop gate paging, and the list handed to the view in setViews is afterwards edited in place.
 */
package com.dalterel.babydating.app.group;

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
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListPresenter implements GroupListContract.Presenter {

    //MVP
    private GroupListContract.View mView;
    private Context mContext;

    //Variable
    private String mTitle, mKeyword;
    private int mUserId;
    private List<Group> mGroups;
    /**
     * True while a request is in flight, and loadMoreGroups does nothing while it is set; initData
     * and restoreInstanceState start it as true, so paging stays off until the first getGroups
     * reply clears it.
     */
    private boolean mIsLoading;
    /**
     * Set when a page comes back with no groups; it blocks loadMoreGroups until getGroups resets
     * it.
     */
    private boolean mIsStop;
    /**
     * Last page number requested; getGroups resets it to 1, loadMoreGroups raises it before
     * requesting and lowers it again on failure.
     */
    private int mPage;
    /**
     * Volatile so that a value written by getGroups is seen by callbacks running on other threads;
     * each page request compares its captured copy with it.
     */
    private volatile int mRefreshCount;

    /**
     * Constructor for passing view
     * @param view MVP view
     * @param context Calling context
     */
    public GroupListPresenter(@NonNull GroupListContract.View view, @Nullable Context context) {

        if (view != null) {
            mView = view;
            // Links itself to the view through setPresenter.
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }

    }

    //Other methods
    public void initData(String title, String keyword, int userId) {
        mTitle = title;
        // Starts a fresh query: new empty list, page 1, loading set, not stopped, the same reset
        // that restoreInstanceState applies from a Bundle.
        mGroups = new ArrayList<>();
        mKeyword = keyword;
        mUserId = userId;

        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        // Only the query is saved, not the list or page, so a restore always starts from an empty
        // list.
        savedInstanceState.putString("title", mTitle);
        savedInstanceState.putString("keyword", mKeyword);
        savedInstanceState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null Bundle, as on first creation, leaves any state set by initData in place.
        if (savedInstanceState != null) {

            mTitle = savedInstanceState.getString("title");
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mGroups = new ArrayList<>();

            mPage = 1;
            mIsLoading = true;
            mIsStop = false;
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mTitle);
    }

    @Override
    public void setViews() {
        mView.setViews(mKeyword, mGroups);
    }

    @Override
    public void getGroups() {
        mView.startRefreshingSwipeRefreshLayout();
        mIsStop = false;

        mPage = 1;
        mIsLoading = true;
        // Raised before the request so that any page callback holding the old count discards its
        // result.
        mRefreshCount++;
        // Always asks for page 1, whatever mPage was.
        NetWorkHelper.getInstance().getGroups(mKeyword, mUserId, 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.stopRefreshingSwipeRefreshLayout();
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    int errorCode = jsonObjectStatus.getInt("errorCode");

                    // A nonzero errorCode shows the server message and leaves the list as it was.
                    if (errorCode != 0) {
                        String errorMsg = jsonObjectStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        // getString returns the data object as JSON text, which Gson parses again
                        // so each entry can be mapped to a Group.
                        JsonObject jsonObjectData = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        // When the reply carries an access_token, it replaces the one the
                        // application holds.
                        if (jsonObjectData.has("access_token")) {
                            String accessToken = jsonObjectData.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray jsonArray = jsonObjectData.get("groups").getAsJsonArray();
                        List<Group> groups = new ArrayList<>();

                        for (int i = 0, len = jsonArray.size(); i < len; i++) {
                            JsonObject jsonObjectGroups = jsonArray.get(i).getAsJsonObject();
                            Group newGroups = gson.fromJson(jsonObjectGroups, Group.class);
                            groups.add(newGroups);
                        }

                        // Cleared and refilled rather than replaced, so it stays the same list
                        // object that setViews handed to the view. It changes on the main thread,
                        // so that no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mGroups.clear();
                            mGroups.addAll(groups);

                            // Runs after the refill, so the adapter is told to redraw only once
                            // the list is complete.
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, an error code or a JSON failure alike; mIsLoading is
                    // cleared here, possibly before the posted refill has run.
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreGroups() {
        // Skips the request while another is in flight or after an empty page, so repeated scroll
        // events start at most one request.
        if (!mIsStop && !mIsLoading) {

            mIsLoading = true;
            // Captured to tell later whether getGroups ran while this page was loading.
            final int refreshCount = mRefreshCount;

            // The pre-increment makes the first call after a refresh request page 2.
            NetWorkHelper.getInstance().getGroups(mKeyword, mUserId, ++mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure after a refresh is dropped without touching mPage, which getGroups
                    // has already reset.
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    // Undoes the increment so the next scroll asks for the same page again.
                    mPage--;
                    mIsLoading = false;
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount) {
                        // The body of a stale response is closed unread.
                        response.close();
                        return;
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                        int errorCode = jsonObjectStatus.getInt("errorCode");

                        if (errorCode != 0) {
                            String errorMsg = jsonObjectStatus.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {

                            Gson gson = new Gson();
                            JsonObject jsonObjectData = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                            if (jsonObjectData.has("access_token")) {
                                String accessToken = jsonObjectData.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonArray jsonArray = jsonObjectData.get("groups").getAsJsonArray();
                            List<Group> groups = new ArrayList<>();

                            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                                JsonObject jsonObjectGroups = jsonArray.get(i).getAsJsonObject();
                                Group newGroups = gson.fromJson(jsonObjectGroups, Group.class);
                                groups.add(newGroups);
                            }

                            // An empty page ends paging: if page 3 has no groups, page 4 is not
                            // asked for until a refresh.
                            mIsStop = (jsonArray.size() == 0);

                            // The page is appended on the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again because a refresh can run between the response and
                                // this posted task.
                                if (refreshCount != mRefreshCount) {
                                    return;
                                }
                                mGroups.addAll(groups);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // A stale response returns before this try, so it leaves the spinner and
                        // mIsLoading to the refresh that replaced it.
                        mView.stopRefreshingSwipeRefreshLayout();
                        mIsLoading = false;
                    }
                }
            });
        }
    }

    @Override
    public void clickGroup(int position) {
        // The position comes from the adapter, which shows this same list.
        mView.gotoGroupPage(mGroups.get(position));
    }

    @Override
    public void addGroup(Group group) {
        // Appended at the end; the view redraws the whole list.
        mGroups.add(group);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void deleteGroup(Group group) {
        // Matched with Group.equals; a group not in the list changes nothing, but the view is
        // still notified.
        int position = mGroups.indexOf(group);
        if (position >= 0) {
            mGroups.remove(position);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateGroup(Group group) {
        int position = mGroups.indexOf(group);
        if (position >= 0) {
            // Changes the stored object in place through Group.update rather than swapping it, so
            // the list keeps the same element.
            mGroups.get(position).update(group);
        }
        mView.notifyRecyclerViewAdapter();
    }
}
