/*
 * Fetches pages of users from the network helper and keeps them in one list that the fragment's
 * adapter also holds. getParents reloads page 1 and replaces the list, and loadMoreParents asks
 * for the next page and appends it. mRefreshCount acts as a generation number: each load-more
 * remembers the value it started with and drops its result if a refresh began since. The OkHttp
 * callbacks run off the main thread, so list changes are posted to the main looper, and the view's
 * own methods hop to the UI thread. mIsLoading and mIsStop decide when load-more may run.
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
import com.dalterel.babydating.models.FilterParent;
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

public class ParentListPresenter implements ParentListContract.Presenter {

    // Member variable
    private ParentListContract.View mView;
    private Context mContext;
    private String mTitle;
    /**
     * mIsLoading blocks load-more while a request is out; mIsStop turns true once a page comes
     * back with no users.
     */
    private boolean mIsFilter, mIsLoading, mIsStop;
    private String mKeyword;
    /**
     * mPage is the last page requested, starting at 1.
     */
    private int mUserId, mPage;
    private FilterParent mFilter;
    private List<User> mParents;
    /**
     * Goes up by one on each getParents call; a load-more compares its captured copy against it to
     * tell whether a refresh happened.
     */
    private int mRefreshCount;

    /**
     * A null context leaves mContext unset instead of failing.
     */
    public ParentListPresenter(@NonNull ParentListContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * This creates the list and the filter, so it must run before setViews or loading. mIsLoading
     * starts true, so load-more stays blocked until the first getParents call ends.
     */
    public void initData(String title, boolean isFilter, String keyword, int userId) {
        mTitle = title;
        mIsFilter = isFilter;
        mParents = new ArrayList<>();
        mFilter = new FilterParent();
        mKeyword = keyword;
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        // Only these four values are saved; the list, filter and page are not, so after a restore
        // the list is fetched again from page 1.
        savedInstanceState.putString("title", mTitle);
        savedInstanceState.putBoolean("is_filter", mIsFilter);
        savedInstanceState.putString("keyword", mKeyword);
        savedInstanceState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mIsFilter = savedInstanceState.getBoolean("is_filter");
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mParents = new ArrayList<>();
            mFilter = new FilterParent();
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
        // Resets paging and clears mIsStop, and bumps mRefreshCount so that any load-more still in
        // flight is dropped. For example, a load-more that starts at count 3 finds 4 after a
        // pull-to-refresh and discards its page.
        mView.startRefreshingSwipeRefreshLayout();
        mIsStop = false;
        mPage = 1;
        mRefreshCount++;
        NetWorkHelper.getInstance().getUsers(mKeyword, mUserId, mFilter, mPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.stopRefreshingSwipeRefreshLayout();
                mIsLoading = false;
                // Failure only stops the spinner and reports a network error; the list keeps its
                // old contents.
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply holds status.errorCode and status.errorMsg, where an errorCode of
                    // 0 means success; "data" is read as JSON text and parsed again with Gson.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    int errorCode = jsonObjectStatus.getInt("errorCode");
                    if (errorCode != 0) {
                        String message = jsonObjectStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, message);
                    } else {
                        Gson gson = new Gson();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObjectData = jsonParser.parse(jsonObject.getString("data")).getAsJsonObject();
                        // When the reply carries a new access token, it replaces the one the
                        // application keeps.
                        if (jsonObjectData.has("access_token")) {
                            String accessToken = jsonObjectData.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonArray users = jsonObjectData.get("users").getAsJsonArray();
                        List<User> userList = new ArrayList<>();
                        int count = users.size();
                        for (int i = 0; i < count; i++) {
                            User user = gson.fromJson(users.get(i).getAsJsonObject(), User.class);
                            userList.add(user);
                        }
                        // The list is changed in place rather than reassigned, so the list given
                        // to the adapter stays the one that is updated. It changes on the main
                        // thread, so that no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mParents.clear();
                            mParents.addAll(userList);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the finally block still stops the spinner and
                    // clears the loading flag.
                    e.printStackTrace();
                } finally {
                    // Runs for both error replies and success; on success the list update is
                    // posted, so it may run after this.
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreParents() {
        // Skips the request when the last page came back empty or when a load-more is already
        // running.
        if (!mIsStop && !mIsLoading) {
            mIsLoading = true;
            final int refreshCount = mRefreshCount;
            // The page is raised before the call, so after page 1 this requests page 2.
            NetWorkHelper.getInstance().getUsers(mKeyword, mUserId, mFilter, ++mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Rolls the page back only if no refresh began; a refresh has already reset
                    // the page to 1 and must not be undone.
                    if (refreshCount == mRefreshCount) {
                        mPage--;
                        mIsLoading = false;
                    }
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount) {
                        // A reply from before a refresh is closed unread so OkHttp can release the
                        // connection.
                        response.body().close();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                        int errorCode = jsonObjectStatus.getInt("errorCode");
                        if (errorCode != 0) {
                            String message = jsonObjectStatus.getString("errorMsg");
                            // The page is stepped back so the next scroll asks for the same page
                            // again.
                            mPage--;
                            mView.showErrorMessage(errorCode, message);
                        } else {
                            Gson gson = new Gson();
                            JsonParser jsonParser = new JsonParser();
                            JsonObject jsonObjectData = jsonParser.parse(jsonObject.getString("data")).getAsJsonObject();
                            if (jsonObjectData.has("access_token")) {
                                String accessToken = jsonObjectData.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray users = jsonObjectData.get("users").getAsJsonArray();
                            List<User> userList = new ArrayList<>();
                            int count = users.size();
                            for (int i = 0; i < count; i++) {
                                User user = gson.fromJson(users.get(i).getAsJsonObject(), User.class);
                                userList.add(user);
                            }
                            // An empty page stops further load-more until getParents clears the
                            // flag.
                            mIsStop = users.size() == 0;

                            // Appends the new page after the items already shown, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again on the main thread, since a refresh may start
                                // between parsing and this posted run.
                                if (refreshCount != mRefreshCount)
                                    return;
                                mParents.addAll(userList);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Clears the loading flag on success, error replies and bad JSON alike, so
                        // scrolling can trigger the next page.
                        mView.stopRefreshingSwipeRefreshLayout();
                        mIsLoading = false;
                    }
                }
            });
        }
    }

    @Override
    public boolean isFilter() {
        return mIsFilter;
    }

    @Override
    public void clickFilter() {
        // Hands the current filter object to the filter screen, which returns the edited one
        // through the fragment's onActivityResult.
        mView.gotoFilterPage(mFilter);
    }

    @Override
    public void updateFilter(FilterParent filter) {
        // Only stores the filter; the fragment calls getParents right after so the list reflects
        // it.
        mFilter = filter;
    }

    @Override
    public void clickParent(int position) {
        // The position indexes the same list the adapter shows, so both stay aligned as long as it
        // is only changed on the main thread.
        mView.gotoParentPage(mParents.get(position));
    }

    @Override
    public void clickHiParent(int position) {
        mView.gotoChatPage(mParents.get(position));
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }

    @Override
    public void resendVerifyEmail() {
        // The progress dialog is hidden on failure and, through the finally block, after any
        // reply.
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
                    JSONObject jsonObjectStatus = jsonObject.getJSONObject("status");
                    int errorCode = jsonObjectStatus.getInt("errorCode");
                    if (errorCode != 0) {
                        String message = jsonObjectStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, message);
                    } else {
                        // The check-email dialog shows the email of the application's current
                        // user.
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
