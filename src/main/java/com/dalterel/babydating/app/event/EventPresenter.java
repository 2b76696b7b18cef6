/*
 * Drives the detail screen for one event. It shows the event from the app's model cache, fetches
 * it through NetWorkHelper when it is absent or lacks details, and pushes it to the view. User
 * actions send requests whose callbacks read a JSON envelope: a "status" object carries errorCode
 * and errorMsg, and when errorCode is 0 a "data" string is parsed and any access_token in it is
 * stored. Results update mEvent or the cache and are broadcast on EventBus as EventEvent with an
 * action constant. eventId must be set by initData or restoreInstanceState before getEvent, and
 * most actions read mEvent, so it must be loaded first.
 */
package com.dalterel.babydating.app.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPresenter implements EventContract.Presenter {

    private Context mContext;
    private EventContract.View mView;

    /**
     * When true, setViews opens the share dialog right after filling the views; saved to and
     * restored from the instance bundle.
     */
    private boolean mIsShare;
    /**
     * Id used both for the cache lookup and for the server request in getEvent; survives
     * recreation under the bundle key "eventId".
     */
    private int eventId;
    /**
     * Current event; null until getEvent finds it in the cache or a fetch succeeds. The fetch
     * replaces it, while bookmark and update(Event) change it in place.
     */
    private Event mEvent;

    /**
     * Set once by onMapReady and never cleared here; updateViews draws the map only when it is
     * true, so the map is drawn by whichever of map readiness or event arrival happens second.
     */
    private boolean mapIsReady;

    /**
     * Registers itself on the view so the view can forward user actions; a null view or context
     * leaves that field unset.
     */
    public EventPresenter(@NonNull EventContract.View eventView, @Nullable Context context) {
        if (eventView != null) {
            mView = eventView;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Values for a fresh start; restoreInstanceState overwrites them when a saved bundle exists.
     */
    public void initData(boolean isShare, int eventId) {
        mIsShare = isShare;
        this.eventId = eventId;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreInstanceState, or a recreated screen would
        // load event 0.
        outState.putBoolean("is_share", mIsShare);
        outState.putInt("eventId", eventId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle means first creation, so the values from initData are kept; missing keys
        // read back as false and 0.
        if (savedInstanceState != null) {
            mIsShare = savedInstanceState.getBoolean("is_share");
            eventId = savedInstanceState.getInt("eventId");
        }
    }

    @Override
    public void setTitle() {
        // Passes null, so the presenter supplies no title text of its own.
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        // mEvent is passed as is and may still be null if this runs before getEvent has found
        // anything.
        mView.setViews(mEvent);
        if (mIsShare) {
            mView.popUpShareDialog();
        }
    }

    @Override
    public void getEvent() {
        // Cache first, so a stored copy appears at once without waiting for the network.
        mEvent = (Event) MyApplication.getInstance().getCacheForModelClass(Event.class).findById(eventId);
        if (mEvent != null) {
            updateViews();
        }
        // Fetches when nothing is cached or when the cached copy is only a summary.
        // parseEventFromJsonObject sets hasDetails, and the result is saved, so a later getEvent
        // for the same id is served from the cache alone.
        if (mEvent == null || !mEvent.hasDetails) {
            mView.showProgressDialog();
            NetWorkHelper.getInstance().getEvent(eventId, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Reads the whole body once; the status object decides between the error
                        // path and the data path.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                        int errorCode = jsonObject_status.getInt("errorCode");
                        // On a server error the cached event, if any, stays on screen and only the
                        // message is shown.
                        if (errorCode != 0) {
                            String errorMsg = jsonObject_status.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        }
                        else {
                            // "data" is read as a string with org.json and parsed again with
                            // Gson's JsonParser, so the Gson model mapping in
                            // parseEventFromJsonObject can take it.
                            JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            // The server may return a new token in any response; storing it keeps
                            // later requests authorised.
                            if (jsonObject_data.has("access_token")) {
                                String accessToken = jsonObject_data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }
                            JsonArray jsonArray = jsonObject_data.get("events").getAsJsonArray();
                            // Only the first array element is used. An empty array closes the
                            // view, because there is no event to show.
                            if (jsonArray.size() > 0) {
                                JsonObject jsonObject_event = jsonArray.get(0).getAsJsonObject();
                                Event event = parseEventFromJsonObject(jsonObject_event);
                                mEvent = event;
                                // Saving the detailed event lets the next getEvent skip the
                                // network, since hasDetails is now true.
                                MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
                                updateViews();
                            }
                            else {
                                mView.destroy();
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void updateViews() {
        // Does nothing while no event is loaded. Map drawing waits for mapIsReady, and onMapReady
        // covers the case where the event arrived first.
        if (mEvent != null) {
            mView.updateViews(mEvent);
            if (mapIsReady) {
                mView.updateMap(mEvent);
            }
        }
    }

    /**
     * When the event is already loaded, the map is drawn now. The flag is always set, so
     * updateViews can draw the map whenever the event arrives or changes.
     */
    @Override
    public void onMapReady() {
        mapIsReady = true;
        if (mEvent != null) {
            mView.updateMap(mEvent);
        }
    }

    @Override
    public boolean isMine() {
        // False while no event is loaded; otherwise compares the event owner's userId with the
        // current user's id.
        return mEvent != null && mEvent.userId == MyApplication.getInstance().getUser_2().id;
    }

    @Override
    public void bookmark() {
        // Optimistic toggle before the request: 1 - 1 gives 0 and 1 - 0 gives 1, and the view
        // shows the new state at once.
        mEvent.isBookmark = 1 - mEvent.isBookmark;
        mView.updateViews(mEvent);

        // Branches on the new value: a value that became 1 sends a bookmark request, otherwise an
        // unbookmark request.
        if (mEvent.isBookmark == 1) {
            NetWorkHelper.getInstance().bookmarkEvent(mEvent.id, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure rolls the optimistic toggle back to 0 and redraws.
                    mEvent.isBookmark = 0;
                    mView.updateViews(mEvent);
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                        int errorCode = jsonObject_status.getInt("errorCode");
                        if (errorCode != 0) {
                            // A server error also rolls back to 0 before showing the message.
                            mEvent.isBookmark = 0;
                            mView.updateViews(mEvent);
                            String errorMsg = jsonObject_status.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        }
                        else {
                            JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (jsonObject_data.has("access_token")) {
                                String accessToken = jsonObject_data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            // The returned event is saved to the cache and posted twice, first as
                            // an update and then as a bookmark, so listeners for either action
                            // receive it. mEvent itself is not replaced and keeps the toggled
                            // flag.
                            JsonObject jsonObject_event = jsonObject_data.get("event").getAsJsonObject();
                            Event event = parseEventFromJsonObject(jsonObject_event);
                            MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_BOOKMARK));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        }
        else {
            NetWorkHelper.getInstance().unbookmarkEvent(mEvent.id, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure restores 1, undoing the optimistic unbookmark.
                    mEvent.isBookmark = 1;
                    mView.updateViews(mEvent);
                    mView.hideProgressDialog();
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                        int errorCode = jsonObject_status.getInt("errorCode");
                        if (errorCode != 0) {
                            // A server error restores the bookmark flag the same way.
                            mEvent.isBookmark = 1;
                            mView.updateViews(mEvent);
                            String errorMsg = jsonObject_status.getString("errorMsg");
                            mView.showErrorMessage(errorCode, errorMsg);
                        }
                        else {
                            JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (jsonObject_data.has("access_token")) {
                                String accessToken = jsonObject_data.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            JsonObject jsonObject_event = jsonObject_data.get("event").getAsJsonObject();
                            // As in the bookmark path, the returned event is saved to the cache.
                            Event event = parseEventFromJsonObject(jsonObject_event);
                            MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
                            // Posted as an update and then as an unbookmark, mirroring the
                            // bookmark branch.
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                            EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UNBOOKMARK));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finally {
                        mView.hideProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void share() {
        mView.popUpSelectShareDialog();
    }

    @Override
    public void shareInApp() {
        mView.gotoSharePage(mEvent.id);
    }

    @Override
    public void shareOutApp() {
        // Builds the public link from the host and id; for a host "H/" and id 42 the url becomes
        // "H/events/42". It is stored on mEvent.url, replacing any url the event had.
        mEvent.url = NetWorkHelper.getInstance().getHost() + "events/" + mEvent.id;
        // The string resource receives the event name first and the url second, so its
        // placeholders must follow that order.
        String messageText = String.format(mContext.getString(R.string.share_event_text),  mEvent.name, mEvent.url);
        mView.share(messageText);
    }

    @Override
    public void report() {
        mView.gotoReportPage(mEvent.id);
    }

    @Override
    public void delete() {
        mView.showProgressDialog();
        // No optimistic change here; the view is closed only after the server confirms.
        NetWorkHelper.getInstance().deleteEvent(mEvent.id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        // Broadcasts the local mEvent with ACTION_DELETE before closing, so other
                        // screens can drop it. The cache is not changed here.
                        EventBus.getDefault().post(new EventEvent(mEvent, Constants.ACTION_DELETE));
                        mView.destroy();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void edit() {
        mView.gotoEditEventPage(mEvent);
    }

    @Override
    public void update(Event event) {
        // Merges the edited fields into the current event; it calls the view directly, not the
        // presenter's updateViews, so the map is not redrawn.
        mEvent.update(event);
        mView.updateViews(mEvent);
    }

    @Override
    public void clickHost() {
        mView.gotoParentPage(mEvent.host);
    }

    @Override
    public void clickContact() {
        mView.showProgressDialog();
        // The chat page opens only after the server accepts the contact request; it gets an empty
        // string and the host.
        NetWorkHelper.getInstance().contactHostEvent(mEvent.id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        mView.gotoChatPage("", mEvent.host);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void clickGuests() {
        mView.gotoGuestListPage(mEvent, mEvent.participants);
    }

    @Override
    public void join(int adults, List<Integer> children, int infants) {
        mView.showProgressDialog();
        // Sends the party size. On success the parsed event is broadcast and passed to the
        // calendar page, while mEvent and the cache are left unchanged here.
        NetWorkHelper.getInstance().joinEvent(mEvent.id, adults, children, infants, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (jsonObject_data.has("access_token")) {
                            String accessToken = jsonObject_data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        JsonObject jsonObject_event =  jsonObject_data.get("event").getAsJsonObject();
                        Event event = parseEventFromJsonObject(jsonObject_event);
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                        mView.gotoCalendarPage(event);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void update(int userId, int adults, List<Integer> children, int infants) {
        // Builds the changed participation for the given user; the children list is appended to
        // the participant's own list.
        Participant participant = new Participant();
        participant.userId = userId;
        participant.adults = adults;
        participant.children.addAll(children);
        participant.infants = infants;
        mView.showProgressDialog();
        // Uses the same endpoint as removeParticipant. On success the new event is only broadcast,
        // and mEvent is not replaced.
        NetWorkHelper.getInstance().updateJoinEvent(mEvent.id, participant, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (jsonObject_data.has("access_token")) {
                            String accessToken = jsonObject_data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonObject jsonObject_event =  jsonObject_data.get("event").getAsJsonObject();
                        Event event = parseEventFromJsonObject(jsonObject_event);
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void addEventToCalendar() {
        // Writes the current event into the device calendar; mEvent must be loaded.
        addEventInSystemCalendar(mEvent);
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }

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
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        // Success shows a dialog naming the current user's email, so the user
                        // knows where the new message went.
                        mView.popUpCheckEmailDialog(MyApplication.getInstance().getUser_2().email);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void editParticipant() {
        // Opens the edit dialog for the first participant entry that belongs to the current user;
        // if none matches, nothing is shown.
        for (Participant participant : mEvent.participants) {
            if (participant.userId == MyApplication.getInstance().getUser_2().id) {
                mView.popUpSelectEditDialog(participant);
                break;
            }
        }
    }

    @Override
    public void removeParticipant() {
        // Leaving the event is sent as an update with no adults
        Participant participant = new Participant(MyApplication.getInstance().getUser_2().id);
        participant.adults = 0;
        mView.showProgressDialog();
        // On success the parsed event is broadcast as an update; the current event is not changed
        // here.
        NetWorkHelper.getInstance().updateJoinEvent(mEvent.id, participant, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                    int errorCode = jsonObject_status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = jsonObject_status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    }
                    else {
                        JsonObject jsonObject_data = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        if (jsonObject_data.has("access_token")) {
                            String accessToken = jsonObject_data.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonObject jsonObject_event =  jsonObject_data.get("event").getAsJsonObject();
                        Event event = parseEventFromJsonObject(jsonObject_event);
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_UPDATE));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Gson fills the Event from matching fields. Two flags are then derived: noLimit when
     * "max_people" is JSON null, and hasDetails, which marks the event as complete so getEvent
     * will not fetch it again.
     */
    private Event parseEventFromJsonObject(JsonObject jsonObject) {
        Gson gson = new Gson();
        Event event = gson.fromJson(jsonObject, Event.class);
        if (jsonObject.get("max_people").isJsonNull()) {
            event.noLimit = true;
        }
        event.hasDetails = true;

        return event;
    }

    private void addEventInSystemCalendar(Event mEvent) {
        // Inserts through the standard Android calendar provider URI into the calendar with id 1;
        // the insert needs the calendar write permission.
        String calendarURL = "content://com.android.calendar/events";
        Uri calendars = Uri.parse(calendarURL);
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues contentValuesForEvent = new ContentValues();
        int calID = 1;

        contentValuesForEvent.put("calendar_id", calID);
        contentValuesForEvent.put("title", mEvent.name);
        contentValuesForEvent.put("eventLocation", mEvent.venue);
        // Uses the device's default time zone id for the new entry.
        contentValuesForEvent.put("eventTimezone", TimeZone.getDefault().getID());
        // The stored times are in seconds and the provider expects milliseconds. The 1000L literal
        // forces long arithmetic: 1,500,000,000 s times 1000 is 1.5e12, far beyond int range.
        contentValuesForEvent.put("dtstart", mEvent.startDatetime * 1000L);
        contentValuesForEvent.put("dtend", mEvent.endDatetime * 1000L);
        contentValuesForEvent.put("description", mEvent.about);

        // The returned Uri of the new row is not kept, so the entry is not tracked afterwards.
        contentResolver.insert(calendars, contentValuesForEvent);
    }

}
