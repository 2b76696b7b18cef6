/*
 * Keeps one Event under construction. Update methods write a field and ask the view to redraw, and
 * click methods open a dialog or another page. initData or restoreInstanceState must set the event
 * before any other call. create posts the event over the network and parses the status. On success
 * it stores any returned access token, caches the event, broadcasts it on EventBus and opens its
 * page.
 */
package com.dalterel.babydating.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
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

public class CreateEventPresenter implements CreateEventContract.Presenter {
    private CreateEventContract.View mView;

    private Event mEvent;

    private Context mContext;

    /**
     * A null view or context leaves the matching field unset. The view is told about this
     * presenter through setPresenter.
     */
    public CreateEventPresenter(@NonNull CreateEventContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    public void initData() {
        mEvent = new Event();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The whole event is parcelled, so every edit made so far survives a restore.
        outState.putParcelable("event", mEvent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mEvent = savedInstanceState.getParcelable("event");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.create_title_event));
    }

    @Override
    public void setViews() {
        mView.setViews(mEvent);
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
    public void updateStartDatetime(long datetime) {
        mEvent.startDatetime = datetime;

        mView.updateViews(mEvent);
    }

    @Override
    public boolean eventStartsWith4Hours() {
        return mEvent.startsWithin4Hours();
    }

    @Override
    public void clickEndDatetime() {
        mView.popUpSelectEndDatetimeDialog(mEvent);
    }

    @Override
    public void updateEndDatetime(long datetime) {
        mEvent.endDatetime = datetime;
        mView.updateViews(mEvent);
    }

    @Override
    public boolean isEndDatetimeBeforeNow() {
        // Event times are in seconds, so the clock's milliseconds are divided by 1000 with
        // truncation first. For example, 90,500 ms becomes 90 s.
        return mEvent.endDatetime < Calendar.getInstance().getTimeInMillis()/1000;
    }

    @Override
    public boolean isEndDatetimeBeforeStartDatetime() {
        // The comparison is strict, so an end equal to the start does not count as before it.
        return mEvent.endDatetime < mEvent.startDatetime;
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
    public void clickAge(int index) {
        // The list index is first turned into an age id. The (Integer) cast makes remove drop that
        // value, not the element at that index. For example, with ages [5, 3] and id 3, remove(3)
        // as an int would reach past the end, while the cast leaves [5].
        int ageId = MyApplication.getInstance().getAges().get(index).id;
        if (mEvent.ages.contains(ageId)) {
            mEvent.ages.remove((Integer)ageId);
        } else {
            mEvent.ages.add(ageId);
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
    public void updatePriceAdult(int priceAdult) {
        mEvent.priceAdult = priceAdult;
        mView.updateViews(mEvent);
    }

    @Override
    public void updatePriceKid(int priceKid) {
        mEvent.priceKid = priceKid;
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
    public void updatePrepare(String prepare) {
        // The preparation text is stored in the event's notes field.
        mEvent.notes = prepare;
        mView.updateViews(mEvent);
    }

    @Override
    public void addPhotos(List<String> path) {
        // Each path becomes a new Photo appended after the existing ones.
        for (String url: path) {
            mEvent.photos.add(new Photo(url));
        }

        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void updatePhotos(List<Photo> photos) {
        // The photo list is cleared and refilled in place, so its contents become exactly the
        // given photos.
        mEvent.photos.clear();
        mEvent.photos.addAll(photos);

        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void create() {
        // The progress dialog stays up until one of the callbacks below hides it. OkHttp runs
        // these callbacks on a worker thread.
        mView.showProgressDialog();

        NetWorkHelper.getInstance().createEvent(mEvent, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // A non-zero errorCode in status shows the server's message. Only zero goes on
                    // to read data.
                    JSONObject obj = new JSONObject(response.body().string());
                    JSONObject status = obj.getJSONObject("status");
                    int errorCode = status.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMsg = status.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMsg);
                    } else {
                        Gson gson = new Gson();
                        JsonParser jsonParser = new JsonParser();
                        // The data value is read as text and parsed again with Gson's parser, so
                        // fields can be pulled out as Gson objects.
                        JsonObject jsonObject = jsonParser.parse(obj.getString("data")).getAsJsonObject();

                        // The response may carry a new access token. If it does, the token is
                        // stored in the application.
                        if (jsonObject.has("access_token")) {
                            // update access token
                            String accessToken = jsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // The returned event, with its server id, is cached and then broadcast
                        // with ACTION_ADD before its page is opened.
                        Event event = gson.fromJson(jsonObject.get("event").getAsJsonObject(), Event.class);

                        MyApplication.getInstance().getCacheForModelClass(Event.class).save(event);
                        EventBus.getDefault().post(new EventEvent(event, Constants.ACTION_ADD));
                        mView.gotoEventPage(event.id);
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
}
