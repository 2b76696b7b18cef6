/*
 * Holds the state behind the request list screen and loads it page by page from the server.
 * getRequests restarts at page 1 and replaces the list contents, while loadMoreRequests fetches
 * the next page and appends it. Both parse a reply made of a status object and a data object,
 * store any new access token, map each entry to a Request with Gson, and change mRequests only on
 * the main thread. mRequests is the same object the view's adapter shows, so it is always edited
 * in place and followed by notifyRecyclerViewAdapter. mRefreshCount marks each full reload so that
 * page replies from before it are dropped.
 */
package com.dalterel.babydating.app.request;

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
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Request;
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

public class RequestListPresenter implements RequestListContract.Presenter {
    private String mTitle;
    private boolean mIsUser;

    private boolean mIsFilter;
    private FilterRequest mFilter;

    /**
     * Same list object the view's adapter is built on; only initData and restoreInstanceState swap
     * in a new one.
     */
    private List<Request> mRequests;

    private String mKeyword;
    private int mUserId;
    /**
     * Last page asked for: reset to 1 by getRequests, raised before each loadMoreRequests call and
     * moved back when that page fails.
     */
    private int mPage;
    /**
     * True while a fetch is in flight; loadMoreRequests does nothing while it is set.
     */
    private boolean mIsLoading;
    /**
     * Set when a page comes back empty, ending paging until the next getRequests clears it.
     */
    private boolean mIsStop;
    /**
     * Raised by every getRequests; page callbacks compare it with the value they captured at their
     * start.
     */
    private int mRefreshCount;

    private Context mContext;
    private RequestListContract.View mView;

