package com.dalterel.babydating.app.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTestCase {

    /** A group chat of the host's, with these members besides the host and these pending. */
    private static JsonObject group(String name, User host, boolean isPrivate, List<User> members, List<User> pending) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", host.id);
        row.addProperty("name", name);
        row.addProperty("image_url", "");
        row.addProperty("about", "About " + name);
        row.addProperty("is_private", isPrivate ? 1 : 0);
        row.addProperty("type", "group_chat");
        Store.addId(row, "_members", host.id);
        members.forEach(u -> Store.addId(row, "_members", u.id));
        row.add("_pending", new JsonArray());
        pending.forEach(u -> Store.addId(row, "_pending", u.id));
        return server.store.insert("groups", row);
    }

    /** Opens the group as the discover list and notifications do: GroupActivity with "group_id". */
    private Activity openGroup(int groupId) {
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());
        return start(new Intent(main, GroupActivity.class).putExtra("group_id", groupId));
    }

    private static boolean menuShows(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    private static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    private static List<Integer> ids(JsonObject row, String key) {
        return Store.ids(server.store.get("groups", id(row)), key);
    }

    @Test
    public void aMemberSeesTheGroupAndLeavesItFromTheMenu() {
        User host = signedIn("Hanna Host");
        User me = signedIn("Mia Member");
        JsonObject row = group("Toddler Walks", host, false, Collections.singletonList(me), Collections.emptyList());

        Activity activity = openGroup(id(row));
        waitFor("the group", () -> viewWithText(activity, "Toddler Walks") != null);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("About Toddler Walks"));
        assertTrue(texts.contains("Public group"));
        assertTrue(texts.contains("Exit group"));
        assertFalse("only the host sees the member tabs", texts.contains("Members"));
        assertTrue(menuShows(activity, R.id.action_exit));
        assertFalse(menuShows(activity, R.id.action_delete));

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        waitFor("the screen to close", activity::isFinishing);
        assertEquals(Collections.singletonList(host.id), ids(row, "_members"));
    }

    @Test
    public void joiningAPublicGroupMakesAMemberWhoCanLeaveWithTheButton() {
        User host = signedIn("Paul Host");
        User me = signedIn("Jo Joiner");
        JsonObject row = group("Park Friends", host, false, Collections.emptyList(), Collections.emptyList());

        Activity activity = openGroup(id(row));
        waitFor("the group", () -> viewWithText(activity, "Join group") != null);
        assertFalse(menuShows(activity, R.id.action_exit));
        click(activity, "Join group");
        waitFor("the exit button", () -> viewWithText(activity, "Exit group") != null);
        assertTrue(ids(row, "_members").contains(me.id));
        assertTrue(menuShows(activity, R.id.action_exit));

        click(activity, "Exit group");
        assertNotNull("the confirm", viewWithText(activity, "Leave Park Friends?"));
        click(activity, "Exit");
        waitFor("the screen to close", activity::isFinishing);
        assertFalse(ids(row, "_members").contains(me.id));
    }

    @Test
    public void joiningAPrivateGroupWaitsForTheHost() {
        User host = signedIn("Rita Host");
        User me = signedIn("Ned Newcomer");
        JsonObject row = group("Quiet Club", host, true, Collections.emptyList(), Collections.emptyList());

        Activity activity = openGroup(id(row));
        waitFor("the group", () -> viewWithText(activity, "Private group") != null);
        click(activity, "Join group");
        waitFor("the waiting button", () -> viewWithText(activity, "Waiting for approval") != null);
        assertNull(viewWithText(activity, "Join group"));
        assertFalse(ids(row, "_members").contains(me.id));
        assertEquals(Collections.singletonList(me.id), ids(row, "_pending"));
        JsonObject notification = server.store.findOne("notifications", n -> n.get("user_id").getAsInt() == host.id);
        assertEquals("group_detail", notification.get("action").getAsString());
        assertEquals(id(row), notification.get("item_id").getAsInt());
    }
}
