/*
 * Holds the bookmarked events and bookmarked requests for the profile bookmarks screen, loads them
 * page by page through NetWorkHelper, and owns the two lists that the fragment's adapters display.
 * getEvents and getRequests fetch page one and replace the list contents, while loadMoreEvents and
 * loadMoreRequests fetch the next page and append only items not already present, using a page
 * counter, a loading flag and a stop flag for each list. Response callbacks may run off the main
 * thread, so list changes are posted to the main looper before the view is told to refresh. The
 * add, update and delete methods apply EventBus changes locally without a request, and initData
 * must run before setViews because it creates the lists.
 */
package com.dalterel.babydating.app.profile;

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

public class ProfileCategoryBookmarksPresenter implements ProfileCategoryBookmarksContract.Presenter {

    private ProfileCategoryBookmarksContract.View mView;
    private Context mContext;

    /**
     * This is the list instance handed to the view and held by its adapter; getEvents and
     * loadMoreEvents change its contents in place rather than assigning a new list.
     */
    private List<Event> mEvents;
    /**
     * Page number last requested. loadMoreEvents raises it before the call and lowers it again
     * when the call fails, so after a failure the same page is asked for next time.
     */
    private int mEventPage;
    /**
     * True while a load-more request is in flight, so scroll events during it start no second
     * request.
     */
    private boolean mEventIsLoading;
    /**
     * Set when a load-more page comes back empty; it blocks further load-more calls until
     * getEvents resets it.
     */
    private boolean mEventIsStop;

    private List<Request> mRequests;
    private int mRequestPage;
    private boolean mRequestIsLoading;
    private boolean mRequestIsStop;

