/*
 * Drives the map screen by holding a search centre, three filters and the fetched requests,
 * parents and events, loading them over the network and pushing them to the view. initData must
 * run first, since it creates every list and the filters. After that, getData, getParents and
 * getEvents fetch only when their list is empty, so an empty list means "not loaded yet", and
 * clearing one (refreshData, the filter setters) forces the next fetch. Responses are parsed in
 * the okhttp callback, and the shared lists are refilled on the main looper before the view is
 * told.
 */
package com.dalterel.babydating.app.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPresenter implements MapContract.Presenter {

    private Context mContext;
    private MapContract.View mView;

    /**
     * Indexed by tab: 0 FilterRequest, 1 FilterParent, 2 FilterEvent. The filter setters replace
     * slots 1 and 2, and getParents and getEvents cast those slots back.
     */
    private List<Filter> mFilters;
    /**
     * The signed-in user's own coordinates; stays null for a guest until updateUser sets it.
     */
    private Location mMyLocation;
    /**
     * Centre for every fetch. For a signed-in user it starts as a copy of mMyLocation, not the
     * same object, so moving one does not move the other.
     */
    private Location mLocation;
    private List<Option> mInterests;
    /**
     * mParents and mEvents hold the filtered results of getParents and getEvents, and emptiness
     * marks them as not yet loaded.
     */
    private List<User> mParents;
    private List<Event> mEvents;
    /**
     * Makes updateViews ignore its first call after setup.
     */
    private boolean mIsFirst;
    /**
     * The mAll lists hold the unfiltered payload of getData, and getData fetches only while all
     * three are empty.
     */
    private List<Event> mAllEvents;
    private List<User> mAllParents;
    private List<Request> mAllRequests;
    private boolean showMyLocation = false;

    /**
     * Registers itself with the view when one is given. It creates no lists, so initData has to be
     * called before any data method.
     */
    public MapPresenter(@NonNull MapContract.View view, @Nullable Context context) {

        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData() {

        mLocation = new Location("");
        if (!MyApplication.getInstance().getIsGuest()) {
            User user = MyApplication.getInstance().getUser_2();
            mMyLocation = new Location("");
            mMyLocation.setLatitude(user.latitude);
            mMyLocation.setLongitude(user.longitude);
            // set copies the coordinates, so mLocation becomes an independent copy of the user's
            // position.
            mLocation.set(mMyLocation);
            showMyLocation = true;
        } else {
            //Hong Kong coordinate
            mLocation.setLatitude(22.298785);
            mLocation.setLongitude(114.1721535);
        }

        mAllRequests = new ArrayList<>();
        mAllParents = new ArrayList<>();
        mAllEvents = new ArrayList<>();
        mParents = new ArrayList<>();
        mEvents = new ArrayList<>();
        mInterests = new ArrayList<>();
        TypedArray interestPinImageArr = mContext.getResources().obtainTypedArray(R.array.option_interest_pin_images);
        String[] interestTextArr = mContext.getResources().getStringArray(R.array.option_interest_texts);
        int[] interestIdArr = mContext.getResources().getIntArray(R.array.option_interest_ids);
        // The three resource arrays are read as parallel arrays, and only as many options are
        // built as the shorter of the texts and ids. For example, 6 texts and 5 ids give 5
        // options. A missing pin image falls back to resource id 0.
        int len = Math.min(interestTextArr.length, interestIdArr.length);
        for (int i = 0; i < len; ++i) {
            Option option = new Option(interestIdArr[i], interestPinImageArr.getResourceId(i, 0), interestTextArr[i]);
            mInterests.add(option);
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        interestPinImageArr.recycle();

        // Order matters here, because positions 0, 1 and 2 of this list are the tab positions used
        // across the presenter.
        mFilters = new ArrayList<>();
        mFilters.add(new FilterRequest());
        mFilters.add(new FilterParent());
        mFilters.add(new FilterEvent());
        mIsFirst = true;
    }

    /**
     * Stores nothing, so restoreInstanceState has no saved values to read.
     */
    @Override
    public void saveInstanceState(Bundle outState) {

    }

    /**
     * A non-null bundle only triggers the same rebuild as initData, and nothing is read from it.
     * All cached lists, the filters and the first-call flag are reset, so the next getData fetches
     * again.
     */
    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mLocation = new Location("");
            if (!MyApplication.getInstance().getIsGuest()) {
                User user = MyApplication.getInstance().getUser_2();
                mMyLocation = new Location("");
                mMyLocation.setLatitude(user.latitude);
                mMyLocation.setLongitude(user.longitude);
                mLocation.set(mMyLocation);
                showMyLocation = true;
            } else {
                //Hong Kong coordinate
                mLocation.setLatitude(22.298785);
                mLocation.setLongitude(114.1721535);
            }

            mAllRequests = new ArrayList<>();
            mAllParents = new ArrayList<>();
            mAllEvents = new ArrayList<>();
            mParents = new ArrayList<>();
            mEvents = new ArrayList<>();
            mInterests = new ArrayList<>();
            TypedArray interestPinImageArr = mContext.getResources().obtainTypedArray(R.array.option_interest_pin_images);
            String[] interestTextArr = mContext.getResources().getStringArray(R.array.option_interest_texts);
            int[] interestIdArr = mContext.getResources().getIntArray(R.array.option_interest_ids);
            int len = Math.min(interestTextArr.length, interestIdArr.length);
            for (int i = 0; i < len; ++i) {
                Option option = new Option(interestIdArr[i], interestPinImageArr.getResourceId(i, 0), interestTextArr[i]);
                mInterests.add(option);
            }
            interestPinImageArr.recycle();

            mFilters = new ArrayList<>();
            mFilters.add(new FilterRequest());
            mFilters.add(new FilterParent());
            mFilters.add(new FilterEvent());
            mIsFirst = true;
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.app_name));
    }

    /**
     * Hands the view all requests plus the filtered parent and event lists. These list objects are
     * later cleared and refilled in place, so references the view keeps stay current.
     */
    @Override
    public void setViews() {
        mView.setViews(mAllRequests, mParents, mEvents);
    }

    /**
     * Skips the first call after setup, then chooses lists by tab. Tab 0 shows every unfiltered
     * list, 1 swaps in the filtered parents and 2 the filtered events; any other position does
     * nothing.
     */
    @Override
    public void updateViews(int position) {
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            switch (position) {
                case 0:
                    mView.updateViews(mAllRequests, mAllParents, mAllEvents);
                    break;
                case 1:
                    mView.updateViews(mAllRequests, mParents, mAllEvents);
                    break;
                case 2:
                    mView.updateViews(mAllRequests, mAllParents, mEvents);
                    break;
            }
        }
    }

    /**
     * Returns the field itself, so a caller that changes the returned Location changes the search
     * centre.
     */
    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Arguments come longitude first. The existing Location is changed in place, and the cached
     * lists are kept until a refresh.
     */
    @Override
    public void updateLocation(double longitude, double latitude) {

        mLocation.setLatitude(latitude);
        mLocation.setLongitude(longitude);
    }

    /**
     * Only shows the badge of the filter at this tab position; a position outside 0 to 2 throws
     * from List.get.
     */
    @Override
    public void updateFilter(int position) {

        Filter filterBG = mFilters.get(position);
        mView.updateBadge(filterBG.getBadge());
    }

    @Override
    public void clickFilter(int position) {

        Filter filter = mFilters.get(position);
        mView.gotoFilterPage(filter);
    }

    /**
     * Clearing mParents makes the next getParents call fetch with the new filter instead of
     * reusing cached results.
     */
    @Override
    public void updateFilterParent(FilterParent filterParent) {

        mFilters.set(1, filterParent);
        mParents.clear();
        mView.updateBadge(filterParent.getBadge());
    }

    /**
     * Works like updateFilterParent for slot 2: the cleared mEvents forces the next getEvents to
     * fetch again.
     */
    @Override
    public void updateFilterEvent(FilterEvent filterEvent) {

        mFilters.set(2, filterEvent);
        mEvents.clear();
        mView.updateBadge(filterEvent.getBadge());
    }

    /**
     * Fetches only when all three unfiltered lists are empty, and otherwise replays the cached
     * lists to the view without a network call. So if any one list is non-empty, for example
     * requests came back while users and events were empty, no fetch is made.
     */
    @Override
    public void getData() {

        if (mAllRequests.isEmpty() && mAllParents.isEmpty() && mAllEvents.isEmpty()) {
            mView.showProgressDialog();
            NetWorkHelper.getInstance().getMap(mLocation.getLongitude(), mLocation.getLatitude(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        // A body that is not valid JSON, or lacks status or errorCode, goes to the
                        // JSONException branch.
                        JSONObject jsonRoot = new JSONObject(response.body().string());
                        JSONObject jsonStatus = jsonRoot.getJSONObject("status");
                        int errorCode = jsonStatus.getInt("errorCode");
                        // A non-zero errorCode is a failure reported by the server: its errorMsg
                        // goes to the view and the lists stay untouched.
                        if (errorCode != 0) {
                            final String errorMsg = jsonStatus.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {
                            Gson gson = new Gson();

                            // The data value is read as a string by org.json and parsed a second
                            // time with Gson's parser.
                            JsonObject jsonData = new JsonParser().parse(jsonRoot.getString("data")).getAsJsonObject();
                            // When present, the token replaces the one held by the application.
                            if (jsonData.has("access_token")) {
                                String accessToken = jsonData.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonArray jsonEvents = jsonData.get("events").getAsJsonArray();
                            List<Event> tempEvents = new ArrayList<>();
                            for (int i = 0, len = jsonEvents.size(); i < len; ++i) {
                                JsonObject jsonEvent = jsonEvents.get(i).getAsJsonObject();
                                Event event = gson.fromJson(jsonEvent, Event.class);
                                tempEvents.add(event);
                            }
                            // The lists change on the main thread, so that no layout pass sees them
                            // half done.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mAllEvents.clear();
                                mAllEvents.addAll(tempEvents);

                                // Requests and users are parsed here inside the posted task, while
                                // events were parsed in the callback before posting.
                                JsonArray jsonRequests = jsonData.get("requests").getAsJsonArray();
                                List<Request> tempRequests = new ArrayList<>();
                                for (int i = 0, len = jsonRequests.size(); i < len; ++i) {
                                    JsonObject jsonRequest = jsonRequests.get(i).getAsJsonObject();
                                    Request request = gson.fromJson(jsonRequest, Request.class);
                                    tempRequests.add(request);
                                }
                                mAllRequests.clear();
                                mAllRequests.addAll(tempRequests);

                                JsonArray jsonUsers = jsonData.get("users").getAsJsonArray();
                                List<User> tempUsers = new ArrayList<>();
                                for (int i = 0, len = jsonUsers.size(); i < len; ++i) {
                                    JsonObject jsonUser = jsonUsers.get(i).getAsJsonObject();
                                    User user = gson.fromJson(jsonUser, User.class);
                                    tempUsers.add(user);
                                }
                                mAllParents.clear();
                                mAllParents.addAll(tempUsers);

                                // The view is told only after all three lists are refilled, so
                                // each update sees the whole payload.
                                mView.updateRequestsRecyclerView();
                                mView.updateMap(mAllRequests, mAllParents, mAllEvents, mInterests);
                                mView.updateViews(mAllRequests, mAllParents, mAllEvents);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    } finally {
                        // Runs on every outcome of the callback. The dialog is therefore closed
                        // when the callback returns, which may be before the posted list update
                        // has run.
                        mView.hideProgressDialog();
                    }
                }
            });
        } else {
            mView.updateRequestsRecyclerView();
            mView.updateMap(mAllRequests, mAllParents, mAllEvents, mInterests);
            mView.updateViews(mAllRequests, mAllParents, mAllEvents);
        }
    }

    /**
     * Clears every cached list, unfiltered ones included, then fetches only the current tab. For
     * example, position 1 reloads parents, while requests and events stay empty until getData next
     * runs and finds all three empty.
     */
    @Override
    public void refreshData(int position) {

        mAllRequests.clear();
        mAllEvents.clear();
        mAllParents.clear();
        mParents.clear();
        mEvents.clear();

        switch (position) {
            case 0:
                getData();
                break;
            case 1:
                getParents();
                break;
            case 2:
                getEvents();
                break;
        }
    }

    /**
     * The position indexes mAllRequests, the list handed to the view for requests.
     */
    @Override
    public void clickRequest(int position) {

        Request request = mAllRequests.get(position);
        mView.gotoRequestPage(request);
    }

    /**
     * Follows the same cache rule as getData but for mParents alone, fetching with the
     * FilterParent in slot 1 around mLocation.
     */
    @Override
    public void getParents() {

        if (mParents.isEmpty()) {
            mView.showProgressDialog();
            NetWorkHelper.getInstance().getUsers((FilterParent) mFilters.get(1), mLocation.getLongitude(), mLocation.getLatitude(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        // Checks the HTTP status before parsing. A 2xx or 3xx code goes on to JSON
                        // parsing; any other code closes the body and shows a network error.
                        if (response.code() >= 200 && response.code() < 400) {
                            JSONObject jsonRoot = new JSONObject(response.body().string());
                            JSONObject jsonStatus = jsonRoot.getJSONObject("status");
                            int errorCode = jsonStatus.getInt("errorCode");
                            if (errorCode != 0) {
                                final String errorMsg = jsonStatus.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {

                                Gson gson = new Gson();

                                JsonObject jsonData = new JsonParser().parse(jsonRoot.getString("data")).getAsJsonObject();
                                if (jsonData.has("access_token")) {
                                    String accessToken = jsonData.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }
                                JsonArray jsonUsers = jsonData.get("users").getAsJsonArray();
                                List<User> tempUsers = new ArrayList<>();
                                for (int i = 0, len = jsonUsers.size(); i < len; ++i) {
                                    JsonObject jsonUser = jsonUsers.get(i).getAsJsonObject();
                                    User user = gson.fromJson(jsonUser, User.class);
                                    tempUsers.add(user);
                                }

                                // The lists change on the main thread, so that no layout pass sees
                                // them half done.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    mParents.clear();
                                    mParents.addAll(tempUsers);
                                    mView.updateParentsRecyclerView();
                                    mView.updateMap(mParents);
                                    mView.updateViews(mAllRequests, mParents, mAllEvents);
                                });
                            }
                        } else {
                            response.body().close();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        } else {
            mView.updateParentsRecyclerView();
            mView.updateMap(mParents);
            mView.updateViews(mAllRequests, mParents, mAllEvents);
        }
    }

    /**
     * Indexes mParents, the filtered list, not mAllParents.
     */
    @Override
    public void clickParent(int position) {

        User user = mParents.get(position);
        mView.gotoParentPage(user);
    }

    @Override
    public void clickHiParent(int position) {

        User user = mParents.get(position);
        mView.gotoChatPage(user);
    }

    /**
     * Works like getParents but for events, using the FilterEvent in slot 2. The view also
     * receives the interest options built in initData.
     */
    @Override
    public void getEvents() {

        if (mEvents.isEmpty()) {
            mView.showProgressDialog();
            NetWorkHelper.getInstance().getEvents((FilterEvent) mFilters.get(2), mLocation.getLongitude(), mLocation.getLatitude(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        JSONObject jsonRoot = new JSONObject(response.body().string());
                        JSONObject jsonStatus = jsonRoot.getJSONObject("status");
                        int errorCode = jsonStatus.getInt("errorCode");
                        if (errorCode != 0) {
                            final String errorMsg = jsonStatus.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        } else {

                            Gson gson = new Gson();

                            JsonObject jsonData = new JsonParser().parse(jsonRoot.getString("data")).getAsJsonObject();
                            if (jsonData.has("access_token")) {
                                String accessToken = jsonData.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray jsonEvents = jsonData.get("events").getAsJsonArray();
                            List<Event> tempEvents = new ArrayList<>();
                            for (int i = 0, len = jsonEvents.size(); i < len; ++i) {
                                JsonObject jsonEvent = jsonEvents.get(i).getAsJsonObject();
                                Event event = gson.fromJson(jsonEvent, Event.class);
                                tempEvents.add(event);
                            }

                            // The lists change on the main thread, so that no layout pass sees them
                            // half done.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mEvents.clear();
                                mEvents.addAll(tempEvents);
                                mView.updateEventsRecyclerView();
                                mView.updateMap(mEvents, mInterests);
                                mView.updateViews(mAllRequests, mAllParents, mEvents);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    } finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        } else {
            mView.updateEventsRecyclerView();
            mView.updateMap(mEvents, mInterests);
            mView.updateViews(mAllRequests, mAllParents, mEvents);
        }
    }

    /**
     * The event is saved in the application's Event cache, and only its id is handed to the view.
     */
    @Override
    public void clickEvent(int position) {

        Event event = mEvents.get(position);
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
        mView.gotoEventPage(event.id);
    }

    @Override
    public void clickRegister() {

        mView.gotoLoginRegisterPage();
    }

    @Override
    public void addEvent(Event event) {

        // New events go to the front of the combined list, and of the filtered list once it has
        // been fetched; the view only gets a general refresh.
        mAllEvents.add(0, event);
        // An empty mEvents means not yet fetched. Inserting into it would make getEvents treat
        // this one event as the whole filtered result and skip the fetch.
        if (!mEvents.isEmpty()) {
            mEvents.add(0, event);
        }
        mView.notifyRecyclerViewAdapter();
    }

    /**
     * Both lists are searched with indexOf, so matching relies on Event.equals; if the event is
     * not in a list, that list is left as it is.
     */
    @Override
    public void deleteEvent(Event event) {

        int index = mAllEvents.indexOf(event);
        if (index >= 0) {
            mAllEvents.remove(index);
        }

        index = mEvents.indexOf(event);
        if (index >= 0) {
            mEvents.remove(index);
        }

        mView.notifyRecyclerViewAdapter();
    }

    /**
     * Finds the stored copy by equals and merges the incoming fields into it with update, keeping
     * the same object in the list.
     */
    @Override
    public void updateEvent(Event event) {

        int index = mAllEvents.indexOf(event);
        if (index >= 0) {
            Event temp = mAllEvents.get(index);
            temp.update(event);
        }
        index = mEvents.indexOf(event);
        if (index >= 0) {
            Event temp = mEvents.get(index);
            temp.update(event);
        }

        mView.notifyRecyclerViewAdapter();
    }

    /**
     * Requests have no filtered list, so only mAllRequests takes the new request at the front.
     */
    @Override
    public void addRequest(Request request) {

        mAllRequests.add(0, request);
        mView.notifyRecyclerViewAdapter();
    }

    /**
     * Uses the same equals-based lookup as deleteEvent, on mAllRequests only.
     */
    @Override
    public void deleteRequest(Request request) {

        int index = mAllRequests.indexOf(request);
        if (index >= 0) {
            mAllRequests.remove(index);
        }

        mView.notifyRecyclerViewAdapter();
    }

    /**
     * Merges into the stored request found by equals; the list is unchanged when there is no
     * match.
     */
    @Override
    public void updateRequest(Request request) {

        int index = mAllRequests.indexOf(request);
        if (index >= 0) {
            Request temp = mAllRequests.get(index);
            temp.update(request);
        }

        mView.notifyRecyclerViewAdapter();
    }

    /**
     * On success, shows the check-email dialog with the signed-in user's current email; a server
     * error shows errorMsg instead.
     */
    @Override
    public void resendVerifyEmail() {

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
                    JSONObject jsonRoot = new JSONObject(response.body().string());
                    JSONObject jsonStatus = jsonRoot.getJSONObject("status");
                    int errorCode = jsonStatus.getInt("errorCode");
                    if (errorCode != 0) {
                        final String errorMsg = jsonStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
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

    /**
     * Sends the new address to the server. On success, the returned user, if present, is merged
     * into the application's user and posted as an ACTION_UPDATE UserEvent on the default
     * EventBus. This method moves neither mLocation nor mMyLocation; updateUser does that.
     */
    @Override
    public void updateAddress(String address, double latitude, double longitude) {

        mView.showProgressDialog();
        NetWorkHelper.getInstance().updateAddress(address, latitude, longitude, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject jsonRoot = new JSONObject(response.body().string());
                    JSONObject jsonStatus = jsonRoot.getJSONObject("status");
                    int errorCode = jsonStatus.getInt("errorCode");
                    if (errorCode != 0) {
                        final String errorMsg = jsonStatus.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonObject jsonData = new JsonParser().parse(jsonRoot.getString("data")).getAsJsonObject();
                        if (jsonData.has("access_token")) {
                            String accessToken = jsonData.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        if (jsonData.has("user")) {
                            JsonObject jsonUser = jsonData.get("user").getAsJsonObject();
                            // Parses the user object's JSON text into a new User, which is merged
                            // into the held user rather than replacing it.
                            User user = new Gson().fromJson(jsonUser.toString(), User.class);
                            MyApplication.getInstance().getUser_2().update(user);
                            EventBus.getDefault().post(new UserEvent(user, Constants.ACTION_UPDATE));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public boolean showMyLocation() {
        return showMyLocation;
    }

    @Override
    public Location getMyLocation() {
        return mMyLocation;
    }

    /**
     * Turns on the own-location flag and rebuilds mMyLocation from the user's coordinates, leaving
     * the search centre mLocation where it is.
     */
    @Override
    public void updateUser(User user) {
        showMyLocation = true;
        mMyLocation = new Location("");
        mMyLocation.setLongitude(user.longitude);
        mMyLocation.setLatitude(user.latitude);
    }
}