    /**
     * Registers itself on the view at once; a null view or context leaves that field unset.
     */
    public RequestListPresenter(@NonNull RequestListContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            view.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Sets page 1 with an empty filter and an empty list; needed before the list is used unless
     * restoreInstanceState has a bundle to rebuild from.
     */
    public void initData(String title, boolean isUser, boolean filter, String keyword, int userId) {
        mTitle = title;
        mIsUser = isUser;

        mIsFilter = filter;
        mFilter = new FilterRequest();
        mRequests = new ArrayList<>();

        mKeyword = keyword;
        mUserId = userId;
        mPage = 1;
        // mIsLoading starts true, so loadMoreRequests does nothing until the first getRequests
        // call ends and clears it.
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only the query parameters are saved, not the filter, the loaded list or the paging
        // state, so a restore starts again at page 1 with an empty filter.
        outState.putString("title", mTitle);
        outState.putBoolean("is_user", mIsUser);
        outState.putBoolean("is_filter", mIsFilter);
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle leaves every field as it is, keeping what initData set on a first start.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mIsUser = savedInstanceState.getBoolean("is_user");

            mIsFilter = savedInstanceState.getBoolean("is_filter");
            mFilter = new FilterRequest();
            mRequests = new ArrayList<>();

            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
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
        mView.setViews(mKeyword, mIsUser, mRequests);
    }

    @Override
    public void getRequests() {
        mView.startRefreshingSwipeRefreshLayout();
        mIsStop = false;
        mIsLoading = true;
        mRefreshCount++;
        // mPage = 1 both resets the field and passes 1, so a refresh always restarts paging.
        NetWorkHelper.getInstance().getRequests(mKeyword, mUserId, mFilter, mPage = 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.stopRefreshingSwipeRefreshLayout();
                mIsLoading = false;
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-zero status errorCode shows errorMsg and leaves the list unchanged.
                    // "data" is read with getString and parsed again by Gson, so it may be a JSON
                    // object or a string holding one.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject status = json.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        JsonParser parser = new JsonParser();
                        Gson gson = new Gson();
                        JsonObject data = parser.parse(json.getString("data")).getAsJsonObject();

                        // A token is stored only when the reply carries one; otherwise the current
                        // one is kept.
                        if (data.has("access_token")) {
                            String accessToken = data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray jsonArray = data.get("requests").getAsJsonArray();
                        List<Request> requests = new ArrayList<>();

                        int len = jsonArray.size();
                        for (int i = 0; i < len; i ++) {
                            JsonObject jsonRequest = jsonArray.get(i).getAsJsonObject();
                            Request request = gson.fromJson(jsonRequest, Request.class);
                            requests.add(request);
                        }

                        // The list is cleared and refilled rather than replaced, because the
                        // adapter holds this same list object. It changes on the main thread, so
                        // that no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mRequests.clear();
                            mRequests.addAll(requests);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a server error or a parse error alike, so the spinner
                    // stops and mIsLoading clears. A JSONException is only logged and leaves the
                    // list as it was.
                    mView.stopRefreshingSwipeRefreshLayout();
                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreRequests() {
        if (mIsStop == false && mIsLoading == false) {
            mIsLoading = true;
            // Captures the reload count. If getRequests runs before this page answers, the reply
            // is dropped; for example, 3 is captured but mRefreshCount is then 4.
            final int refreshCount = mRefreshCount;
            // ++mPage moves to the next page before the call, for example from 1 to 2; each
            // failure path below moves it back so the same page is asked for again.
            NetWorkHelper.getInstance().getRequests(mKeyword, mUserId, mFilter, ++ mPage, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    mPage--;
                    mIsLoading = false;
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (refreshCount != mRefreshCount) {
                        // A stale reply is closed so OkHttp can release its connection.
                        response.close();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject status = json.getJSONObject("status");
                        int errorCode = status.getInt("errorCode");
                        if (errorCode != 0) {
                            String errorMsg = status.getString("errorMsg");
                            mPage--;
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {
                            JsonParser parser = new JsonParser();
                            Gson gson = new Gson();
                            JsonObject data = parser.parse(json.getString("data")).getAsJsonObject();

                            if (data.has("access_token")) {
                                String accessToken = data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonArray jsonArray = data.get("requests").getAsJsonArray();
                            List<Request> requests = new ArrayList<>();

                            int len = jsonArray.size();
                            for (int i = 0; i < len; i ++) {
                                JsonObject jsonRequest = jsonArray.get(i).getAsJsonObject();
                                Request request = gson.fromJson(jsonRequest, Request.class);
                                requests.add(request);
                            }

                            // An empty page means the end of results, so loadMoreRequests does
                            // nothing until getRequests clears mIsStop.
                            mIsStop = (jsonArray.size() == 0) ? true : false;
                            // The page is appended on the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again because a refresh may have cleared and refilled
                                // the list between parsing and this post.
                                if (refreshCount != mRefreshCount) {
                                    return;
                                }
                                mRequests.addAll(requests);
                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error moves the page back, so the next scroll asks for the same
                        // page.
                        mPage--;
                    } finally {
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
        mView.gotoFilterPage(mFilter);
    }

    @Override
    public void updateFilter(FilterRequest filter) {
        mFilter = filter;
    }

    @Override
    public void clickRequest(int index) {
        // index is the position the adapter's click callback reports in the list it shows, which
        // is mRequests.
        mView.gotoRequestPage(mRequests.get(index));
    }

    @Override
    public void addRequest(Request request) {
        // Appends at the end; reached from the fragment's event handler on the main thread.
        mRequests.add(request);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void deleteRequest(Request request) {
        // indexOf relies on Request.equals. A request not in the list is ignored, but the view is
        // still refreshed.
        int index = mRequests.indexOf(request);
        if (index >= 0) {
            mRequests.remove(index);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateRequest(Request request) {
        int index = mRequests.indexOf(request);
        if (index >= 0) {
            // The stored object is updated in place rather than replaced, so the list keeps the
            // same entries.
            mRequests.get(index).update(request);
        }
        mView.notifyRecyclerViewAdapter();
    }
}
