/*
 * Fetches events from the network page by page for the list fragment and keeps them in one list
 * that the fragment's adapter also holds. getEvents reloads from page 1 and replaces the list's
 * contents. loadMoreEvents fetches the next page and appends it, but it is blocked while a request
 * runs or once an empty page has arrived. A refresh counter makes page loads started before the
 * latest refresh drop their results, and list changes from responses are posted to the main
 * thread. initData, or restoreInstanceState with a saved bundle, must run before any loading,
 * since that is where the list and the filter are created.
 */
package com.dalterel.babydating.app.event;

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
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.FilterEvent;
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

public class EventListPresenter implements EventListContract.Presenter {

    private EventListContract.View mView;
    private Context mContext;

    private String mTitle;
    private boolean mIsUser;
    private boolean mIsFilter;
    private FilterEvent mFilter;
    private List<Event> mEvents;
    private String mKeyword;
    private int mUserId;
    /**
     * Last page requested. getEvents resets it to 1, and loadMoreEvents raises it before the
     * request and lowers it back on a failure or an error code.
     */
    private int mPage;
    private boolean mIsLoading;
    /**
     * Set when a page comes back empty and cleared by each refresh.
     */
    private boolean mIsStop;
    /**
     * Raised by each getEvents call. A page load keeps the value it started with and drops its
     * result when the two differ.
     */
    private int mRefreshCount;

