/*
 * Holds process-wide app state: the singleton instance, session values and the lookup option
 * lists, all read from the default SharedPreferences with Gson in onCreate. Each setter replaces
 * the in-memory field and then commits the same preference key, so the stored copy follows every
 * change and is reloaded on the next process start. Setting user interests or regions also links
 * child options into their parent lists. The class also keeps one lazily created Cache per model
 * class, builds language-dependent website links, and registers a lifecycle tracker that posts a
 * MapEvent each time the app returns to the foreground.
 */
package com.dalterel.babydating.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalterel.babydating.events.MapEvent;
import com.dalterel.babydating.models.BaseObject;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Cache;
import com.dalterel.babydating.utils.NetWorkHelper;
import com.dalterel.babydating.utils.OkHttpDownLoader;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before the
     * application's onCreate.
     */
    private static MyApplication ourInstance;

    private String deviceId;
    private String appVersion;
    private String appLanguage;
    /**
     * Truncated from the float scaledDensity, so 2.625 becomes 2 and 0.75 becomes 0.
     */
    private int scale;

    /**
     * Unlike the other flags, this one is kept only in memory: it is never written to preferences
     * and is reset to false on every onCreate.
     */
    private boolean isRunning;
    private boolean isGuest;
    private boolean isNotification;
    private String accessToken;
    private String pushToken;
    private User user;
    private List<Option> times;
    private List<Option> ages;
    private List<Option> interests;
    private List<Option> genders;
    private List<Option> types;
    private List<Option> userInterests;
    private List<Option> profiles;
    private List<Option> prices;
    private List<Option> days;
    private List<Region> regions;
    private List<Option> districts;
    private List<Option> languages;
    private List<Option> languageOfSpeakings;
    private List<Option> roles;
    private List<Option> works;
    private boolean isFacebook;

    private String shareUrl;
    private String facebookUrl;
    private String contactEmail;

    /**
     * Raw-typed map from a model class to its Cache, filled on first request by
     * getCacheForModelClass; it is not synchronized.
     */
    private Map<Class, Cache> cacheMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before any activity can start, so the tracker's start counter sees the first
        // activity and posts the first foreground event.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        Fabric.with(this, new Crashlytics());

        // From here on getInstance returns this object, including for the activities'
        // attachBaseContext calls that read the language.
        ourInstance = this;
        AppEventsLogger.activateApp(this);

        // Picasso allows the singleton to be set only once per process and throws if it already
        // exists, so this must stay in onCreate and run a single time.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttpDownLoader(NetWorkHelper.getInstance().getOkHttpClient()))
                .build());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        deviceId = getDeviceIdFromSystem();
        appVersion = getAppVersionFromSystem();
        // The default language from Utilities is used only when the "language" key has never been
        // written.
        appLanguage = prefs.getString("language", Utilities.getDefaultLanguage());
        scale = (int) getResources().getDisplayMetrics().scaledDensity;
        Gson gson = new Gson();

        isRunning = false;
        isGuest = prefs.getBoolean("is_guest", false);
        isFacebook = prefs.getBoolean("is_facebook", false);
        isNotification = prefs.getBoolean("is_notification", true);
        accessToken = prefs.getString("access_token", "");
        pushToken = prefs.getString("push_token", "");
        // The default "{}" makes Gson return a User with no fields set, so on first run the user
        // is non-null. A user stored as JSON "null" reads back as null.
        user = gson.fromJson(prefs.getString("user", "{}"), User.class);

        // Each list falls back to "[]" and so starts empty rather than null. The TypeToken keeps
        // the generic element type so that Gson builds Option objects instead of maps. These reads
        // do not rebuild the links that addSubOptions and addDistricts make; only setUserInterests
        // and setRegions do that.
        times = gson.fromJson(prefs.getString("times", "[]"), new TypeToken<List<Option>>(){}.getType());
        ages = gson.fromJson(prefs.getString("ages", "[]"), new TypeToken<List<Option>>(){}.getType());
        interests = gson.fromJson(prefs.getString("interests", "[]"), new TypeToken<List<Option>>(){}.getType());
        genders = gson.fromJson(prefs.getString("genders", "[]"), new TypeToken<List<Option>>(){}.getType());
        types = gson.fromJson(prefs.getString("types", "[]"), new TypeToken<List<Option>>(){}.getType());
        userInterests = gson.fromJson(prefs.getString("user_interests", "[]"), new TypeToken<List<Option>>(){}.getType());
        profiles = gson.fromJson(prefs.getString("profiles", "[]"), new TypeToken<List<Option>>(){}.getType());
        prices = gson.fromJson(prefs.getString("prices", "[]"), new TypeToken<List<Option>>(){}.getType());
        days = gson.fromJson(prefs.getString("days", "[]"), new TypeToken<List<Option>>(){}.getType());
        // Regions are the one list read as Region, because Region holds its own districts list for
        // addDistricts to fill.
        regions = gson.fromJson(prefs.getString("regions", "[]"), new TypeToken<List<Region>>(){}.getType());
        districts = gson.fromJson(prefs.getString("districts", "[]"), new TypeToken<List<Option>>(){}.getType());
        languages = gson.fromJson(prefs.getString("languages", "[]"), new TypeToken<List<Option>>(){}.getType());
        languageOfSpeakings = gson.fromJson(prefs.getString("language_of_speakings", "[]"), new TypeToken<List<Option>>(){}.getType());
        roles = gson.fromJson(prefs.getString("roles", "[]"), new TypeToken<List<Option>>(){}.getType());
        works = gson.fromJson(prefs.getString("works", "[]"), new TypeToken<List<Option>>(){}.getType());

        // These fixed links do not depend on the language, unlike the pages built by
        // getWebsiteUrl.
        shareUrl = "https://www.playmeet.example/";
        facebookUrl = "https://www.facebook.com/playmeethk/";
        contactEmail = "info@playmeet.example";
    }

    public static MyApplication getInstance() {
        return ourInstance;
    }

    private String getDeviceIdFromSystem() {
        // Reads the system's ANDROID_ID secure setting.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAndroidId() {
        return deviceId;
    }

    private String getAppVersionFromSystem() {
        return "1.6.7";
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    /**
     * Maps the language code to the numeric string sent elsewhere: "en" gives "1", "tc" gives "2",
     * and any other code gives "3". A null appLanguage would throw in the switch.
     */
    public String getAppLanguageValue() {
        switch (appLanguage) {
            case "en":
                return "1";
            case "tc":
                return "2";
            default:
                return "3";
        }
    }

    public int getScale() {
        return scale;
    }

    /**
     * Only contexts wrapped after this call pick up the new language, such as activities whose
     * attachBaseContext runs later. Screens that are already open keep their old language.
     */
    public void setAppLanguage(String language) {
        appLanguage = language;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", appLanguage);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        // Every setter below follows this same pattern.
        editor.commit();
    }

    public boolean getIsRunning() { return isRunning; }

    /**
     * Changes only the in-memory flag; the value is lost when the process ends.
     */
    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_guest", isGuest);
        editor.commit();
    }

    public boolean getIsFacebook() {
        return isFacebook;
    }

    public void setIsFacebook(boolean isFacebook) {
        this.isFacebook = isFacebook;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_facebook", isFacebook);
        editor.commit();
    }

    public boolean getIsNotification() {
        return isNotification;
    }

    public void setIsNotification(boolean isNotification) {
        this.isNotification = isNotification;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_notification", isNotification);
        editor.commit();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Callers must pass a non-null token, because isEmpty is called on it. An empty token means
     * the session has ended: the guest flag is cleared and the user is replaced with a blank User,
     * and both are persisted before the token itself is stored.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;

        if (this.accessToken.isEmpty()) {
            setIsGuest(false);
            setUser(new User());
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", accessToken);
        editor.commit();
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_token", pushToken);
        editor.commit();
    }

    /**
     * Returns the cached user object itself, so changes made to it are not persisted until setUser
     * is called again.
     */
    public User getUser_2() {
        return user;
    }

    /**
     * The whole user is serialized to JSON under the single "user" key, which onCreate reads back.
     */
    public void setUser(User user) {
        this.user = user;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user", new Gson().toJson(user));
        editor.commit();
    }

    public List<Option> getTimes() {
        return times;
    }

    /**
     * The caller's list is kept by reference. Later changes to that same list show through the
     * getter but are not saved until a setter is called again.
     */
    public void setTimes(List<Option> times) {
        this.times = times;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("times", new Gson().toJson(times));
        editor.commit();
    }

    public List<Option> getAges() {
        return ages;
    }

    public void setAges(List<Option> ages) {
        this.ages = ages;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ages", new Gson().toJson(ages));
        editor.commit();
    }

    public List<Option> getInterests() {
        return interests;
    }

    public void setInterests(List<Option> interests) {
        this.interests = interests;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("interests", new Gson().toJson(interests));
        editor.commit();
    }

    public List<Option> getGenders() {
        return genders;
    }

    public void setGenders(List<Option> genders) {
        this.genders = genders;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("genders", new Gson().toJson(genders));
        editor.commit();
    }

    public List<Option> getTypes() {
        return types;
    }

    public void setTypes(List<Option> types) {
        this.types = types;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("types", new Gson().toJson(types));
        editor.commit();
    }

    public List<Option> getUserInterests() {
        return userInterests;
    }

    /**
     * The list is persisted first, and then each entry is attached to its parent category in the
     * interests list. This means setInterests must run first.
     */
    public void setUserInterests(List<Option> userInterests) {
        this.userInterests = userInterests;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_interests", new Gson().toJson(userInterests));
        editor.commit();

        // For example, an option with categoryId 3 is appended to the subOptions of the category
        // whose id is 3. A second call appends the entries again, because subOptions is never
        // cleared. The persisted interests JSON is not updated by this linking.
        addSubOptions(this.interests, userInterests);
    }

    public List<Option> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<Option> profiles) {
        this.profiles = profiles;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("profiles", new Gson().toJson(profiles));
        editor.commit();
    }

    public List<Option> getPrices() {
        return prices;
    }

    public void setPrices(List<Option> prices) {
        this.prices = prices;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prices", new Gson().toJson(prices));
        editor.commit();
    }

    public List<Option> getDays() {
        return days;
    }

    public void setDays(List<Option> days) {
        this.days = days;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("days", new Gson().toJson(days));
        editor.commit();
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regions", new Gson().toJson(regions));
        editor.commit();

        // The link uses the districts list that is current at this moment, so districts set later
        // are not attached. Calling this again adds the districts a second time.
        addDistricts(this.regions, this.districts);
    }

    public List<Option> getDistricts() {
        return districts;
    }

    public void setDistricts(List<Option> districts) {
        this.districts = districts;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("districts", new Gson().toJson(districts));
        editor.commit();
    }

    public List<Option> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Option> languages) {
        this.languages = languages;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("languages", new Gson().toJson(languages));
        editor.commit();
    }

    public List<Option> getLanguageOfSpeakings() {
        return languageOfSpeakings;
    }

    public void setLanguageOfSpeakings(List<Option> languageOfSpeakings) {
        this.languageOfSpeakings = languageOfSpeakings;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language_of_speakings", new Gson().toJson(languageOfSpeakings));
        editor.commit();
    }

    public List<Option> getRoles() {
        return roles;
    }

    public void setRoles(List<Option> roles) {
        this.roles = roles;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("roles", new Gson().toJson(roles));
        editor.commit();
    }

    public List<Option> getWorks() {
        return works;
    }

    public void setWorks(List<Option> works) {
        this.works = works;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("works", new Gson().toJson(works));
        editor.commit();
    }

    /**
     * The base site is followed by "en/" only when the language is "en", and then by the path. In
     * "en", getTncUrl gives the base plus "en/terms"; in "tc" it gives the base plus "terms".
     */
    private String getWebsiteUrl(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://www.playmeet.example/");

        if (getAppLanguage().equals("en")) {
            stringBuilder.append("en/");
        }

        stringBuilder.append(path);

        return stringBuilder.toString();
    }

    public String getAboutUsUrl() {
        // An empty path yields the base page alone, or the base plus "en/".
        return getWebsiteUrl("");
    }

    public String getTncUrl() {
        return getWebsiteUrl("terms");
    }

    public String getFaqUrl() {
        return getWebsiteUrl("faq");
    }

    public String getCommunityRulesUrl() {
        return getWebsiteUrl("rules");
    }

    public String getSafetyUrl() {
        return getWebsiteUrl("safety");
    }

    public String getPrivacyUrl() {
        return getWebsiteUrl("privacy");
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    /**
     * The first call for a class creates an empty Cache, and later calls return the same instance.
     * The typed result comes from an unchecked read of the raw-typed map.
     */
    public <T extends BaseObject> Cache<T> getCacheForModelClass(Class<T> modelClass) {
        if (cacheMap.get(modelClass) == null) {
            cacheMap.put(modelClass, new Cache<T>());
        }

        return cacheMap.get(modelClass);
    }

    /**
     * Appends each option to every category whose id equals its categoryId, checking all pairs.
     * Nothing happens when either list is null, and each matching category needs a non-null
     * subOptions list.
     */
    private void addSubOptions(List<Option> categoryList, List<Option> optionList) {
        if (categoryList != null && optionList != null) {
            for (Option category : categoryList) {
                for (Option option : optionList) {
                    if (option.categoryId == category.id) {
                        category.subOptions.add(option);
                    }
                }
            }
        }
    }

    /**
     * Works the same way as addSubOptions, but matches district.regionId against region.id and
     * appends to region.districts.
     */
    private void addDistricts(List<Region> regionList, List<Option> districtList) {
        if (regionList != null && districtList != null) {
            for (Region region : regionList) {
                for (Option district : districtList) {
                    if (district.regionId == region.id) {
                        region.districts.add(district);
                    }
                }
            }
        }
    }

    /**
     * Counts activities that are started but not yet stopped, so the app is in the background when
     * the count is zero.
     */
    private class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            // Posted when the app comes to the foreground
            if (numStarted == 0) {
                EventBus.getDefault().post(new MapEvent());
            }

            // The counter rises only after the check, so only a change from 0 to 1 posts. When
            // moving from screen A to screen B, B starts before A stops, so the count goes 1, 2, 1
            // and nothing is posted.
            numStarted++;
        }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) {
            // The counter drops back to 0 only when the last visible activity stops, and the next
            // start then counts as a return to the foreground.
            numStarted--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
