/*
 * Runs the startup screen: it builds local option lists from resource arrays, loads the server
 * config into the shared MyApplication state, then registers the push token and opens either the
 * main screen or login/registration. onCreate fills the time, age, interest and gender options
 * synchronously, then starts getConfig, whose callbacks chain into updatePushToken and then into
 * autoLogin. Each network step starts the next one only from its own callback, so the launch
 * screen stays shown until those responses arrive. autoLogin reads the guest flag and the access
 * token, which the config response may have just stored; that is why the config step comes first.
 */
package com.dalterel.babydating.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.utils.MyContextWrapper;
import com.dalterel.babydating.utils.NetWorkHelper;
import com.dalterel.babydating.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_launch);
                // getData finishes before getConfig is called, so the resource-based option lists
                // are already in MyApplication before any config callback can lead to navigation.
                getData();
                getConfig();
        }

    private void getData() {
        // Each of the four blocks below reads three resource arrays side by side by the same
        // index: images, texts and ids. Each block builds one Option list and stores it on the
        // shared application instance.
        TypedArray drawable = getResources().obtainTypedArray(R.array.option_time_images);
        String[] texts = getResources().getStringArray(R.array.option_time_texts);
        int[] ids = getResources().getIntArray(R.array.option_time_ids);

        List<Option> times = new ArrayList<>();
        // The loop bound is the shorter of texts and ids, so 5 texts and 4 ids give 4 options. The
        // image array is not part of the bound, and getResourceId falls back to 0 for an entry
        // that holds no resource.
        int count = Math.min(texts.length, ids.length);
        for (int i = 0; i < count; i++) {
            times.add(new Option(ids[i], drawable.getResourceId(i, 0), texts[i]));
        }
        // The TypedArray is recycled once its reads are done. Only after that is the variable
        // reassigned for the next group, so a recycled array is never read again.
        drawable.recycle();
        MyApplication.getInstance().setTimes(times);

        drawable = getResources().obtainTypedArray(R.array.option_age_images);
        texts = getResources().getStringArray(R.array.option_age_texts);
        ids = getResources().getIntArray(R.array.option_age_ids);

        List<Option> ages = new ArrayList<>();
        count = Math.min(texts.length, ids.length);
        for (int i = 0; i < count; i++) {
            ages.add(new Option(ids[i], drawable.getResourceId(i, 0), texts[i]));
        }
        drawable.recycle();
        MyApplication.getInstance().setAges(ages);

        drawable = getResources().obtainTypedArray(R.array.option_interest_images);
        texts = getResources().getStringArray(R.array.option_interest_texts);
        ids = getResources().getIntArray(R.array.option_interest_ids);

        List<Option> interests = new ArrayList<>();
        count = Math.min(texts.length, ids.length);
        for (int i = 0; i < count; i++) {
            interests.add(new Option(ids[i], drawable.getResourceId(i, 0), texts[i]));
        }
        drawable.recycle();
        MyApplication.getInstance().setInterests(interests);

        drawable = getResources().obtainTypedArray(R.array.option_gender_images);
        texts = getResources().getStringArray(R.array.option_gender_texts);
        ids = getResources().getIntArray(R.array.option_gender_ids);

        List<Option> genders = new ArrayList<>();
        count = Math.min(texts.length, ids.length);
        for (int i = 0; i < count; i++) {
            genders.add(new Option(ids[i], drawable.getResourceId(i, 0), texts[i]));
        }
        drawable.recycle();
        MyApplication.getInstance().setGenders(genders);
    }

        /**
         * On network failure the options saved from an earlier config stay, and the push token is
         * updated as after a malformed config body.
         */
        private void getConfig() {
        // Nothing after this call in onCreate waits for the response; every later launch step,
        // including navigation, starts from these two callbacks.
        NetWorkHelper.getInstance().configGetApp(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updatePushToken();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Push token is updated unless the server reported error code 100
                boolean redirectToLogin = true;
                try {
                    // The body is an envelope with a status object carrying errorCode and
                    // errorMsg. On success it also has a data field, which is parsed a second
                    // time, into a Gson tree.
                    JSONObject object = new JSONObject(response.body().string());
                    JSONObject objStatus = object.getJSONObject("status");
                    int errorCode = objStatus.getInt("errorCode");
                    if (errorCode == 0) {
                        // getString yields the text of the data value, which JsonParser turns into
                        // a tree; getAsJsonObject expects that tree to be a JSON object.
                        JsonElement element = new JsonParser().parse(object.getString("data"));
                        JsonObject root = element.getAsJsonObject();
                        // The token is stored here, before updatePushToken and autoLogin run. A
                        // token sent in the config therefore counts when autoLogin checks whether
                        // the token is empty.
                        if (root.has("access_token")) {
                            String accessToken = root.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }
                        Gson gson = new Gson();
                        List<Option> options;
                        // Every list below follows the same rule: it is replaced only when its key
                        // is present and holds a JSON array. A missing key, a JSON null or any
                        // other kind of value leaves the list set earlier untouched. Gson maps
                        // each array element onto an Option.
                        if (root.has("request_type")) {
                            if (root.get("request_type") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("request_type"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setTypes(options);
                            }
                        }
                        if (root.has("user_interest")) {
                            if (root.get("user_interest") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("user_interest"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setUserInterests(options);
                            }
                        }
                        if (root.has("parent_profile")) {
                            if (root.get("parent_profile") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("parent_profile"),
                                        new TypeToken<List<Option>>() {
                                        }.getType());
                                MyApplication.getInstance().setProfiles(options);
                            }
                        }
                        if (root.has("price")) {
                            if (root.get("price") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("price"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setPrices(options);
                            }
                        }
                        if (root.has("week_day")) {
                            if (root.get("week_day") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("week_day"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setDays(options);
                            }
                        }
                        if (root.has("language")) {
                            if (root.get("language") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("language"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setLanguages(options);
                            }
                        }
                        if (root.has("language_of_speaking")) {
                            if (root.get("language_of_speaking") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("language_of_speaking"),
                                        new TypeToken<List<Option>>() {
                                        }.getType());
                                MyApplication.getInstance().setLanguageOfSpeakings(options);
                            }
                        }
                        if (root.has("districts")) {
                            if (root.get("districts") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("districts"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setDistricts(options);
                            }
                        }
                        if (root.has("regions")) {
                            if (root.get("regions") instanceof JsonArray) {
                                // Regions are the one list that is read into Region objects rather
                                // than Option.
                                List<Region> regions = gson.fromJson(root.getAsJsonArray("regions"), new TypeToken<List<Region>>() {
                                }.getType());
                                MyApplication.getInstance().setRegions(regions);
                            }
                        }
                        if (root.has("role")) {
                            if (root.get("role") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("role"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setRoles(options);
                            }
                        }
                        if (root.has("work_status")) {
                            if (root.get("work_status") instanceof JsonArray) {
                                options = gson.fromJson(root.getAsJsonArray("work_status"), new TypeToken<List<Option>>() {
                                }.getType());
                                MyApplication.getInstance().setWorks(options);
                            }
                        }
                    } else {
                        // Every nonzero code goes to handleErrorStatus with its message. For 100
                        // the flag is cleared, so this callback starts no further launch step of
                        // its own.
                        if (errorCode == 100) {
                            redirectToLogin = false;
                        }
                        Utilities.handleErrorStatus(errorCode, objStatus.getString("errorMsg"), LaunchActivity.this);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged here; the finally block still decides
                    // whether the launch flow moves on.
                    e.printStackTrace();
                } finally {
                    // Because this check sits in finally, it also runs when an exception other
                    // than JSONException leaves the try block, such as a Gson parse error. That
                    // exception still propagates after the push-token request has been started.
                    if (redirectToLogin) {
                        updatePushToken();
                    }
                }

            }
        });
    }

        @Override
        protected void attachBaseContext(Context newBase) {
                // attachBaseContext runs before onCreate. The base context is therefore already
                // wrapped with the stored app language when getData reads the text arrays through
                // getResources.
                super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
        }

        private void autoLogin() {
                // A guest, or a user whose access token is non-empty (possibly just set by
                // getConfig), goes to MainActivity. Everyone else goes to login/registration.
                if (MyApplication.getInstance().getIsGuest() || !MyApplication.getInstance().getAccessToken().isEmpty()) {
                        Intent intent = new Intent(this, MainActivity.class);
                        if (getIntent() != null) {
                                Bundle bundle = getIntent().getExtras();
                                if (bundle != null) {
                                        // Only String extras of the intent that started this
                                        // activity are copied onto the MainActivity intent; extras
                                        // of any other type are dropped.
                                        for (String key : bundle.keySet()) {
                                                if (bundle.get(key) instanceof String) {
                                                        intent.putExtra(key, bundle.getString(key));
                                                }
                                        }
                                }
                        }
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in
                        // the task and removes the activities above it, instead of stacking a new
                        // copy. finish then removes the launch screen so that Back does not return
                        // to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                } else {
                        startActivity(new Intent(this, LoginRegisterActivity.class));
                        finish();
                }
        }

        /**
         * Sends the stored push token to the server and routes on the result. Code 0 goes to
         * autoLogin. Code 100 is passed to handleErrorStatus with no navigation. Any other code
         * opens login/registration. A network failure or a JSON error goes to autoLogin.
         */
        private void updatePushToken() {
        NetWorkHelper.getInstance().updatePushToken(MyApplication.getInstance().getPushToken(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                autoLogin();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    JSONObject objStatus = object.getJSONObject("status");
                    int errorCode = objStatus.getInt("errorCode");
                    if (errorCode == 0) {
                        autoLogin();
                    } else {
                        // A nonzero code other than 100 skips autoLogin's guest and token check.
                        // It opens login/registration even for a user who already holds a token.
                        if (errorCode != 100) {
                            startActivity(new Intent(LaunchActivity.this, LoginRegisterActivity.class));
                            finish();
                        } else {
                            // No activity is started and finish is not called on this path. The
                            // launch screen therefore stays unless handleErrorStatus itself
                            // navigates.
                            Utilities.handleErrorStatus(errorCode, objStatus.getString("errorMsg"), LaunchActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The stored guest flag and access token still decide the next screen when the
                    // body cannot be parsed, just as they do after a network failure.
                    autoLogin();
                }
            }
        });
    }
}
