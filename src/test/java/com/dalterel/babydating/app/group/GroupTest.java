/*
 * Drives the app's group screens end to end under Robolectric against the test server's store.
 * Each test seeds users and group rows straight into the store, launches the app, reaches a group
 * by search, notification or list, acts on the UI, then checks both the screen and the stored
 * "_members" and "_pending" id lists. The helpers build on one another: search picks the map tab
 * and opens search, openFromSearch waits for a match and opens it, and openGroup adds the launch
 * in front. Each test orders its signedIn calls so that the user meant to act is the last one
 * made.
 */
package com.dalterel.babydating.app.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends AppTestCase {

    /** A group chat of the host's, with these members besides the host. */
    private static JsonObject group(String name, User host, boolean isPrivate, List<User> members) {
        // Builds the row straight in the store, bypassing the app.
        JsonObject row = new JsonObject();
        row.addProperty("user_id", host.id);
        row.addProperty("name", name);
        row.addProperty("image_url", "");
        row.addProperty("about", "About " + name);
        row.addProperty("is_private", isPrivate ? 1 : 0);
        row.addProperty("type", "group_chat");
        // The host goes into "_members" first, so a group with no extra members still counts one.
        // That is why one join shows "2 members" and why the approve check expects host then asker
        // in that order.
        Store.addId(row, "_members", host.id);
        members.forEach(u -> Store.addId(row, "_members", u.id));
        // The returned row is what id() later reads its "id" from.
        return server.store.insert("groups", row);
    }

    /** Starts the screen that the activity started (see nextScreenIntent). */
    private static Activity nextScreen(Activity from) {
        // Lets a test follow a tap into the screen it opened and keep acting there.
        return start(nextScreenIntent(from));
    }

    /** Opens search from the map tab's menu and types the keyword. */
    private static Activity search(Activity main, String keyword) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Runs the tasks the tab selection posted, so the map tab is in place before its menu's
        // search item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = nextScreen(main);
        ((EditText) search.findViewById(R.id.search_src_text)).setText(keyword);
        return search;
    }

    /** Finds the group by its name in search and opens it. */
    private static Activity openFromSearch(Activity main, String name) {
        // The keyword is the lowercased name, so finding the group also checks that search ignores
        // case.
        Activity search = search(main, name.toLowerCase());
        View groups = search.findViewById(R.id.layout_groups);
        // Results arrive asynchronously, so this waits for both the groups section and the exact
        // name before tapping.
        waitFor("the group found", () -> groups.isShown() && viewWithText(search, name) != null);
        tap(search, name);
        return nextScreen(search);
    }

    private Activity openGroup(String name) {
        // Only a signed-in launch lands on MainActivity; a guest starts on the login screen
        // instead (see the last test).
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());
        return openFromSearch(main, name);
    }

    /** The list row that shows this view. */
    private static View row(View view) {
        // The view must sit inside a RecyclerView. Otherwise the climb runs out of View parents
        // and fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String name(JsonObject row) {
        return row.get("name").getAsString();
    }

    private static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    private static List<Integer> ids(JsonObject row, String key) {
        // Re-reads the group from the store by id, so checks see the lists as they are now, not as
        // they were when the row was inserted.
        return Store.ids(server.store.get("groups", id(row)), key);
    }

    @Test
    public void aMemberSeesTheGroupAndLeavesItFromTheMenu() {
        User host = signedIn("Hanna Host");
        User me = signedIn("Mia Member");
        // Signed in last, the member is the user who opens the group.
        JsonObject row = group("Toddler Walks", host, false, Collections.singletonList(me));

        Activity activity = openGroup(name(row));
        waitFor("the group", () -> viewWithText(activity, "Toddler Walks") != null);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("About Toddler Walks"));
        assertTrue(texts.contains("Public group"));
        assertTrue(texts.contains("Exit group"));
        assertFalse("only the host sees the member tabs", texts.contains("Members"));
        assertTrue(menuShows(activity, R.id.action_exit));
        assertFalse(menuShows(activity, R.id.action_delete));

        // Leaving from the menu shows no confirm dialog, unlike the button in the next test.
        // Afterwards only the host stays in the store.
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        waitFor("the screen to close", activity::isFinishing);
        assertEquals(Collections.singletonList(host.id), ids(row, "_members"));
    }

    @Test
    public void joiningAPublicGroupMakesAMemberWhoCanLeaveWithTheButton() {
        User host = signedIn("Paul Host");
        User me = signedIn("Jo Joiner");
        // No members besides the host, so the screen offers "Join group" and hides the exit item.
        JsonObject row = group("Park Friends", host, false, Collections.emptyList());

        Activity activity = openGroup(name(row));
        waitFor("the group", () -> viewWithText(activity, "Join group") != null);
        assertFalse(menuShows(activity, R.id.action_exit));
        click(activity, "Join group");
        waitFor("the exit button", () -> viewWithText(activity, "Exit group") != null);
        // Checked after the button turns to "Exit group", by which time the join reply has reached
        // the store.
        assertTrue(ids(row, "_members").contains(me.id));
        assertTrue(menuShows(activity, R.id.action_exit));

        click(activity, "Exit group");
        // The exit button asks first, and the confirm names the group.
        assertNotNull("the confirm", viewWithText(activity, "Leave Park Friends?"));
        click(activity, "Exit");
        waitFor("the screen to close", activity::isFinishing);
        assertFalse(ids(row, "_members").contains(me.id));
    }

    @Test
    public void joiningAPrivateGroupWaitsForTheHost() {
        User host = signedIn("Rita Host");
        User me = signedIn("Ned Newcomer");
        JsonObject row = group("Quiet Club", host, true, Collections.emptyList());

        Activity activity = openGroup(name(row));
        waitFor("the group", () -> viewWithText(activity, "Private group") != null);
        click(activity, "Join group");
        // In a private group the button turns to waiting rather than exit.
        waitFor("the waiting button", () -> viewWithText(activity, "Waiting for approval") != null);
        assertNull(viewWithText(activity, "Join group"));
        assertFalse(ids(row, "_members").contains(me.id));
        // The request lands in "_pending" only; the user is not a member until the host approves.
        assertEquals(Collections.singletonList(me.id), ids(row, "_pending"));
        // The host gets a notification whose action and item_id lead back to this group.
        JsonObject notification = server.store.findOne("notifications", n -> n.get("user_id").getAsInt() == host.id);
        assertEquals("group_detail", notification.get("action").getAsString());
        assertEquals(id(row), notification.get("item_id").getAsInt());
    }

    /** Signs the app in as a user made before, with the session the stand-in gave them. */
    private static void signInAs(User user) {
        // Finds the session by scanning the store's token map for the user's id. get() throws if
        // that user never received one.
        String token = server.store.tokens.entrySet().stream().filter(e -> e.getValue() == user.id)
                .findFirst().get().getKey();
        // The token and the user are set together, so requests and the screen's idea of who is
        // signed in agree.
        MyApplication.getInstance().setAccessToken(token);
        MyApplication.getInstance().setUser(user);
    }

    /** Asks to join through the stand-in, with the user's own session, as the app does. */
    private static void askToJoin(User user, JsonObject row) {
        // Calls the API handler directly, as the app's join request would, so other users can ask
        // to join without driving the UI.
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", server.store.tokens.entrySet().stream().filter(e -> e.getValue() == user.id)
                .findFirst().get().getKey());
        fields.put("group_id", String.valueOf(id(row)));
        // errorCode 0 means the handler accepted the request; anything else fails here, before the
        // UI steps.
        assertEquals(0, server.api.handle("join_group", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("status").get("errorCode").getAsInt());
    }


    @Test
    public void theHostRemovesAMemberApprovesOnePendingAndRejectsAnother() {
        User member = signedIn("Max Member");
        User asker = signedIn("Amy Asker");
        User other = signedIn("Otto Other");
        // The host is made last, so the launch below runs as the host.
        User host = signedIn("Helen Host");
        JsonObject row = group("Baby Yoga", host, true, Collections.singletonList(member));
        askToJoin(asker, row);
        // Two requests make the "Pending (2)" tab below.
        askToJoin(other, row);

        // The host opens the group from the notification of a request to join.
        Activity main = launchApp();
        tap(main, "Messages");
        // The notification text is built from the asker's name and the group's name.
        waitFor("the notifications", () -> viewWithText(main, "Amy Asker asks to join Baby Yoga.") != null);
        tap(main, "Amy Asker asks to join Baby Yoga.");
        Activity activity = nextScreen(main);
        waitFor("the member tabs", () -> viewWithText(activity, "Pending (2)") != null);
        List<String> texts = texts(activity);
        // "2 members" counts the host and Max; the two askers are not counted.
        assertTrue(texts.toString(), texts.contains("2 members"));
        assertTrue(texts.contains("Members"));
        assertTrue(texts.contains("Host"));
        assertNull("no join button for the host", viewWithText(activity, "Join group"));
        assertTrue(menuShows(activity, R.id.action_delete));
        assertFalse(menuShows(activity, R.id.action_exit));

        // Tapping a member's row opens that parent's profile, passing the member's id as
        // parent_id.
        row(viewWithText(activity, "Max Member")).performClick();
        Intent parent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(member.id, parent.getIntExtra("parent_id", 0));
        // getNextStartedActivity takes the next queued intent, so this reads the edit launch, not
        // the profile one again.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The type extra is 3 here, the same value the share page is given for a group.
        assertEquals(3, edit.getIntExtra("type", 0));
        assertEquals(id(row), ((Group) edit.getParcelableExtra("group")).id);

        // The first "Remove" is the member row's button; the second is the dialog's confirm, which
        // has the same label.
        click(activity, "Remove");
        assertNotNull(viewWithText(activity, "Remove Max Member?"));
        click(activity, "Remove");
        waitFor("the member gone", () -> viewWithText(activity, "Max Member") == null);
        assertEquals(Collections.singletonList(host.id), ids(row, "_members"));

        // The confirm button on a pending row approves at once, with no dialog.
        row(viewWithText(activity, "Amy Asker")).findViewById(R.id.btn_confirm).performClick();
        waitFor("one pending left", () -> viewWithText(activity, "Pending (1)") != null);
        assertEquals(Arrays.asList(host.id, asker.id), ids(row, "_members"));

        // Rejecting asks through the same "Remove …?" dialog used for members.
        click(activity, "Reject");
        assertNotNull(viewWithText(activity, "Remove Otto Other?"));
        click(activity, "Remove");
        waitFor("none pending", () -> viewWithText(activity, "Pending (0)") != null);
        assertTrue(ids(row, "_pending").isEmpty());
        assertFalse(ids(row, "_members").contains(other.id));

        // The removed member may not come back: the group shows its message, then closes.
        signInAs(member);
        // Now signed in as the removed member, who opens the group the same way as any user.
        Activity blocked = openGroup(name(row));
        waitFor("the message", () -> viewWithText(blocked, "The host of Baby Yoga has removed you from the group.") != null);
        click(blocked, "OK");
        // Pressing OK closes the screen straight away, so no wait is needed.
        assertTrue(blocked.isFinishing());
    }

    /** A view with this text in a dialog still showing, whichever was shown last. */
    private static View shownDialogText(String text) {
        // Walks every dialog shown so far and skips any already dismissed. The first match found
        // in that order is returned.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<View> views = new java.util.ArrayList<>();
                views.add(dialog.getWindow().getDecorView());
                // The list grows while it is read, a breadth-first walk of the view tree. That
                // needs an index loop, since a for-each would fail on the change.
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                        return view;
                    }
                    if (view instanceof ViewGroup) {
                        for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                            views.add(((ViewGroup) view).getChildAt(j));
                        }
                    }
                }
            }
        }
        // Throwing rather than returning null lets callers chain performClick directly.
        throw new AssertionError("No dialog shows \"" + text + "\"");
    }

    private static void assertSharePage(Activity from, int groupId) {
        // Each call takes the next queued intent, so two calls check two separate launches.
        Intent share = shadowOf(from).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(3, share.getIntExtra("type", 0));
        assertEquals(groupId, share.getIntExtra("id", 0));
    }

    @Test
    public void theHostMakesAGroupSharesItThenDeletesItWhileTheListFollows() {
        User host = signedIn("Dora Host");
        // An existing match makes the search show its "see all" button, which leads to the list
        // kept open below.
        group("Swim club", host, false, Collections.emptyList());
        Activity main = launchApp();
        Activity search = search(main, "swim");
        View seeAll = search.findViewById(R.id.layout_groups).findViewById(R.id.btn_see_all);
        waitFor("the groups found", seeAll::isShown);
        seeAll.performClick();
        // The list stays open while the group is made and deleted elsewhere, to check it follows
        // both without a refresh.
        Activity list = nextScreen(search);
        waitFor("the list", () -> viewWithText(list, "Swim club") != null);

        // The create form makes the group and opens it, asking to share it.
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 holds the "Start a group" button.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "Start a group");
        Activity form = nextScreen(main);
        View root = form.findViewById(R.id.fragment_container);
        type(root, R.id.layout_name, "Swim school");
        type(root, R.id.layout_about, "Lessons for toddlers.");
        root.findViewById(R.id.btn_create).performClick();
        // Creating the group opens its screen, with is_share set and the new id in group_id.
        Activity activity = nextScreen(form);
        assertTrue(activity.getIntent().getBooleanExtra("is_share", false));
        int groupId = activity.getIntent().getIntExtra("group_id", 0);
        waitFor("the new group in the list", () -> viewWithText(list, "Swim school") != null);

        waitFor("the group", () -> viewWithText(activity, "Lessons for toddlers.") != null);
        // The prompt shows at once, under the progress dialog of the load.
        shownDialogText("Your group is ready");
        // Tapping the prompt's Share opens the share page for the new group.
        shownDialogText("Share").performClick();
        assertSharePage(activity, groupId);
        // The menu's share item opens the same page.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertSharePage(activity, groupId);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertNotNull(viewWithText(activity, "Delete this group?"));
        click(activity, "Delete");
        waitFor("the screen to close", activity::isFinishing);
        // The row is gone from the store once the screen closes.
        assertNull(server.store.get("groups", groupId));
        waitFor("the group gone from the list", () -> viewWithText(list, "Swim school") == null);
    }

    @Test
    public void anUnknownGroupClosesTheScreen() {
        User me = signedIn("Una Known");
        // The notification points at group 999, and no group is inserted in this test.
        server.store.notify(me.id, "group_detail", 999, "You are now a member of Gone Club.", "");
        Activity main = launchApp();
        tap(main, "Messages");
        waitFor("the notification", () -> viewWithText(main, "You are now a member of Gone Club.") != null);
        tap(main, "You are now a member of Gone Club.");
        Activity activity = nextScreen(main);
        // The id arrives intact; the screen closes only after trying to load it.
        assertEquals(999, activity.getIntent().getIntExtra("group_id", 0));
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void theGroupListPagesRefreshesOpensAndFollowsTheGroupScreen() {
        User host = signedIn("Lisa Lister");
        // Eleven groups match "lap" and one does not, so a first page of 10 leaves one for the
        // second page.
        for (int i = 1; i <= 11; i++) {
            group("Lap club " + i, host, false, Collections.emptyList());
        }
        group("Chess club", host, false, Collections.emptyList());
        User me = signedIn("Sam Searcher");

        // Search (from the map tab's menu), then all the groups that match.
        Activity search = search(launchApp(), "lap");
        View seeAll = search.findViewById(R.id.layout_groups).findViewById(R.id.btn_see_all);
        waitFor("the groups found", seeAll::isShown);
        seeAll.performClick();
        Activity list = nextScreen(search);
        assertEquals("lap", list.getIntent().getStringExtra("keyword"));
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 10);
        // "Lap club 11" was inserted last, so showing it on the first page means the list puts the
        // newest first.
        assertNotNull("newest first", viewWithText(list, "Lap club 11"));
        // Rows change on the main thread alone, so that no layout pass sees the list half done.
        recycler.scrollBy(0, 100000);
        repliesHandled();
        // Right after the replies are handled the count is still 10. The extra row is added later
        // on the main thread.
        assertEquals(10, recycler.getAdapter().getItemCount());
        waitFor("the second page", () -> recycler.getAdapter().getItemCount() == 11);

        // Added after the list loaded, so only a refresh can bring it in.
        JsonObject added = group("Lap club new", host, false, Collections.emptyList());
        pullToRefresh(list.findViewById(R.id.swipe_refresh_layout));
        repliesHandled();
        // Still 11 straight after the refresh reply is handled; the reload lands afterwards.
        assertEquals(11, recycler.getAdapter().getItemCount());
        recycler.scrollToPosition(0);
        waitFor("the new group on top", () -> viewWithText(list, "Lap club new") != null);
        // Twelve groups now match and the reload keeps only a first page, so the list drops back
        // to 10.
        assertEquals(10, recycler.getAdapter().getItemCount());

        row(viewWithText(list, "Lap club new")).performClick();
        Activity group = nextScreen(list);
        // Tapping a list row opens the group screen with that group's id.
        assertEquals(id(added), group.getIntent().getIntExtra("group_id", -1));
        waitFor("the group", () -> viewWithText(group, "Join group") != null);
        click(group, "Join group");
        // After the join, the list row updates its count to the host plus the new member, with no
        // refresh.
        waitFor("the list row to count the new member", () -> viewWithText(list, "2 members") != null);

        shadowOf(group).clickMenuItem(R.id.action_exit);
        waitFor("the group gone from the list", () -> viewWithText(list, "Lap club new") == null);
        // Leaving from the group screen removes the row, 10 becoming 9.
        assertEquals(9, recycler.getAdapter().getItemCount());
        assertFalse(ids(added, "_members").contains(me.id));
    }

    @Test
    public void joiningAsksAGuestToSignUpAndAnUnverifiedUserToVerify() {
        User host = signedIn("Gina Gatekeeper");
        JsonObject row = group("Open Doors", host, false, Collections.emptyList());
        // With the token cleared, the app starts on the login screen.
        MyApplication.getInstance().setAccessToken("");

        Activity landing = launchApp();
        assertEquals(LoginRegisterActivity.class, landing.getClass());
        click(landing, "Browse as a guest");
        Activity main = nextScreen(landing);
        Activity asGuest = openFromSearch(main, "Open Doors");
        waitFor("the group", () -> viewWithText(asGuest, "Join group") != null);
        // As a guest, "Join group" offers sign-up, and "Sign up" opens the login screen.
        click(asGuest, "Join group");
        click(asGuest, "Sign up");
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(asGuest).getNextStartedActivity().getComponent().getClassName());

        // The map tab asked for the location permission on the way to search.
        while (shadowOf(asGuest).getNextStartedActivity() != null) {
        }
        User me = signedIn("Uma Unverified");
        // Being unverified is set both in the store and on the app's user, so the server's check
        // and the screen's agree.
        MyApplication.getInstance().setIsGuest(false);
        server.store.get("users", me.id).addProperty("is_verified", 0);
        me.isVerified = 0;
        MyApplication.getInstance().setUser(me);
        Activity activity = openGroup(name(row));
        waitFor("the group", () -> viewWithText(activity, "Join group") != null);
        click(activity, "Join group");
        // Pressing "Resend email" leads to a dialog naming the address the email went to.
        click(activity, "Resend email");
        waitFor("the check-email dialog", () -> viewWithText(activity, "We have sent a verification email to uma.unverified@example.com.") != null);
        // Neither the guest nor the unverified user became a member.
        assertEquals(Collections.singletonList(host.id), ids(row, "_members"));
    }
}
