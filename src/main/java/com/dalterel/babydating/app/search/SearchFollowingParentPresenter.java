/*
 * Loads, pages, filters and selects the users that a given user follows, for the search page's
 * view. getParents fetches page 1 for the current keyword and replaces the list. loadMoreParents
 * appends later pages as scrolling asks for them, and uses mRefreshCount to drop pages that arrive
 * after a newer getParents. Both read the same status/data response, copy any returned access
 * token to the application, and change mParents only on the main thread before telling the view to
 * redraw. clickParent keeps at most one selected user, and clickConfirm hands that user to the
 * view to open a chat.
 */
package com.dalterel.babydating.app.search;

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
import com.dalterel.babydating.models.User;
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

public class SearchFollowingParentPresenter implements SearchFollowingParentContract.Presenter {

    /**
     * Number of the last page requested: 1 after a refresh, raised before each load-more request
     * and lowered again when that request fails.
     */
    private int mPage;
    /**
     * mIsLoading blocks loadMoreParents while a request is outstanding; mIsStop blocks it after a
     * page came back empty, until the next getParents.
     */
    private boolean mIsLoading, mIsStop;
    /**
     * Counts getParents calls. A load-more captures the count when it starts and discards its
     * result if the count has changed: page 2 started at count 3 is dropped once a new search has
     * made it 4.
     */
    private int mRefreshCount;
    private int mUserId;
    /**
     * Sent with every request; filter sets it, and clearing the search sets it to the empty
     * string.
     */
    private String mKeyword;
    /**
     * Handed to the view in setViews and updateViews; the callbacks clear and refill this same
     * object rather than assigning a new one, and do so only on the main thread.
     */
    private List<User> mParents;
    /**
     * Holds zero users or one user; see clickParent.
     */
    private List<User> mSelectedParents;
    private SearchFollowingParentContract.View mView;
    @SuppressWarnings("FieldCanBeLocal")
    private Context mContext;

    public SearchFollowingParentPresenter(@NonNull SearchFollowingParentContract.View view,
                                          @Nullable Context context) {
        // setPresenter gives the view its reference to this presenter; a null view or context
        // leaves that field unset.
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Starts a fresh search for userId with empty lists and keyword at page 1, and with mIsLoading
     * true so that loadMoreParents waits for the first getParents to finish.
     */
    public void initData(int userId) {
        mSelectedParents = new ArrayList<>();
        mParents = new ArrayList<>();
        mKeyword = "";
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        mView.setViews(mSelectedParents, mParents);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the keyword and user id are saved; the lists and paging state are rebuilt and
        // fetched again after a restore.
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");

            // New list objects are made here, which is why the fragment restores before setViews
            // binds them.
            mSelectedParents = new ArrayList<>();
            mParents = new ArrayList<>();
            mPage = 1;
            // mIsLoading starts true, so loadMoreParents does nothing until the first getParents
            // call ends.
            mIsLoading = true;
            mIsStop = false;
        }
    }

    @Override
    public void filter(String keyword) {
        // The keyword is stored first so that this fetch and every later load-more use it.
        mKeyword = keyword;
        getParents();
    }

