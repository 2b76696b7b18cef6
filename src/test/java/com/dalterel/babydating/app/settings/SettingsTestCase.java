package com.dalterel.babydating.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of settings, report, share and parent screens share. */
public abstract class SettingsTestCase extends AppTestCase {

    /** Makes an account on the stand-in (not signed in) and returns its id. */
    protected static int account(String name) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("email", name.toLowerCase() + "@example.com");
        fields.put("password", "secret1");
        return server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt();
    }

    /** Stores a row of an item table ("events", "requests", "groups") owned by the user. */
    protected static int item(String table, int ownerId, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", ownerId);
        row.addProperty("name", name);
        if (table.equals("groups")) {
            row.addProperty("image_url", "");
        } else {
            row.add("image_url", new com.google.gson.JsonArray());
            row.addProperty("start_time", System.currentTimeMillis() / 1000 + 3600);
            row.addProperty("end_time", System.currentTimeMillis() / 1000 + 7200);
            row.add("age_groups", com.google.gson.JsonParser.parseString("[1]"));
        }
        return server.store.insert(table, row).get("id").getAsInt();
    }

    /** Makes the user follow the others, as the stand-in keeps follows. */
    protected static void follows(int userId, int... others) {
        for (int other : others) {
            Store.addId(server.store.get("users", userId), "_following", other);
        }
    }


    protected static void selectTab(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity this one started, not started itself. */
    /** The next activity this one started for a result (taken off both of Robolectric's lists). */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult intent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing for a result", intent);
        shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", intent);
        return intent;
    }
}
