/*
 * Loads the parents that a user follows from the network, page by page, and keeps them in one List
 * that the view also holds. getParents resets paging and replaces the list with page 1.
 * loadMoreParents fetches the next page and appends it. The list is changed only inside a
 * main-thread Handler post, followed by a view refresh. mIsLoading and mIsStop stop overlapping
 * requests and stop requests after an empty page. Either call expects initData or
 * restoreInstanceState to have set up the list first. A response with a nonzero status errorCode
 * goes to the view as an error. A response that carries an access token also updates the app's
 * stored token.
 */
package com.dalterel.babydating.app.parent;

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

public class ParentFollowingListPresenter implements ParentFollowingListContract.Presenter {

    private ParentFollowingListContract.View mView;
    private Context mContext;

    private String mTitle;
    /**
     * This exact object is passed to the view in setViews, so it is cleared or appended in place
     * and never replaced after binding.
     */
    private List<User> mParents;
    private String mKeyword;
    private int mUserId;
    /**
     * The 1-based number of the last page requested.
     */
    private int mPage;
    /**
     * Starts true, so scroll-triggered loads stay blocked until the first getParents response
     * clears it in its finally block.
     */
    private boolean mIsLoading;
    /**
     * Set once a page comes back empty, so loadMoreParents stops asking for more. getParents
     * clears it.
     */
    private boolean mIsStop;

    public ParentFollowingListPresenter(@NonNull ParentFollowingListContract.View view, @Nullable Context context) {
        // Both arguments are null-checked despite the annotations. A null view leaves mView unset,
        // and the presenter is then never registered with a view.
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(String title, String keyword, int userId) {
        mTitle = title;
        mParents = new ArrayList<>();
        mKeyword = keyword;
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putString("title", mTitle);
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // With no saved bundle nothing is reset, so paging keeps whatever initData set.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mParents = new ArrayList<>();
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
        mView.setViews(mKeyword, mParents);
    }

    @Override
    public void getParents() {
        mView.showProgressDialog();
        mIsStop = false;
        // mPage = 1 resets the page counter and passes 1 in one expression, so a later
        // loadMoreParents asks for page 2.
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, mPage = 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Response bodies carry a status object with errorCode, where 0 means success, and
                // a data field holding JSON as a string.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        // data is a string inside the outer JSON, so Gson parses it a second time.
                        JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (data.has("access_token")) {
                            String accessToken = data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        // Each element of followings becomes one User through Gson.
                        JsonArray parentsJsonArray = data.get("followings").getAsJsonArray();
                        List<User> parents = new ArrayList<>();
                        for (int i = 0, size = parentsJsonArray.size(); i < size; i++) {
                            JsonObject object = parentsJsonArray.get(i).getAsJsonObject();
                            User parent = gson.fromJson(object, User.class);
                            parents.add(parent);
                        }
                        // The list is cleared and refilled in place because this same object was
                        // handed to the view in setViews. It changes on the main thread, so that
                        // no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mParents.clear();
                            mParents.addAll(parents);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // Runs on success, server error and JSONException alike, so the dialog closes
                    // and scroll loading is unblocked.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreParents() {
        if (mIsStop) {
            return;
        }
        // A scroll fires onScrolled many times. This flag lets only one page request be in flight.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The pre-increment raises mPage before the request, so from page 1 this asks for page 2.
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, ++mPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Stepping back means the next scroll asks for the same page. For example, a
                // failed request for page 3 returns mPage to 2, and the retry asks for 3 again.
                mPage--;
                mIsLoading = false;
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
                        // A server error also steps the page back, so that page is retried.
                        mPage--;
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonObject data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (data.has("access_token")) {
                            String accessToken = data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonArray parentsJsonArray = data.get("followings").getAsJsonArray();
                        List<User> parents = new ArrayList<>();
                        for (int i = 0, size = parentsJsonArray.size(); i < size; i++) {
                            JsonObject object = parentsJsonArray.get(i).getAsJsonObject();
                            User parent = gson.fromJson(object, User.class);
                            parents.add(parent);
                        }
                        // An empty page means there is nothing more to load
                        mIsStop = parentsJsonArray.size() == 0;

                        // Appended to the same list the view holds, so earlier pages stay in
                        // place. It changes on the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mParents.addAll(parents);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The flag is cleared here while the append is still queued on the main
                    // thread. A new request can start before the earlier page reaches the list.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void clickParent(int position) {
        // Positions come from the adapter built on this same list, so the index matches the tapped
        // row.
        mView.gotoParentPage(mParents.get(position));
    }

    @Override
    public void clickHiParent(int position) {
        mView.gotoChatPage(mParents.get(position));
    }

}