    @Override
    public void getParents() {
        mView.showProgressDialog();
        // A refresh always restarts from page 1 and re-enables paging; it does not check
        // mIsLoading, so it can start while a load-more is still outstanding.
        mIsStop = false;
        mPage = 1;
        // Raising the count makes any load-more still in flight discard its result when it
        // returns.
        mRefreshCount++;
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, mPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                // Clearing mIsLoading lets scrolling try again through loadMoreParents; the
                // current list is left unchanged.
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on a background thread. The list change and
                // notifyRecyclerViewAdapter are posted to the UI thread together.
                try {
                    JSONObject responseBody = new JSONObject(response.body().string());
                    JSONObject jsonObjectStatus = responseBody.getJSONObject("status");
                    int errorCode = jsonObjectStatus.getInt("errorCode");

                    // errorCode 0 means success; any other code is shown with the server's
                    // errorMsg, and the list is left unchanged.
                    if (errorCode != 0) {
                        String errorMessage = jsonObjectStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        // data is read as a string and parsed again with Gson, so that each entry
                        // of followings can be mapped straight to a User.
                        JsonElement jsonElement = new JsonParser().parse(responseBody.getString("data"));
                        JsonObject result = jsonElement.getAsJsonObject();
                        //This part is for refresh the new access token
                        if (result.has("access_token")) {
                            String access_token = result.get("access_token").getAsString();
                            // A token in the response replaces the access token the application
                            // holds.
                            MyApplication.getInstance().setAccessToken(access_token);
                        }
                        // If followings is missing, this throws something other than
                        // JSONException; that is not caught here, but the finally block still
                        // runs.
                        JsonArray contacts = result.get("followings").getAsJsonArray();

                        List<User> newParents = new ArrayList<>();
                        for (int i = 0, size = contacts.size(); i < size; i++) {
                            newParents.add(gson.fromJson(contacts.get(i).getAsJsonObject(), User.class));
                        }

                        // update data, on the main thread
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Replacing rather than appending is what makes this a refresh: page 1
                            // becomes the whole list.
                            mParents.clear();
                            mParents.addAll(newParents);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, error codes and parse failures alike, on the callback
                    // thread and before the posted list update.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreParents() {
        // Only one load-more runs at a time, and none runs after an empty page or while mIsLoading
        // is still set from a restore.
        if (!mIsStop && !mIsLoading) {
            mIsLoading = true;
            // Snapshot of the refresh generation that this request belongs to.
            final int refreshCount = mRefreshCount;

            // Pre-increment: from page 1 the request asks for page 2, and mPage stays 2 unless the
            // request fails.
            NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, ++mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A stale failure returns without touching mPage or mIsLoading, because the
                    // newer getParents has already reset mPage and its own callback clears
                    // mIsLoading.
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    mView.hideProgressDialog();
                    mIsLoading = false;
                    // The rollback makes the next scroll ask for the same page again: a failed
                    // page 3 leaves mPage at 2.
                    mPage--;
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount) {
                        // The unread body is closed so the connection is released.
                        response.body().close();
                        return;
                    }
                    try {
                        JSONObject responseBody = new JSONObject(response.body().string());
                        JSONObject jsonObjectStatus = responseBody.getJSONObject("status");
                        int errorCode = jsonObjectStatus.getInt("errorCode");

                        if (errorCode != 0) {
                            // Same rollback as for a network failure, so the page is requested
                            // again.
                            mPage--;
                            String errorMessage = jsonObjectStatus.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMessage);
                        } else {
                            Gson gson = new Gson();
                            JsonElement jsonElement = new JsonParser().parse(responseBody.getString("data"));
                            JsonObject result = jsonElement.getAsJsonObject();
                            //This part is for refresh the new access token
                            if (result.has("access_token")) {
                                String access_token = result.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(access_token);
                            }
                            JsonArray contacts = result.get("followings").getAsJsonArray();

                            List<User> newParents = new ArrayList<>();
                            for (int i = 0, size = contacts.size(); i < size; i++) {
                                newParents.add(gson.fromJson(contacts.get(i).getAsJsonObject(), User.class));
                            }

                            // An empty page marks the end; later scrolls stop requesting until
                            // getParents clears mIsStop.
                            mIsStop = contacts.size() == 0;

                            // update data, on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again on the main thread, because a refresh can start
                                // between the background check and this post running.
                                if (refreshCount != mRefreshCount)
                                    return;
                                // Appending keeps every page loaded so far, in order.
                                mParents.addAll(newParents);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                        mIsLoading = false;
                    }
                }
            });
        }
    }

    @Override
    public void clickParent(int position) {
        // position comes from the adapter's row click and indexes mParents directly.
        User parent = mParents.get(position);
        // Selection is single and toggling, matched through User.equals: with A selected, tapping
        // B leaves only B, and tapping B again leaves none.
        if (mSelectedParents.contains(parent)) {
            mSelectedParents.remove(parent);
        } else {
            mSelectedParents.clear();
            mSelectedParents.add(parent);
        }

        // The view rebinds with both lists so the rows reflect the new selection.
        mView.updateViews(mSelectedParents, mParents);
    }

    @Override
    public void clickConfirm() {
        // With nothing selected, confirm does nothing; otherwise the single selected user is the
        // first element.
        if (!mSelectedParents.isEmpty()) {
            // open the chat with the selected parent
            mView.gotoChatPage(mSelectedParents.get(0));
        }
    }
}
