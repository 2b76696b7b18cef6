/*
 * Runs the discover tab: it keeps the current user and four lists (events, requests, parents,
 * groups), fetches them from the network through NetWorkHelper and hands them to the view. Each
 * network callback reads a JSON envelope whose status.errorCode of 0 means success, saves any
 * returned access_token on the application, and then updates the lists or the user. Click handlers
 * index into the lists by adapter position and route navigation through the view. The update and
 * remove methods patch list items in place and refresh the view. initData, or restoreInstanceState
 * with a non-null bundle, must run before setViews, getData or any list access, because the lists
 * start out null.
 */
package com.dalterel.babydating.app.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPresenter implements DiscoverContract.Presenter {

    /**
     * Used only to look up string resources in setTitle and the clickAll methods; it stays null
     * when the constructor gets a null context.
     */
    private Context mContext;

    private DiscoverContract.View mView;

    /**
     * Comes from the application on init and is replaced by the user object returned from
     * updateAddress.
     */
    private User mUser;

    /**
     * The view receives these list instances in setViews, and getData refills them in place with
     * clear and addAll. The view therefore sees new contents without being handed new lists.
     */
    private List<Event> mEvents;

    private List<Request> mRequests;

    /**
     * Filled from the response's "users" array.
     */
    private List<User> mParents;

    private List<Group> mGroups;

    /**
     * Registers itself with the view through setPresenter; a null argument leaves the matching
     * field unset.
     */
    public DiscoverPresenter(@NonNull DiscoverContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null)
            mContext = context;
    }

    /**
     * Resets every list to empty and rereads the user from the application; the lists stay empty
     * until getData fills them.
     */
    public void initData() {
        mUser = MyApplication.getInstance().getUser_2();
        mEvents = new ArrayList<>();
        mRequests = new ArrayList<>();
        mParents = new ArrayList<>();
        mGroups = new ArrayList<>();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Reads nothing from the bundle, matching the empty saveInstanceState, and performs the
        // same reset as initData, so the data returns only through a new getData call.
        if (savedInstanceState != null) {
            mUser = MyApplication.getInstance().getUser_2();
            mEvents = new ArrayList<>();
            mRequests = new ArrayList<>();
            mParents = new ArrayList<>();
            mGroups = new ArrayList<>();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.tab_discover));
    }

    @Override
    public void setViews() {
        // Passes the live list references, not copies, so later in-place changes reach the view
        // through notifyRecyclerViewAdapter.
        mView.setViews(mUser, mEvents, mRequests, mParents, mGroups);
    }

    @Override
    public void getData() {
        // The refresh indicator is stopped in onFailure or in the finally block of onResponse.
        mView.startRefreshingSwipeRefreshLayout();
        NetWorkHelper.getInstance().getDiscover(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure stops both progress indicators and reports a network error
                // with an empty message; the lists keep their old contents.
                mView.hideProgressDialog();
                mView.stopRefreshingSwipeRefreshLayout();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Every response is expected to be an object with a "status" object and, on
                    // success, a "data" value.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject statusJson = json.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    // A nonzero errorCode shows the server's message and leaves the lists
                    // untouched.
                    if (errorCode != 0) {
                        String errorMsg = statusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        // "data" is read as a string through org.json, then parsed again with
                        // Gson's parser, so Gson can map its arrays onto the model lists.
                        JsonObject dataJson = new JsonParser().parse(json.getString("data")).getAsJsonObject();

                        // The token is optional; when present it is stored on the application
                        // before the lists are updated.
                        if (dataJson.has("access_token")) {
                            String accessToken = dataJson.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // The lists change on the main thread, so that no layout pass sees them
                        // half done.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Each of the four keys is optional. A missing key keeps that list's
                            // old contents, while a present key replaces them completely. For
                            // example, a response with only "events" and "groups" refreshes those
                            // two lists and leaves requests and parents as they were.
                            JsonElement jsonElement1 = dataJson.get("events");
                            if (jsonElement1 != null) {
                                List<Event> events = gson.fromJson(jsonElement1, new TypeToken<List<Event>>() {
                                }.getType());
                                mEvents.clear();
                                mEvents.addAll(events);
                            }

                            JsonElement jsonElement2 = dataJson.get("requests");
                            if (jsonElement2 != null) {
                                List<Request> requests = gson.fromJson(jsonElement2, new TypeToken<List<Request>>() {
                                }.getType());
                                mRequests.clear();
                                mRequests.addAll(requests);
                            }

                            JsonElement jsonElement3 = dataJson.get("users");
                            if (jsonElement3 != null) {
                                List<User> parents = gson.fromJson(jsonElement3, new TypeToken<List<User>>() {
                                }.getType());
                                mParents.clear();
                                mParents.addAll(parents);
                            }

                            JsonElement jsonElement4 = dataJson.get("groups");
                            if (jsonElement4 != null) {
                                List<Group> groups = gson.fromJson(jsonElement4, new TypeToken<List<Group>>() {
                                }.getType());
                                mGroups.clear();
                                mGroups.addAll(groups);
                            }

                            // One refresh after all four lists change, rather than one per list.
                            mView.notifyRecyclerViewAdapter();
                        });
                    }
                } catch (JSONException e) {
                    // A malformed envelope or a missing "status" or "data" is only logged, with no
                    // message shown; the finally block still stops the indicators.
                    e.printStackTrace();
                } finally {
                    // This runs as soon as the callback finishes, so it can run before the posted
                    // list update has run on the main thread.
                    mView.hideProgressDialog();
                    mView.stopRefreshingSwipeRefreshLayout();
                }
            }
        });
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }

    @Override
    public void resendVerifyEmail() {
        // The dialog is hidden in onFailure or in the finally block, whatever the outcome.
        mView.showProgressDialog();
        NetWorkHelper.getInstance().resendVerifyEmail(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject statusJson = json.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = statusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        // On success the dialog shows the email of the application's current user,
                        // not mUser.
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

    @Override
    public void editAddress() {
        mView.gotoAddressPage();
    }

    @Override
    public void updateAddress(String address, double latitude, double longitude) {
        mView.showProgressDialog();
        // The spinner is hidden in onFailure or in the finally block.
        NetWorkHelper.getInstance().updateAddress(address, latitude, longitude, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject statusJson = json.getJSONObject("status");
                    int errorCode = statusJson.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = statusJson.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonObject dataJson = new JsonParser().parse(json.getString("data")).getAsJsonObject();
                        if (dataJson.has("access_token")) {
                            String accessToken = dataJson.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // When the response carries a user, mUser becomes a fresh parsed object.
                        // The application's user is then updated in place from it, and a UserEvent
                        // with ACTION_UPDATE is broadcast on the default EventBus.
                        if (dataJson.has("user")) {
                            JsonObject userJsonObject = dataJson.get("user").getAsJsonObject();
                            mUser = new Gson().fromJson(userJsonObject.toString(), User.class);

                            MyApplication.getInstance().getUser_2().update(mUser);
                            EventBus.getDefault().post(new UserEvent(mUser, Constants.ACTION_UPDATE));

                        }

                        // Runs even without a "user" key, in which case the earlier mUser is
                        // passed again.
                        mView.updateViews(mUser, mEvents, mRequests, mParents, mGroups);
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
    public void clickAllEvents() {
        mView.gotoEventsPage(mContext.getString(R.string.event_list_title));
    }

    @Override
    public void clickAllRequests() {
        mView.gotoRequestsPage(mContext.getString(R.string.request_list_title));
    }

    @Override
    public void clickAllParents() {
        mView.gotoParentsPage(mContext.getString(R.string.parent_list_title));
    }

    @Override
    public void clickAllGroups() {
        mView.gotoGroupsPage(mContext.getString(R.string.group_list_title));
    }

    @Override
    public void clickEvent(int position) {
        // The position must be a valid index into mEvents, or get throws. The event is saved to
        // the Event model cache, and only its id is passed to the view.
        Event event = mEvents.get(position);
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
        mView.gotoEventPage(event.id);
    }

    @Override
    public void clickRequest(int position) {
        mView.gotoRequestPage(mRequests.get(position));
    }

    @Override
    public void clickParent(int position) {
        mView.gotoParentPage(mParents.get(position));
    }

    @Override
    public void clickHiParent(int position) {
        // Opens a chat with the parent at this position, while clickParent opens that parent's
        // page.
        mView.gotoChatPage(mParents.get(position));
    }

    @Override
    public void clickGroup(int position) {
        mView.gotoGroupPage(mGroups.get(position));
    }

    @Override
    public void bookmarkEvent(int position) {
        final Event event = mEvents.get(position);
        // Flips the flag between 0 and 1 before any request, so the list shows the new state at
        // once: 0 becomes 1 and 1 becomes 0. The new value decides whether to call bookmark or
        // unbookmark.
        event.isBookmark = 1 - event.isBookmark;
        mView.notifyRecyclerViewAdapter();
        if (event.isBookmark == 1) {
            NetWorkHelper.getInstance().bookmarkEvent(event.id, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure resets the flag to 0, the value it had before this
                    // bookmark attempt, and refreshes the list.
                    event.isBookmark = 0;
                    mView.notifyRecyclerViewAdapter();
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject statusJson = json.getJSONObject("status");
                        int errorCode = statusJson.getInt("errorCode");
                        if (errorCode != 0) {
                            // A server-side error also resets the flag to 0 and then shows the
                            // server's message.
                            event.isBookmark = 0;
                            mView.notifyRecyclerViewAdapter();
                            String errorMsg = statusJson.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {
                            Gson gson = new Gson();
                            JsonObject dataJson = new JsonParser().parse(json.getString("data")).getAsJsonObject();
                            if (dataJson.has("access_token")) {
                                String accessToken = dataJson.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            // This local Event shadows the list item and is a new object parsed
                            // from the response. The list item keeps the toggled state, and the
                            // parsed copy is broadcast twice, as ACTION_UPDATE and then
                            // ACTION_BOOKMARK.
                            Event event = gson.fromJson(dataJson.get("event").getAsJsonObject(), Event.class);
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_BOOKMARK));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        } else {
            NetWorkHelper.getInstance().unbookmarkEvent(event.id, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Mirrors the bookmark path: on failure the flag goes back to 1, its value
                    // before the unbookmark attempt.
                    event.isBookmark = 1;
                    mView.notifyRecyclerViewAdapter();
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject statusJson = json.getJSONObject("status");
                        int errorCode = statusJson.getInt("errorCode");
                        if (errorCode != 0) {
                            event.isBookmark = 1;
                            mView.notifyRecyclerViewAdapter();
                            String errorMsg = statusJson.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {
                            Gson gson = new Gson();
                            JsonObject dataJson = new JsonParser().parse(json.getString("data")).getAsJsonObject();
                            if (dataJson.has("access_token")) {
                                String accessToken = dataJson.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            // As in the bookmark path, the parsed copy is broadcast with
                            // ACTION_UPDATE and then ACTION_UNBOOKMARK.
                            Event event = gson.fromJson(dataJson.get("event").getAsJsonObject(), Event.class);
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UNBOOKMARK));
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

    @Override
    public void updateEvent(Event event) {
        // Finds the item through Event's equals and updates that object in place, so the adapter's
        // reference stays the same. If no item matches, nothing changes, but the view is still
        // refreshed.
        int index = mEvents.indexOf(event);
        if (index >= 0) {
            Event e = mEvents.get(index);
            e.update(event);
        }
        mView.notifyRecyclerViewAdapter();

    }

    @Override
    public void removeEvent(Event event) {
        // List.remove removes only the first equal element; an event not in the list leaves it
        // unchanged.
        mEvents.remove(event);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateRequest(Request request) {
        // Uses the same in-place update as updateEvent, matched through Request's equals.
        int index = mRequests.indexOf(request);
        if (index >= 0) {
            Request r = mRequests.get(index);
            r.update(request);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void removeRequest(Request request) {
        mRequests.remove(request);
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void updateGroup(Group group) {
        // Uses the same in-place update as updateEvent, matched through Group's equals.
        int index = mGroups.indexOf(group);
        if (index >= 0) {
            Group g = mGroups.get(index);
            g.update(group);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void removeGroup(Group group) {
        // Removes the first group equal to the argument, if any, then refreshes the view.
        mGroups.remove(group);
        mView.notifyRecyclerViewAdapter();
    }
}