    /**
     * Instantiates a new bookmarks presenter.
     *
     * @param view    the bookmarks view
     * @param context the context
     */
    public ProfileCategoryBookmarksPresenter(@NonNull ProfileCategoryBookmarksContract.View view, @Nullable Context context) {
        // A null view or context leaves the field unset instead of failing here; setPresenter
        // gives the view this instance.
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Creates fresh lists and resets paging for both kinds. A list the view already holds is then
     * no longer the one this presenter changes, so setViews has to run again after this.
     */
    public void initData() {
        mEvents = new ArrayList<>();
        mRequests = new ArrayList<>();

        mEventPage = 1;
        mEventIsLoading = false;
        mEventIsStop = false;

        mRequestPage = 1;
        mRequestIsLoading = false;
        mRequestIsStop = false;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Initialises on first use, when no lists exist yet, and also whenever saved state is
        // given; a reused presenter called with null state keeps its loaded lists.
        if (savedInstanceState != null || mEvents == null)
            initData();
    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        // Passes the list references themselves, not copies, which is what lets later in-place
        // changes show in the adapters.
        mView.setViews(mEvents, mRequests);
    }

    @Override
    public void getEvents() {
        // If it is refresh, then page should be 1
        mEventPage = 1;
        // Clearing the stop flag lets load-more run again after a refresh.
        mEventIsStop = false;
        NetWorkHelper.getInstance().getBookmarkedEvents(mEventPage, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the list is left as it was and a generic network error is
                // shown.
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            try {
                // The body carries a status object with errorCode and errorMsg plus a data
                // payload; a non-zero errorCode shows the server's message and leaves the list
                // untouched.
                JSONObject str = new JSONObject(response.body().string());
                JSONObject statusObj = str.getJSONObject("status");

                int errorCode = statusObj.getInt("errorCode");
                if (errorCode != 0) {
                    String errorMessage = statusObj.getString("errorMsg");
                    mView.showErrorMessage(errorCode, errorMessage);
                }
                else {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonObject retRootObj = parser.parse(str.getString("data")).getAsJsonObject();

                    // A token in the payload replaces the app's stored access token before the
                    // items are read.
                    if (retRootObj.has("access_token")) {
                        String accessToken = retRootObj.get("access_token").getAsString();
                        MyApplication.getInstance().setAccessToken(accessToken);
                    }
                    JsonArray eventsArray = retRootObj.get("bookmarked_events").getAsJsonArray();
                    List<Event> events = new ArrayList<>();
                    for (int i = 0, count = eventsArray.size(); i < count; i++) {
                        // Each array element is mapped to an Event by Gson using the JSON field
                        // names.
                        Event event = gson.fromJson(eventsArray.get(i).getAsJsonObject(), Event.class);
                        events.add(event);
                    }

                    // The list is cleared and refilled rather than replaced, since the adapter
                    // holds this instance. It changes on the main thread, so that no layout pass
                    // sees it half done.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mEvents.clear();
                        mEvents.addAll(events);
                        mView.notifyRecyclerViewAdapter();
                    });
                }
            } catch (JSONException e) {
                // A malformed body is only logged; finally still hides the progress dialog.
                e.printStackTrace();
            } finally {
                mView.hideProgressDialog();
            }
            }
        });
    }

    @Override
    public void loadMoreEvents() {
        // Runs only when no page is loading and the last page was not empty. The flag is set
        // before the request, so repeated scroll events in between are ignored.
        if (!mEventIsStop && !mEventIsLoading) {
            mEventIsLoading = true;
            // Example: after page 2 has loaded, this asks for page 3; if that fails, the counter
            // goes back to 2, so the next call asks for page 3 again.
            mEventPage += 1;
            NetWorkHelper.getInstance().getBookmarkedEvents(mEventPage, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    mEventPage -= 1;
                    mView.hideProgressDialog();
                    // Cleared here as well as in onResponse's finally block, because a failed call
                    // never reaches onResponse.
                    mEventIsLoading = false;
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        JSONObject str = new JSONObject(response.body().string());
                        JSONObject statusObj = str.getJSONObject("status");

                        int errorCode = statusObj.getInt("errorCode");
                        if (errorCode != 0) {
                            mEventPage -= 1;
                            String errorMessage = statusObj.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMessage);
                        }
                        else {
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonObject retRootObj = parser.parse(str.getString("data")).getAsJsonObject();

                            if (retRootObj.has("access_token")) {
                                String accessToken = retRootObj.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray eventsArray = retRootObj.get("bookmarked_events").getAsJsonArray();
                            List<Event> events = new ArrayList<>();
                            for (int i = 0, count = eventsArray.size(); i < count; i++) {
                                Event event = gson.fromJson(eventsArray.get(i).getAsJsonObject(), Event.class);
                                // Skips items already in the list, compared with Event.equals, so
                                // an item returned in two pages is shown once.
                                if (!mEvents.contains(event))
                                    events.add(event);
                            }

                            // Uses the raw page size, not the count left after removing
                            // duplicates, so a page made only of duplicates does not stop paging;
                            // only an empty page does.
                            mEventIsStop = eventsArray.size() == 0;

                            // Appends the new page after the items already shown, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mEvents.addAll(events);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed body also undoes the page increment, so the same page is
                        // retried.
                        mEventPage -= 1;
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                        // Cleared in finally so paging can continue after success, a server error
                        // or a parse failure.
                        mEventIsLoading = false;
                    }
                }
            });
        }

    }

    @Override
    public void getRequests() {
        // If it is refresh, then page should be 1
        mRequestPage = 1;
        // Same refresh as getEvents, applied to the request page counter and stop flag.
        mRequestIsStop = false;
        NetWorkHelper.getInstance().getBookmarkedRequests(mRequestPage, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject str = new JSONObject(response.body().string());
                    JSONObject statusObj = str.getJSONObject("status");

                    int errorCode = statusObj.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMessage = statusObj.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    }
                    else {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonObject retRootObj = parser.parse(str.getString("data")).getAsJsonObject();

                        if (retRootObj.has("access_token")) {
                            String accessToken = retRootObj.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        // Requests are read from the bookmarked_requests array; the rest of the
                        // flow matches getEvents.
                        JsonArray requestsArray = retRootObj.get("bookmarked_requests").getAsJsonArray();
                        List<Request> requests = new ArrayList<>();
                        for (int i = 0, count = requestsArray.size(); i < count; i++) {
                            Request request = gson.fromJson(requestsArray.get(i).getAsJsonObject(), Request.class);
                            requests.add(request);
                        }

                        // Cleared and refilled on the main thread for the same reason as the
                        // events list.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mRequests.clear();
                            mRequests.addAll(requests);
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void loadMoreRequests() {
        // Same guard, page counter and rollback as loadMoreEvents, kept in the request fields so
        // paging one tab does not affect the other.
        if (!mRequestIsStop && !mRequestIsLoading) {
            mRequestIsLoading = true;
            mRequestPage += 1;

            NetWorkHelper.getInstance().getBookmarkedRequests(mRequestPage, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    mRequestPage -= 1;
                    mView.hideProgressDialog();
                    mRequestIsLoading = false;
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        JSONObject str = new JSONObject(response.body().string());
                        JSONObject statusObj = str.getJSONObject("status");

                        int errorCode = statusObj.getInt("errorCode");
                        if (errorCode != 0) {
                            mRequestPage -= 1;
                            String errorMessage = statusObj.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMessage);
                        }
                        else {
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonObject retRootObj = parser.parse(str.getString("data")).getAsJsonObject();

                            if (retRootObj.has("access_token")) {
                                String accessToken = retRootObj.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray requestsArray = retRootObj.get("bookmarked_requests").getAsJsonArray();
                            List<Request> requests = new ArrayList<>();
                            for (int i = 0, count = requestsArray.size(); i < count; i++) {
                                Request request = gson.fromJson(requestsArray.get(i).getAsJsonObject(), Request.class);
                                // Skips requests already in the list, compared with
                                // Request.equals.
                                if (!mRequests.contains(request))
                                    requests.add(request);
                            }

                            // As with events, only an empty raw page stops paging.
                            mRequestIsStop = requestsArray.size() == 0;

                            // Appends the new page after the items already shown, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mRequests.addAll(requests);

                                mView.notifyRecyclerViewAdapter();
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed body undoes the page increment so the page is retried.
                        mRequestPage -= 1;
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                        mRequestIsLoading = false;
                    }
                }
            });
        }
    }

    @Override
    public void clickEvent(int position) {
        // The adapter shows mEvents itself, so its position indexes this list directly. The event
        // is saved to the app's Event cache, and only its id is passed on to open the event page.
        Event event = mEvents.get(position);
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
        mView.gotoEventPage(event.id);
    }

    @Override
    public void clickRequest(int position) {
        // The whole Request goes to the view, which passes on only its id.
        mView.gotoRequestPage(mRequests.get(position));
    }

    @Override
    public void addEvent(Event event) {
        // Inserted at index 0, so a newly bookmarked event appears first.
        mEvents.add(0, event);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void deleteEvent(Event event) {
        // indexOf uses Event.equals; an event not in the list changes nothing, but the view is
        // still told to refresh.
        int index = mEvents.indexOf(event);
        if (index >= 0)
            mEvents.remove(index);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateEvent(Event event) {
        int index = mEvents.indexOf(event);
        // The matching item is updated in place with update, so it keeps its position and stays
        // the same instance the adapter holds.
        if (index >= 0)
            mEvents.get(index).update(event);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void addRequest(Request request) {
        // Same as addEvent, for the requests list.
        mRequests.add(0, request);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void deleteRequest(Request request) {
        // Same as deleteEvent; a request not in the list changes nothing.
        int index = mRequests.indexOf(request);
        if (index >= 0)
            mRequests.remove(index);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateRequest(Request request) {
        int index = mRequests.indexOf(request);
        // Updates the held request in place, as updateEvent does for events.
        if (index >= 0)
            mRequests.get(index).update(request);
        mView.notifyRecyclerViewAdapter();
    }
}
