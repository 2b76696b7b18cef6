/*
 * Holds the user shown on the profile about screen and drives its view. initData, or
 * restoreInstanceState when there is saved state, loads the user from the application object, and
 * setViews passes it to the view. getMe fetches the user from the server: on success it stores any
 * new access token, saves the user in the application, merges it into the held user and asks the
 * view to update. clickAvailableTimes maps a tapped position to a day and opens a dialog listing
 * that day's time ranges when there are more than two.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of displaying user's information
 */
public class ProfileAboutPresenter implements
        ProfileAboutContract.Presenter {

    // Context to retrieve string through ID
    private Context mContext;

    // View of this presenter
    private ProfileAboutContract.View mView;

    // User Information
    private User mUser;

    /**
     * Constructor of the ProfileAboutPresenter
     *
     * @param view    - view of this presenter
     * @param context - context of the activity
     */
    public ProfileAboutPresenter(@NonNull ProfileAboutContract.View view,
                                 @Nullable Context context) {
        // Registering with the view here is how the fragment's mPresenter gets set when the
        // activity builds this presenter.
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Initialize the data of this presenter
     */
    public void initData() {
        // setViews passes mUser to the view as is, so this or restoreInstanceState with saved
        // state must load it first.
        mUser = MyApplication.getInstance().getUser_2();
    }

    /**
     * Restore the state of the instance
     *
     * @param savedInstanceState - information of the saved instance
     */
    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUser = MyApplication.getInstance().getUser_2();
        }
    }

    /**
     * Save the state of the instance
     *
     * @param outState - information of the instance to be saved
     */
    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.profile_about_title));
    }

    /**
     * Set the views according to the user information
     */
    @Override
    public void setViews() {
        mView.setViews(mUser);
    }

    /**
     * Get the user information from the server
     */
    @Override
    public void getMe() {
        // The callback may run off the main thread, which is why the view's updateViews posts its
        // work to the UI thread.
        NetWorkHelper.getInstance().getMe(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is a JSON envelope. A nonzero status.errorCode leads to
                    // status.errorMsg being shown instead of data.
                    JSONObject responseJsonObject = new JSONObject(response.body().string());
                    JSONObject statusJsonObject = responseJsonObject.getJSONObject("status");
                    int errorCode = statusJsonObject.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorMessage = statusJsonObject.getString("errorMsg");
                        mView.showErrorMessage(errorCode, errorMessage);
                    } else {
                        // The data field is read back as a string and re-parsed with Gson's
                        // JsonParser to get an object for Gson mapping.
                        JsonObject dataJsonObject = new JsonParser().
                                parse(responseJsonObject.getString("data")).getAsJsonObject();
                        // The access token is optional in the reply and is stored only when
                        // present.
                        if (dataJsonObject.has("access_token")) {
                            String accessToken =
                                    dataJsonObject.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        JsonObject userJsonObject = dataJsonObject.get("user").getAsJsonObject();
                        User user = new Gson().fromJson(userJsonObject.toString(),
                                User.class);
                        // The fresh user is saved app-wide and merged into mUser, so the object
                        // the view was first bound with is the one that gets updated and passed to
                        // updateViews.
                        MyApplication.getInstance().setUser(user);
                        mUser.update(user);

                        mView.updateViews(mUser);
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed. The finally block hides the progress dialog
                    // whatever the outcome.
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Edit clicked, goto profile edit page
     */
    @Override
    public void clickEdit() {
        mView.gotoProfileEditPage();
    }

    @Override
    public void clickAvailableTimes(int binIndex) {
        // Collects each day number once, across all available times, in ascending order. For
        // ranges with days [1,3] and [3,5], days becomes [1,3,5], and binIndex 1 selects day 3.
        List<Integer> days = new ArrayList<>();
        for (AvailableTime availableTime : mUser.availableTimes) {
            for (int day : availableTime.days) {
                if (!days.contains(day)) {
                    days.add(day);
                }
            }
            Collections.sort(days);
        }
        // The dialog appears only when the chosen day has three or more time ranges.
        if (isMoreThanTwoLines(days.get(binIndex), mUser.availableTimes)) {
            String message = generateTimes(days.get(binIndex), mUser.availableTimes);
            mView.popUpAvailableTimesDialog(message);
        }
    }

    /**
     * Joins the ranges covering the date with newlines. The trailing newline is cut off, and the
     * result is empty when no range matches.
     */
    private String generateTimes(int date, List<AvailableTime> availableTimes) {
        String times = "";
        for (AvailableTime availableTime : availableTimes) {
            if (availableTime.days.contains(date)) {
                times += (generateTime(availableTime.startTime, availableTime.endTime) + "\n");
            }
        }
        if (!times.isEmpty()) {
            times = times.substring(0, times.length() - 1);
        }
        return times;
    }

    /**
     * Times are in seconds and are multiplied by 1000 for Calendar. They are formatted in the
     * default time zone as lowercase "h:mm a", so a range from 9 AM to 5:30 PM local time gives
     * "9:00 am-5:30 pm".
     */
    private String generateTime(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime * 1000);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime * 1000);
        return (new SimpleDateFormat("h:mm a").format(startCalendar.getTime())).
                toLowerCase() + "-" +
                (new SimpleDateFormat("h:mm a").format(endCalendar.getTime())).
                        toLowerCase();
    }

    /**
     * Counts the ranges whose days include the date; returns true only for a count of 3 or more.
     */
    private boolean isMoreThanTwoLines(int date, List<AvailableTime> availableTimes) {
        int count = 0;
        for (AvailableTime availableTime : availableTimes) {
            if (availableTime.days.contains(date)) {
                count += 1;
            }
        }

        return count > 2;
    }
}