    public EventListPresenter(@NonNull EventListContract.View view, @Nullable Context context) {

        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null)
            mContext = context;
    }

    /**
     * Starts loading-blocked (mIsLoading true), so loadMoreEvents does nothing until the first
     * getEvents call ends.
     */
    public void initData(String title, boolean isUser, boolean isFilter, String keyword, int userId) {
        mTitle = title;
        mIsUser = isUser;
        mIsFilter = isFilter;
        mFilter = new FilterEvent();
        mEvents = new ArrayList<>();
        mKeyword = keyword;
        mUserId = userId;
        mPage = 1;
        mIsLoading = true;
        mIsStop = false;
    }

    @Override
    public void saveInstanceState(Bundle outState) {

        // Only these five values are saved, so a restore starts again with a fresh filter, an
        // empty list and page 1.
        outState.putString("title", mTitle);
        outState.putBoolean("is_user", mIsUser);
        outState.putBoolean("is_filter", mIsFilter);
        outState.putString("keyword", mKeyword);
        outState.putInt("user_id", mUserId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            mTitle = savedInstanceState.getString("title");
            mIsUser = savedInstanceState.getBoolean("is_user");
            mIsFilter = savedInstanceState.getBoolean("is_filter");
            mKeyword = savedInstanceState.getString("keyword");
            mUserId = savedInstanceState.getInt("user_id");
            mFilter = new FilterEvent();
            mEvents = new ArrayList<>();
            mPage = 1;
            // Blocks loadMoreEvents until the first getEvents response, as initData does.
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

        mView.setViews(mKeyword, mIsUser, mEvents);
    }

    @Override
    public void getEvents() {

        mView.startRefreshingSwipeRefreshLayout();

        mIsStop = false;
        // Page loads started before this refresh are ignored when they return.
        ++mRefreshCount;

        // The assignment inside the call resets mPage to 1 and passes 1 as the page.
        NetWorkHelper.getInstance().getEvents(mKeyword, mUserId, mFilter, mPage = 1, new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                mView.stopRefreshingSwipeRefreshLayout();

                // On a network failure the list is left unchanged.
                mIsLoading = false;

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    // A nonzero code shows the server's message and leaves the list as it was.
                    if (errorCode != 0) {
                        String errorMsg = statusJsonObject.getString("errorMsg");

                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {

                        Gson gson = new Gson();

                        JsonObject json = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        // A response may carry an access token, which replaces the one stored on
                        // the application.
                        if (json.has("access_token")) {
                            String accessToken = json.get("access_token").getAsString();

                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray jsonArray = json.get("events").getAsJsonArray();

                        List<Event> events = new ArrayList<>();

                        for (int i = 0, size = jsonArray.size();i < size;++i) {
                            Event event = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Event.class);

                            events.add(event);
                        }

                        // The list is cleared and refilled in place because the adapter holds this
                        // same list instance.
                        // It changes on the main thread, so that no layout pass sees it half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mEvents.clear();
                            mEvents.addAll(events);

                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON is printed and dropped, and the finally block still stops the
                    // spinner and clears the loading flag.
                    e.printStackTrace();
                } finally {
                    mView.stopRefreshingSwipeRefreshLayout();

                    mIsLoading = false;
                }
            }
        });
    }

    @Override
    public void loadMoreEvents() {

        // Skips while any request is loading or after an empty page has arrived.
        if (mIsStop || mIsLoading)
            return;

        mIsLoading = true;

        // Captures the refresh generation, so a refresh that starts while this page is in flight
        // makes its result stale.
        final int refreshCount = mRefreshCount;
        // Asks for the page after the last one, e.g. page 2 right after a refresh.
        NetWorkHelper.getInstance().getEvents(mKeyword, mUserId, mFilter, ++mPage, new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                // A stale failure leaves mPage alone, because the newer refresh has already reset
                // it to 1.
                if (refreshCount != mRefreshCount)
                    return;

                mPage--;
                mIsLoading = false;

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                if (refreshCount != mRefreshCount) {
                    // The unread body is closed so the connection is released.
                    response.close();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject statusJsonObject = jsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = statusJsonObject.getString("errorMsg");

                        // Rolls the page back so the next load asks for the same page again.
                        mPage--;
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {

                        Gson gson = new Gson();

                        JsonObject json = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();

                        if (json.has("access_token")) {
                            String accessToken = json.get("access_token").getAsString();

                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray jsonArray = json.get("events").getAsJsonArray();

                        List<Event> events = new ArrayList<>();

                        for (int i = 0, size = jsonArray.size();i < size;++i) {
                            Event event = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Event.class);

                            events.add(event);
                        }

                        // an empty page means there is nothing more to load
                        mIsStop = jsonArray.size() == 0;

                        // Appends the new page after the items already shown, on the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Checked again because a refresh may start between posting and
                            // running, which would otherwise append an old page to the new list.
                            if (refreshCount != mRefreshCount)
                                return;
                            mEvents.addAll(events);

                            mView.notifyRecyclerViewAdapter();
                        });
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
    public boolean isFilter() {
        return mIsFilter;
    }

    @Override
    public void clickFilter() {

        // Hands the current filter to the view; the filter screen's result comes back through
        // updateFilter.
        FilterEvent filter = mFilter;

        mView.gotoFilterPage(filter);
    }

    @Override
    public void updateFilter(FilterEvent filter) {

        // Used only by the next request, which is why the fragment calls getEvents right after
        // this.
        mFilter = filter;
    }

    @Override
    public void clickEvent(int position) {

        // The position comes from the adapter and indexes this same list.
        Event event = mEvents.get(position);

        // The tapped event is saved in the application's Event cache before its page is opened by
        // id.
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);

        mView.gotoEventPage(event.id);
    }

    @Override
    public void addEvent(Event e) {

        // Added at the end of the list, after any pages already loaded.
        mEvents.add(e);

        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void deleteEvent(Event e) {

        // Matching uses Event's equals. When nothing matches, the list is unchanged but the
        // adapter is still notified.
        int index = mEvents.indexOf(e);
        if (index >= 0)
            mEvents.remove(index);

        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateEvent(Event e) {

        int index = mEvents.indexOf(e);
        // Updates the existing object in place instead of replacing it in the list.
        if (index >= 0)
            mEvents.get(index).update(e);

        mView.notifyRecyclerViewAdapter();
    }
}
