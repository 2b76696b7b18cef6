/*
 * Loads the current user's events from the server and derives month-year section headers for the
 * list. getEvents sends a request for the user's id, parses the returned events with Gson on the
 * callback thread, and then, on the main thread, clears and refills mEvents and mSections before
 * telling the view to apply the new sections. The view got these same two list objects through
 * setViews and passed them to its adapters, so they are refilled in place and never reassigned.
 * clickEvent looks up the tapped event in mEvents, stores it in the app's model cache, and asks
 * the view to open it by id.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCategoryEventsPresenter implements ProfileCategoryEventsContract.Presenter {

    private ProfileCategoryEventsContract.View mView;

    private Context mContext;

    private User mUser;

    /**
     * This is the list object handed to the view in setViews; its contents change only inside the
     * main-thread post in getEvents.
     */
    private List<Event> mEvents;

    /**
     * Each Section holds the index in mEvents of the first event under a header, so this list must
     * be rebuilt whenever mEvents changes.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> mSections;

    public ProfileCategoryEventsPresenter(@NonNull ProfileCategoryEventsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Sets the user and creates empty lists; setViews and getEvents need this or a non-null
     * restore to have run first, because getEvents reads mUser.id and setViews hands over the
     * lists.
     */
    public void initData() {
        mUser = MyApplication.getInstance().getUser_2();
        mEvents = new ArrayList<>();
        mSections = new ArrayList<>();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Nothing is read from the bundle, and saveInstanceState writes nothing, so a restore only
        // re-reads the user from the application and starts with empty lists that the next fetch
        // fills.
        if (savedInstanceState != null) {
            mUser = MyApplication.getInstance().getUser_2();
            mEvents = new ArrayList<>();
            mSections = new ArrayList<>();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        mView.setViews(mEvents, mSections);
    }

    @Override
    public void getEvents() {
        // OkHttp invokes these callbacks on its own thread. The lists change on the UI thread, so
        // that no layout pass sees them half done.
        NetWorkHelper.getInstance().getEvents(mUser.id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the view gets the generic network-error status with an
                // empty message, and the lists keep their old contents.
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A body that is not valid JSON, or that lacks status or errorCode, ends in
                    // the JSONException branch, which only prints; the finally block still hides
                    // the progress dialog.
                    JSONObject responseJsonObject = new JSONObject(response.body().string());

                    JSONObject statusJsonObject = responseJsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    // Any non-zero errorCode is shown with the server's message, and the lists are
                    // left unchanged.
                    if (errorCode != 0) {
                        String errorMsg = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        // The "data" field is read as a string that holds JSON, so it is parsed a
                        // second time, this time with Gson's parser.
                        JsonObject jsonObject = new JsonParser().parse(responseJsonObject.getString("data")).getAsJsonObject();

                        // The server can send a new access token with the data, and when it does
                        // the token replaces the application's stored one.
                        if (jsonObject.has("access_token")) {
                            String accessToken = jsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonArray jsonEventArray = jsonObject.get("events").getAsJsonArray();

                        // The events are collected in a local list off the main thread, so mEvents
                        // is untouched until the posted block swaps in the new contents all at
                        // once.
                        List<Event> events = new ArrayList<Event>();
                        int size = jsonEventArray.size();
                        for (int i = 0; i < size; i++) {
                            Event event = gson.fromJson(jsonEventArray.get(i).getAsJsonObject(), Event.class);
                            events.add(event);
                        }
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mEvents.clear();
                            mEvents.addAll(events);

                            mSections.clear();
                            // The sections are computed from mEvents after the refill, so every
                            // section index points into the list the adapter is actually showing.
                            mSections.addAll(getSections(mEvents));
                            mView.updateSectionedRecyclerViewAdapter(mSections);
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
    public void clickEvent(int position) {
        // The position must be a valid index into mEvents, which holds events only and no header
        // rows.
        Event event = mEvents.get(position);
        // The full event goes into the application's cache for the Event class, and only its id is
        // passed on to the view.
        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
        mView.gotoEventPage(event.id);
    }

    /**
     * One section starts wherever an event's month-year label differs from the label of the event
     * just before it, and an empty event list yields no sections. For example, labels A, A, B, A
     * give sections at index 0 (A), index 2 (B) and index 3 (A). Only neighbouring events are
     * compared, so grouping relies on the order in which the server returns the events.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> getSections(List<Event> events) {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

        String previousDate = "";
        for (int k = 0; k < events.size(); k++) {
            Event event = events.get(k);
            if (k == 0) {
                previousDate = formatDate(event.startDatetime);
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(k, previousDate));
            } else {
                String currentDate = formatDate(event.startDatetime);
                if (!previousDate.equals(currentDate)) {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(k, currentDate));
                }
                previousDate = currentDate;
            }
        }
        return sections;
    }

    private String formatDate(long second) {
        Calendar calendar = Calendar.getInstance();
        // startDatetime is in seconds, and multiplying by 1000 gives milliseconds, so 1,000,000
        // becomes 1,000,000,000. The flags format the label as month and year without a day, using
        // mContext's locale.
        calendar.setTimeInMillis(second * 1000);
        return DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }
}
