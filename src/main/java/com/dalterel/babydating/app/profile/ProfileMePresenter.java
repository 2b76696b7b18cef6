/*
 * Drives the profile edit screen by holding a separate User filled from the app-wide user,
 * applying each edit from the view to it and asking the view to redraw. initData or
 * restoreInstanceState must run first, since every other method reads mUser. The click methods
 * only open a picker or page on the view, and the matching update method takes the picked value
 * back. save sends the edited user to the server. Only when the reply's error code is zero does it
 * merge the user into the app-wide user, broadcast a UserEvent and close the view.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMePresenter implements ProfileMeContract.Presenter {

    private ProfileMeContract.View mView;
    private Context mContext;

    /**
     * Edited user; changes stay on this object until save succeeds, so leaving without saving
     * never assigns into the app-wide user.
     */
    private User mUser;

    public ProfileMePresenter(@NonNull ProfileMeContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData() {
        // A new User filled from the app-wide one, so the field assignments in the update methods
        // land here rather than on the application's object.
        mUser = new User();
        mUser.update(MyApplication.getInstance().getUser_2());
    }

    /**
     * Nothing is stored; on recreation restoreInstanceState refills mUser from the app-wide user,
     * so unsaved edits are not carried over.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUser = new User();
            mUser.update(MyApplication.getInstance().getUser_2());
        }
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void setViews() {
        mView.setViews(mUser);
    }

    @Override
    public void clickAvatar() {
        mView.selectAvatar();
    }

    @Override
    public void updateAvatar(String avatar) {
        mUser.pic = avatar;
        mView.updateViews(mUser);
    }

    @Override
    public void clickCover() {
        mView.selectCover();
    }

        @Override
        public void updateCover(String cover) {
            mUser.cover = cover;
            mView.updateViews(mUser);
        }

    @Override
    public void updateName(String name) {
        mUser.name = name;
        mView.updateViews(mUser);
    }

    @Override
    public void clickRole() {
        mView.popUpSelectRoleDialog(mUser);
    }

    @Override
    public void updateRole(int role) {
        mUser.role = role;
        mView.updateViews(mUser);
    }

    @Override
    public void clickAddress() {
        mView.gotoAddressPage();
    }

    @Override
    public void updateAddress(String address, double longitude, double latitude) {
        mUser.address = address;
        mUser.longitude = longitude;
        mUser.latitude = latitude;
        mView.updateViews(mUser);
    }

    @Override
    public void clickBirthday() {
        mView.popUpSelectBirthdayDialog(mUser);
    }

    @Override
    public void updateBirthday(long birthday) {
        mUser.birthday = birthday;
        mView.updateViews(mUser);
    }

    @Override
    public void clickInterests() {
        // The view gets the user's current interests list; the chosen ids come back through
        // updateInterests.
        mView.gotoInterestsPage(mUser.interests);
    }

    @Override
    public void updateInterests(List<Integer> interests) {
        // Clearing and then adding replaces the contents in place instead of swapping in the
        // caller's list object.
        mUser.interests.clear();
        mUser.interests.addAll(interests);
        mView.updateViews(mUser);
    }

    @Override
    public void clickLanguage(int position) {
        // position indexes the application's list of speaking languages, so the view must list
        // options in that same order.
        Option language = MyApplication.getInstance().getLanguageOfSpeakings().get(position);
        // Each click toggles membership: with languages [3, 7], clicking the option whose id is 7
        // gives [3], and clicking again gives [3, 7]. Boxing the id selects List.remove(Object),
        // which removes the value; remove(int) would treat 7 as an index.
        if (mUser.languages.contains(language.id)) {
            mUser.languages.remove(Integer.valueOf(language.id));
        } else {
            mUser.languages.add(Integer.valueOf(language.id));
        }
        mView.updateViews(mUser);
    }

    @Override
    public void clickProfile(int position) {
        // Same toggle as clickLanguage, over the application's profile options and mUser.profiles.
        Option profile = MyApplication.getInstance().getProfiles().get(position);
        if (mUser.profiles.contains(profile.id)) {
            mUser.profiles.remove(Integer.valueOf(profile.id));
        } else {
            mUser.profiles.add(Integer.valueOf(profile.id));
        }
        mView.updateViews(mUser);
    }

    @Override
    public void clickWork() {
        mView.popUpSelectWorkDialog(mUser);
    }

    @Override
    public void updateWork(int work) {
        mUser.work = work;
        mView.updateViews(mUser);
    }

    @Override
    public void clickAvailable() {
        mView.gotoAvailableTimesPage(mUser.availableTimes);
    }

    @Override
    public void updateAvailable(List<AvailableTime> list) {
        mUser.availableTimes.clear();
        mUser.availableTimes.addAll(list);
        mView.updateViews(mUser);
    }

    @Override
    public void updateAbout(String about) {
        mUser.about = about;
        mView.updateViews(mUser);
    }

    @Override
    public void save() {
        // onPreExecute shows the progress dialog before doInBackground hands the request off.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // doInBackground returns as soon as updateProfile has the callback; the progress
                // dialog is hidden only inside the callback, on failure or on a reply.
                NetWorkHelper.getInstance().updateProfile(mUser, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                            int errorCode = jsonObject2.getInt("errorCode");
                            // A non-zero errorCode means the server rejected the save; its
                            // errorMsg is shown and the page stays open with the edits kept.
                            if (errorCode != 0) {
                                String message = jsonObject2.getString("errorMsg");
                                mView.showErrorMessage(errorCode, message);
                            } else {
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonObject data = parser.parse(jsonObject1.getString("data")).getAsJsonObject();

                                // When the success payload carries access_token, it replaces the
                                // stored token before the user is published.
                                if (data.has("access_token")) {
                                    JsonElement accessToken = data.get("access_token");
                                    String token = accessToken.getAsString();
                                    MyApplication.getInstance().setAccessToken(token);
                                }

                                // The app-wide user is updated before the event is posted, so
                                // subscribers reading it see the saved values; the view is
                                // destroyed last.
                                MyApplication.getInstance().getUser_2().update(mUser);
                                EventBus.getDefault().post(new UserEvent(mUser, Constants.ACTION_UPDATE));
                                mView.destroy();
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and reported with code 9999, and the
                            // page stays open. The finally block hides the progress dialog on every
                            // response, parse failures included.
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
