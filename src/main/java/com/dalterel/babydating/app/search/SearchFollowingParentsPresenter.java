/*
 * Holds the state for picking parents from the current user's followings and drives the fragment
 * through its view contract. The member list seeds the selection. Searching fetches page 1 of
 * followings for the keyword and replaces the results, scrolling appends later pages, and
 * confirming writes the selection back into the member list. Network replies are parsed as they
 * arrive and then posted to the main looper, where the result list is changed. A refresh counter
 * stops page replies that belong to an older search from being added to the list.
 */
package com.dalterel.babydating.app.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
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

public class SearchFollowingParentsPresenter implements SearchFollowingParentsContract.Presenter {

    private SearchFollowingParentsContract.View mView;
    private Context mContext;

    /**
     * Entry 0 is kept apart: it is left out of the selection and always stays first when
     * clickConfirm rewrites the list.
     */
    private List<User> mMembers;
    /**
     * The selection and result lists are the very objects handed to the view; they are only ever
     * changed in place.
     */
    private List<User> mSelectedParents;
    private List<User> mParents;

    private String mKeyword;

    private int mUserId;

    /**
     * mPage is the last page requested; mIsLoading blocks loadMoreParents; mIsStop is set when a
     * page came back empty; mRefreshCount increases with each getParents call.
     */
    private int mPage;
    private boolean mIsLoading;
    private boolean mIsStop;
    private int mRefreshCount;

    public SearchFollowingParentsPresenter(@NonNull SearchFollowingParentsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            // Links the view back to this presenter.
            mView.setPresenter(this);
        }

        if (context != null) mContext = context;
    }

    /**
     * Copies every member except index 0 into the selection. For example members [A, B, C] select
     * [B, C]. mIsLoading starts true, so loadMoreParents does nothing until the first getParents
     * reply clears it.
     */
    public void initData(List<User> members, String searchCriteria, int currentUserId) {
        mMembers = members;
        mSelectedParents = new ArrayList<>();
        for (int i = 0, size = mMembers.size(); i < size; i ++) {
            if (i != 0) mSelectedParents.add(mMembers.get(i));
        }

        mParents = new ArrayList<>();

        mKeyword = searchCriteria;

        mUserId = currentUserId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The cast requires mMembers to be an ArrayList. Only members, keyword and user id are
        // saved: the selection is rebuilt from the members on restore, and the results are fetched
        // again.
        outState.putParcelableArrayList("members", (ArrayList<? extends Parcelable>) mMembers);
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMembers = savedInstanceState.getParcelableArrayList("members");
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mSelectedParents = new ArrayList<>();
            for (int i = 0, size = mMembers.size(); i < size; i ++) {
                if (i != 0) mSelectedParents.add(mMembers.get(i));
            }

            mParents = new ArrayList<>();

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
        mView.setViews(mSelectedParents, mParents);
    }

    @Override
    public void filter(String keyword) {
        mKeyword = keyword;
        // A new keyword always restarts from page 1 through getParents.
        getParents();
    }

    @Override
    public void getParents() {
        mView.showProgressDialog();
        mIsStop = false;
        // Bumping the counter makes any loadMoreParents reply already in flight drop its page.
        mRefreshCount++;

        // The assignment resets paging, so the next scroll load asks for page 2.
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, mPage = 1, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A status errorCode of 0 means success; any other value shows the server's
                    // errorMsg, and the current results stay as they are.
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    JSONObject statusJSONObject = responseJSONObject.getJSONObject("status");
                    int errorCode = statusJSONObject.getInt("errorCode");

                    if (errorCode != 0) {
                        String errorMsg = statusJSONObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // The data field is read as a string and parsed again as a JSON object.
                        JsonObject dataJsonObject = parser.parse(responseJSONObject.getString("data")).getAsJsonObject();

                        // A token in the reply replaces the app's stored access token.
                        if (dataJsonObject.has("access_token")) {
                            String accessToken = dataJsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray dataJsonArray = dataJsonObject.get("followings").getAsJsonArray();
                        List<User> parents = new ArrayList<>();
                        for (int i = 0, size = dataJsonArray.size(); i < size; i++) {
                            User parent = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), User.class);
                            parents.add(parent);
                        }
                        // Cleared only after the whole page parsed, so a bad response keeps the
                        // previous results on screen. It changes on the main thread, so that no
                        // layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mParents.clear();
                            mParents.addAll(parents);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, server error and JSONException alike, and also when a Gson
                    // runtime exception escapes the catch, so the spinner always goes away and
                    // paging is unblocked.
                    mView.hideProgressDialog();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreParents() {
        // Skips the call while a request is running or after an empty page has shown there is
        // nothing more.
        if (mIsStop || mIsLoading) return;
        mIsLoading = true;
        final int refreshCount = mRefreshCount;

        // The page number is advanced before the request; a network failure or server error undoes
        // it, so the same page is asked for again next time.
        NetWorkHelper.getInstance().getFollowings(mKeyword, mUserId, ++ mPage, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A stale reply leaves mPage and mIsLoading alone; the newer refresh has reset the
                // page and its own callback clears the flag.
                if (refreshCount != mRefreshCount) return;
                mPage --;
                mIsLoading = false;
                mView.hideProgressDialog();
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
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    JSONObject statusJSONObject = responseJSONObject.getJSONObject("status");
                    int errorCode = statusJSONObject.getInt("errorCode");

                    if (errorCode != 0) {
                        String errorMsg = statusJSONObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                        mPage --;
                    } else {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonObject dataJsonObject = parser.parse(responseJSONObject.getString("data")).getAsJsonObject();

                        if (dataJsonObject.has("access_token")) {
                            String accessToken = dataJsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray dataJsonArray = dataJsonObject.get("followings").getAsJsonArray();
                        List<User> parents = new ArrayList<>();
                        for (int i = 0, size = dataJsonArray.size(); i < size; i++) {
                            User parent = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), User.class);
                            parents.add(parent);
                        }
                        // An empty page stops further loading until the next getParents call
                        // clears the flag; for example page 4 returning [] stops at three pages.
                        mIsStop = dataJsonArray.size() == 0;

                        // Appends the new page after the items already shown, on the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Checked again because a refresh can start between parsing and this
                            // main-thread run, and its results must not get this page appended.
                            if (refreshCount != mRefreshCount)
                                return;
                            mParents.addAll(parents);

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

    @Override
    public void clickParent(int position) {
        // The position comes from the adapter and indexes the current result list.
        User parent = mParents.get(position);

        // List.contains and remove compare by User.equals, so the same user tapped twice is added
        // and then removed.
        if (mSelectedParents.contains(parent)) mSelectedParents.remove(parent);
        else mSelectedParents.add(parent);

        mView.updateViews(mSelectedParents, mParents);
    }

    @Override
    public void removeParent(User parent) {
        // Removing a user who is not selected changes nothing, but the view is still refreshed.
        mSelectedParents.remove(parent);
        mView.updateViews(mSelectedParents, mParents);
    }

    @Override
    public void clickConfirm() {
        // Requires at least one member. For example members [C, A, B] with selection [B, D] become
        // [C, B, D]; the list is rewritten in place, not replaced.
        User creator = mMembers.get(0);
        mMembers.clear();
        mMembers.add(creator);
        mMembers.addAll(mSelectedParents);

        mView.gotoPreviousPage();
    }
}
