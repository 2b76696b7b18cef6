/*
 * Holds the single event being edited and applies each field change from the view to it, usually
 * followed by a full redraw through updateViews. initData must supply the event before setViews,
 * because all methods read mEvent without a null check. The event survives recreation through the
 * "event" key of the saved-state bundle. save() sends the event over the network, parses the
 * status/data reply, and on success broadcasts the server's copy on EventBus and closes the view.
 */
package com.dalterel.babydating.app.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEventPresenter implements EditEventContract.Presenter {

    private EditEventContract.View mView;
    private Context mContext;
    private Event mEvent;

    /**
     * Registers itself on the view so the fragment can call back. A null context is simply not
     * stored, and later string lookups rely on it being set.
     */
    public EditEventPresenter(@NonNull EditEventContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) mContext = context;
    }

    public void initData(Event event) {
        mEvent = event;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("event", mEvent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) mEvent = savedInstanceState.getParcelable("event");
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.edit_title_event));
    }

    @Override
    public void setViews() {
        // An event whose start time has passed may not be edited. The error's callback closes the
        // view instead of showing the form.
        if (isEventStarted()) {
            mView.showErrorMessage(0, mContext.getString(R.string.error_event_edit_started), () -> mView.destroy());
        } else {
            mView.setViews(mEvent);
        }

    }

    @Override
    public void updateViews() {
        mView.updateViews(mEvent);
    }

    @Override
    public void updateName(String name) {
        mEvent.name = name;
        mView.updateViews(mEvent);
    }

    @Override
    public void clickStartDatetime() {
        mView.popUpSelectStartDatetimeDialog(mEvent);
    }

    @Override
    public void updateStartDatetime(long startDatetime) {
        mEvent.startDatetime = startDatetime;
        mView.updateViews(mEvent);
    }

    @Override
    public boolean isEventStarted() {
        // Event datetimes are stored in seconds
        Calendar c = Calendar.getInstance();
        // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 5,000,999 ms becomes
        // 5,000 s. An event starting at second 4,999 counts as started, while one at 5,000 does
        // not.
        return mEvent.startDatetime < c.getTimeInMillis() / 1000L;
    }

    @Override
    public boolean eventStartsWithin4Hours() {
        return mEvent.startsWithin4Hours();
    }

    @Override
    public void clickEndDatetime() {
        mView.popUpSelectEndDatetimeDialog(mEvent);
    }

    @Override
    public void updateEndDatetime(long endDatetime) {
        mEvent.endDatetime = endDatetime;
        mView.updateViews(mEvent);
    }

    @Override
    public boolean isEndDatetimeBeforeNow() {
        Calendar c = Calendar.getInstance();
        // Uses the same seconds conversion as isEventStarted. An end equal to the current second
        // is not treated as past.
        return mEvent.endDatetime < c.getTimeInMillis() / 1000L ;
    }

    @Override
    public boolean isEndDatetimeBeforeStartDatetime() {
        // Strictly less, so an end equal to the start passes this check.
        return  mEvent.endDatetime < mEvent.startDatetime;
    }

    @Override
    public void clickVenue() {
        mView.gotoVenuePage();
    }

    @Override
    public void updateVenue(String venue, double longitude, double latitude) {
        mEvent.venue = venue;
        mEvent.longitude = longitude;
        mEvent.latitude = latitude;
        mView.updateViews(mEvent);
    }

    @Override
    public void updateAddress(String address) {
        mEvent.address = address;
        mView.updateViews(mEvent);
    }

    @Override
    public void clickInterest() {
        mView.gotoInterestPage(mEvent);
    }

    @Override
    public void clickAge(int position) {
        // Maps the list position to the age id held in the application's age list. Membership is
        // then toggled: with ages [3, 7] and id 7 the list becomes [3], and with id 5 it becomes
        // [3, 7, 5].
        int id = MyApplication.getInstance().getAges().get(position).id;
        if (mEvent.ages.contains(id)) {
            // The Integer cast selects List.remove(Object). Passing the int would call
            // remove(index) and remove the element at position id.
            mEvent.ages.remove((Integer) id);
        } else {
            mEvent.ages.add(id);
        }
        mView.updateViews(mEvent);
    }

    @Override
    public void clickAge() {
        mView.popUpSelectAgeDialog();
    }

    @Override
    public void updateAge(int age) {
        mEvent.age = age;
        mView.updateViews(mEvent);
    }

    @Override
    public void clickPrice() {
        mView.popUpSelectPriceDialog();
    }

    @Override
    public void updatePrice(int price) {
        mEvent.price = price;
        mView.updateViews(mEvent);
    }

    @Override
    public void updatePriceAdult(int price) {
        mEvent.priceAdult = price;
        mView.updateViews(mEvent);
    }

    @Override
    public void updatePriceKid(int price) {
        mEvent.priceKid = price;
        mView.updateViews(mEvent);
    }

    @Override
    public void clickLanguage() {
        mView.popUpSelectLanguageDialog();
    }

    @Override
    public void updateLanguage(int language) {
        mEvent.language = language;
        mView.updateViews(mEvent);
    }

    @Override
    public void updatePeople(int people) {
        mEvent.people = people;
    }

    @Override
    public void updatePeopleNoLimit(boolean noLimit) {
        mEvent.noLimit = noLimit;
        mView.updateViews(mEvent);
    }

    @Override
    public void updateAbout(String about) {
        mEvent.about = about;
        mView.updateViews(mEvent);
    }

    @Override
    public void updatePrepare(String notes) {
        mEvent.notes = notes;
        mView.updateViews(mEvent);
    }

    @Override
    public void addPhotos(List<String> photos) {
        // Wraps each path string in a new Photo and appends it after the existing photos. Only the
        // photo list adapter is told to refresh.
        for (String s : photos) mEvent.photos.add(new Photo(s));
        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void updatePhotos(List<Photo> photos) {
        // Replaces the list contents in place rather than the list object, so anything holding the
        // same list reference sees the new photos.
        mEvent.photos.clear();
        mEvent.photos.addAll(photos);
        mView.notifyPhotoRecyclerViewAdapter();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void save() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog opened here is hidden in the failure callback or in the
                // finally block of the response handler.
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // NetWorkHelper receives the whole event, and the outcome arrives only through
                // this okhttp Callback.
                NetWorkHelper.getInstance().editEvent(mEvent, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jo = new JSONObject(response.body().string());
                            JSONObject joStatus = jo.getJSONObject("status");

                            // The reply wraps a status object. Any nonzero errorCode is shown with
                            // the server's errorMsg and the view stays open.
                            int errorCode = joStatus.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMessage = joStatus.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMessage);
                            } else {
                                Gson gson = new Gson();

                                // The "data" value is read as a string through org.json and parsed
                                // again into a Gson tree so Gson can map the nested event.
                                JsonElement je = new JsonParser().parse(jo.getString("data"));
                                JsonObject joData = je.getAsJsonObject();

                                // A refreshed access token may come with the reply. When present,
                                // it replaces the one stored in the application.
                                if (joData.has("access_token")) {
                                    String accessToken = joData.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }

                                Event responseEvent = gson.fromJson(joData.get("event").getAsJsonObject(), Event.class);
                                // The posted event keeps the local noLimit choice instead of any
                                // value Gson read from the reply.
                                responseEvent.noLimit = mEvent.noLimit;
                                // Subscribers receive the saved event tagged as an update, and the
                                // view then closes.
                                EventBus.getDefault().post(new EventEvent(responseEvent, Constants.ACTION_UPDATE));
                                mView.destroy();
                            }
                        } catch (JSONException e) {
                            // A reply that does not have the expected JSON shape is reported to
                            // the user as a network error.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                return null;
            }
        }.execute();
    }
}
