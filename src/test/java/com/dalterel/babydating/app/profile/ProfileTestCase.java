package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the profile tests share. */
public abstract class ProfileTestCase extends AppTestCase {

    /** Makes an account on the stand-in (not signed in) and returns its id. */
    protected static int account(String name) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("email", name.toLowerCase().replace(' ', '.') + "@example.com");
        fields.put("password", "secret1");
        return server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt();
    }

    /**
     * Makes a verified account, lets setup change its stored row, and signs the app in as it with
     * the user that the stand-in's "me" then shows.
     */
    protected static User signedIn(String name, Consumer<JsonObject> setup) {
        User user = signedIn(name);
        setup.accept(server.store.get("users", user.id));
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", MyApplication.getInstance().getAccessToken());
        JsonObject me = server.api.handle("me", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject("user");
        user = new Gson().fromJson(me, User.class);
        MyApplication.getInstance().setUser(user);
        return user;
    }

    /** Launches the app as the signed-in user and opens the profile tab once it shows the user. */
    protected Activity openProfileTab(User me) {
        Activity main = launchApp();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        waitFor("my profile", () -> viewWithText(main, me.name) != null);
        return main;
    }

    /** From the profile tab, About (a tap on the name): its controller, to pause and resume it. */
    protected static ActivityController<?> openAbout(Activity main, User me) {
        tap(main, me.name);
        return nextController(main);
    }

    /** From About, the edit menu: the edit screen. */
    protected static Activity openEdit(Activity about) {
        shadowOf(about).clickMenuItem(R.id.action_edit);
        return next(about);
    }

    /**
     * Starts the activity that this one started, with the intent passed through a parcel as the
     * system passes it, and returns its controller.
     */
    @SuppressWarnings("unchecked")
    protected static ActivityController<?> nextController(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()),
                    parcelled(started[0])).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Activity next(Activity from) {
        return nextController(from).get();
    }

    /** A copy of the intent, its extras written to a parcel and read back. */
    protected static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The view of the edit screen's page (or a child page) of this type. */
    protected static View page(Activity edit, Class<? extends Fragment> type) {
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) edit).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("No page " + type.getSimpleName());
    }


    /** Taps a field's button: the include with this id, found under root. */
    protected static void tapField(View root, int fieldId) {
        root.findViewById(fieldId).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result that the started activity set back to the one that started it, as the system does. */
    protected static void returnResult(Activity from, Activity started) {
        assertEquals(true, started.isFinishing());
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), parcelled(shadowOf(started).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a picture of this size into the device's Pictures folder. */
    protected static File picture(String name, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4DB6AC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stores an event of this host starting at this time (seconds), for an hour. */
    protected static JsonObject event(int hostId, String name, long start) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", hostId);
        row.addProperty("name", name);
        row.add("image_url", new JsonArray());
        row.addProperty("start_time", start);
        row.addProperty("end_time", start + 3600);
        row.addProperty("district", 2);
        row.addProperty("interest", 1);
        JsonArray ages = new JsonArray();
        ages.add(1);
        row.add("age_groups", ages);
        row.addProperty("price", 1);
        row.addProperty("long", 114.17);
        row.addProperty("lat", 22.3);
        return server.store.insert("events", row);
    }

    /** Stores a child of this parent. */
    protected static JsonObject kid(int parentId, String name, int gender, long birthday) {
        JsonObject row = new JsonObject();
        row.addProperty("parent_id", parentId);
        row.addProperty("name", name);
        row.addProperty("gender", gender);
        row.addProperty("image_url", "");
        row.addProperty("birthday", birthday);
        row.addProperty("about", "");
        row.add("kid_interest_ids", new JsonArray());
        return server.store.insert("kids", row);
    }

    protected static JsonArray ids(int... ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            array.add(id);
        }
        return array;
    }
}
