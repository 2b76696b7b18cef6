/*
 * Loads the followings list from the server page by page, filters it by keyword and tracks which
 * entries the user has picked. initData or restoreInstanceState creates the two lists and the
 * paging state, and setViews gives those same list instances to the view; the network callbacks
 * later refill them in place on the main thread. getParents reloads page 1 and bumps
 * mRefreshCount, while loadMoreParents fetches the next page and drops its result if a reload
 * began since it started. mIsLoading and mIsStop gate load-more so that only one request runs at a
 * time and none run after an empty page. clickParent toggles a selection and reports the whole
 * selected list to the view.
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

public class ShareFollowingPresenter implements ShareFollowingContract.Presenter {

    /**
     * Set only when the constructor gets a non-null view.
     */
    private ShareFollowingContract.View mView;

    /**
     * Search text sent with every followings request; filter replaces it.
     */
    private String mKeyword;
    private int mUserId;
    /**
     * Last page number requested. getParents resets it to 1, loadMoreParents raises it, and a
     * failed load-more steps it back.
     */
    private int mPage;
    /**
     * List shown by the view. After init it stays the same instance, so its contents change but
     * the reference does not.
     */
    private List<User> mParents;
    /**
     * Users picked by clickParent. It is kept across filter and reload because getParents never
     * clears it.
     */
    private List<User> mSelectedParents;
    private boolean mIsLoading;
    /**
     * Set when a load-more page comes back empty. It stops further load-more until getParents
     * clears it.
     */
    private boolean mIsStop;
    /**
     * Reload counter. For example, a load-more starts with count 3, the user filters (count 4),
     * and the old page 2 reply arrives; 3 != 4, so it is discarded.
     */
    private int mRefreshCount;

    private Context mContext;

    /**
     * Registers itself with the view so the view can call back. A null argument leaves that field
     * null.
     */
    public ShareFollowingPresenter(@NonNull ShareFollowingContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Either this or restoreInstanceState with a non-null bundle must run before setViews or
     * getParents, or the lists are still null. mIsLoading starts true, so loadMoreParents does
     * nothing until the first getParents call ends.
     */
    public void initData(String keyword, int userId) {
        mParents = new ArrayList<>();
        mSelectedParents = new ArrayList<>();
        mKeyword = keyword;
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the keyword and user id survive; restoreInstanceState rebuilds the lists empty and
        // starts again from page 1.
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on first creation, leaves every field as initData set it.
        if (savedInstanceState != null) {
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mParents = new ArrayList<>();
            mSelectedParents = new ArrayList<>();
            mPage = 1;
            mIsLoading = true;
            mIsStop = false;
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        // Needs the lists from initData or restoreInstanceState, or the view receives nulls.
        mView.setViews(mParents, mSelectedParents);
    }

    @Override
    public void filter(String keyword) {
        // Reloads from page 1 with the new keyword and keeps the current selection.
        mKeyword = keyword;
        getParents();
    }

    @Override
    public void getParents() {
        mView.showProgressDialog();
        mIsStop = false;
        // Blocks load-more until the page 1 request ends, and marks older load-more responses as
        // outdated.
        mIsLoading = true;
        mRefreshCount++;
        // The assignment both resets mPage and passes 1, so the next load-more asks for page 2.
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, mPage = 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mIsLoading = false;
                // mPage stays 1 and the old list stays on screen.
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    // A non-zero errorCode shows the server's message and leaves the list
                    // unchanged.
                    if (errorCode != 0) {
                        String errorMessage = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        Gson gson = new Gson();
                        JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // A token in the reply replaces the app's stored access token.
                        if (data.has("access_token")) {
                            String accessToken = data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonArray parentJsonArray = data.get("followings").getAsJsonArray();
                        List<User> parents = new ArrayList<>();
                        for (int i = 0, n = parentJsonArray.size(); i < n; i++) {
                            JsonObject parentJsonObject = parentJsonArray.get(i).getAsJsonObject();
                            User parent = gson.fromJson(parentJsonObject, User.class);
                            parents.add(parent);
                        }
                        // The list is refilled in place because setViews handed this same instance
                        // to the view. It changes on the main thread, so that no layout pass sees
                        // it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mParents.clear();
                            mParents.addAll(parents);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; no message is shown and the list is kept.
                    e.printStackTrace();
                } finally {
                    // Runs on every response outcome, so the dialog always closes and load-more is
                    // unblocked.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreParents() {
        // With mPage at 1, the first call asks for page 2. Nothing happens while a request runs or
        // after an empty page.
        if (!mIsStop && !mIsLoading) {
            mIsLoading = true;
            // Captures the reload count at the start so the callbacks can tell whether a
            // getParents happened meanwhile.
            final int refreshCount = mRefreshCount;
            NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, ++mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A stale failure returns early without touching mIsLoading or mPage, which
                    // now belong to the newer reload.
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    mView.hideProgressDialog();
                    mIsLoading = false;
                    // Steps the page back so the next load-more retries the same page.
                    mPage--;
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount) {
                        // The discarded reply's body is still closed so its connection is
                        // released.
                        response.body().close();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject status = jsonObject.getJSONObject("status");
                        int errorCode = status.getInt("errorCode");
                        if (errorCode != 0) {
                            String errorMessage = status.getString("errorMsg");
                            // Also steps the page back on a server error so that page is asked for
                            // again.
                            mPage--;
                            mView.showErrorMessage(errorCode, errorMessage);
                        } else {
                            Gson gson = new Gson();
                            JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (data.has("access_token")) {
                                String accessToken = data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray parentJsonArray = data.get("followings").getAsJsonArray();
                            List<User> parents = new ArrayList<>();
                            for (int i = 0, n = parentJsonArray.size(); i < n; i++) {
                                JsonObject parentJsonObject = parentJsonArray.get(i).getAsJsonObject();
                                User parent = gson.fromJson(parentJsonObject, User.class);
                                parents.add(parent);
                            }
                            // Example: page 3 returns [], so mIsStop becomes true and mPage stays
                            // 3. Further calls do nothing until getParents resets both.
                            mIsStop = parentJsonArray.size() == 0;

                            // Appends the new page after the items already shown, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again because a getParents can run between parsing here
                                // and this post running on the main thread.
                                if (refreshCount != mRefreshCount)
                                    return;
                                mParents.addAll(parents);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Clears the flag even on error so later scrolls can retry.
                        mView.hideProgressDialog();
                        mIsLoading = false;
                    }
                }
            });
        }
    }

    @Override
    public void clickParent(int position) {
        // position indexes mParents as shown. Membership and removal use User's equals.
        User parent = mParents.get(position);
        if (mSelectedParents.contains(parent)) {
            mSelectedParents.remove(parent);
        } else {
            mSelectedParents.add(parent);
        }
        mView.notifyRecyclerViewAdapter();
        // Sends the full current selection each time, not just the change.
        mView.updateUserIds(mSelectedParents);
    }
}
