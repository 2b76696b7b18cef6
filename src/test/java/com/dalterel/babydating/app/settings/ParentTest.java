/*
 * Tests the parent profile screen and the two parent lists against the test server's store.
 * parent() builds a fully filled profile so every section has text to check, and follows, item and
 * account set up the relations each count depends on. Screens are opened with the same intents the
 * app's own screens use; press and scrollTo idle the main looper after each action so posted work
 * is done before assertions. The tests cover counts and navigation extras, follow and unfollow
 * with their notification and refusal, the guest and unverified gates, and paging, refresh and
 * filtering of the lists.
 */
package com.dalterel.babydating.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.parent.ParentFollowingListActivity;
import com.dalterel.babydating.app.parent.ParentListActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParentTest extends SettingsTestCase {
    /**
     * Held as a class-name string and compared against started intents' component names.
     */
    private static final String CHAT = "com.dalterel.babydating.app.chat.ChatActivity";

    /** A parent with every part of a profile filled in. */
    private static int parent(String name) {
        // The assertions in the first test expect these values to show as "Mum", "Wan Chai",
        // "First-time parent", "Outdoor", "English", and days 1 and 3 as "Mon" and "Wed". Changing
        // any of them changes the expected texts.
        int id = account(name);
        JsonObject row = server.store.get("users", id);
        row.addProperty("role_id", 1);
        row.addProperty("district", 2);
        row.addProperty("work_status", 2);
        row.add("parent_profile_ids", JsonParser.parseString("[1]"));
        row.add("user_interest_ids", JsonParser.parseString("[1]"));
        row.add("language_ids", JsonParser.parseString("[2]"));
        // days [1,3] is what the follow test later swaps for [5], so only the day list differs
        // between the two schedules.
        row.add("available_time", JsonParser.parseString("[{\"days\":[1,3],\"start_time\":32400,\"end_time\":43200}]"));
        row.addProperty("about", "I love parks.");
        // A one-byte file gives the avatar a non-empty image_url, so tapping it has a photo to
        // open.
        row.addProperty("image_url", server.saveFile(new byte[]{1}, ".jpg"));
        JsonObject kid = new JsonObject();
        kid.addProperty("parent_id", id);
        kid.addProperty("name", "Tim");
        kid.addProperty("gender", 1);
        kid.addProperty("image_url", "");
        // 800 days back is 800 * 24 * 3600 = 69,120,000 seconds before now.
        kid.addProperty("birthday", System.currentTimeMillis() / 1000 - 800L * 24 * 3600);
        kid.addProperty("about", "");
        kid.add("kid_interest_ids", new JsonArray());
        // One kid row keyed by parent_id is what makes the profile show "Children (1)" and "Tim".
        server.store.insert("kids", kid);
        return id;
    }

    /** Scrolls the list to its last row, as a user does to see more. */
    private static void scrollToEnd(RecyclerView rows) {
        // Needs a set adapter; on an empty adapter the position would be -1.
        scrollTo(rows, rows.getAdapter().getItemCount() - 1);
    }

    private static void press(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling runs whatever the click posted to the main thread, so the next assertion sees the
        // updated views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void scrollTo(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Activity openParent(Activity from, int parentId) {
        // As the discover, map, list, chat and event screens open it.
        from.startActivity(new Intent(from, ParentActivity.class).putExtra("parent_id", parentId));
        // The profile loads on its own after start, so callers still wait for the name before
        // asserting.
        return next(from);
    }

    @Test
    public void aParentsProfileShowsAndAMissingParentClosesTheScreen() {
        signedIn("Vera");
        int paula = parent("Paula");
        // paula follows one account, so her following count is 1. Her two request rows and one
        // event row below give the other two counts.
        follows(paula, account("Quinn"));
        item("events", paula, "Picnic");
        item("requests", paula, "Swap");
        item("requests", paula, "Pram");
        Activity main = launchApp();
        Activity screen = openParent(main, paula);
        waitFor("the profile", () -> texts(screen).contains("Paula"));
        for (String text : new String[]{"Mum", "Wan Chai", "First-time parent", "Outdoor", "English", "Children (1)", "Tim",
                "Mon", "Wed", "I love parks.", "Follow"}) {
            assertTrue(text, texts(screen).contains(text));
        }
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.text_view_following_number)).getText().toString());
        assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.text_view_requests_number)).getText().toString());
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.text_view_hosted_number)).getText().toString());

        // The avatar opens the photo viewer for a result, so it is read with startedForResult
        // rather than started.
        screen.findViewById(R.id.image_view_avatar).performClick();
        Intent photo = startedForResult(screen).intent;
        assertEquals(ViewPhotoActivity.class.getName(), photo.getComponent().getClassName());

        // Id 999 has no user row, so the profile closes itself once its load fails.
        Activity gone = openParent(main, 999);
        waitFor("the screen to close", gone::isFinishing);
    }

    @Test
    public void followAndUnfollowChangeTheButtonAndNotifyTheParentAndGuestsAreAskedToSignUp() {
        User me = signedIn("Wes");
        int paula = parent("Pia");
        Activity main = launchApp();
        Activity screen = openParent(main, paula);
        waitFor("the profile", () -> texts(screen).contains("Pia"));

        // The parent changes her times meanwhile: the reply to the follow brings them.
        server.store.get("users", paula).add("available_time", JsonParser.parseString("[{\"days\":[5],\"start_time\":32400,\"end_time\":43200}]"));
        // The store row was changed after the screen loaded. "Fri" appearing therefore shows the
        // screen redraws from the follow reply, not from its first load.
        tap(screen, "Follow");
        // "Following" is checked before any wait, so the button flips at once, before the server
        // answers.
        assertTrue(texts(screen).contains("Following"));
        waitFor("the follow", () -> texts(screen).contains("Fri"));
        assertFalse(texts(screen).contains("Mon"));
        assertTrue(Store.hasId(server.store.get("users", me.id), "_following", paula));
        // The follow stores a notice for the followed user whose text uses the follower's name.
        JsonObject notice = server.store.findOne("notifications", n -> n.get("user_id").getAsInt() == paula);
        assertEquals("Wes started following you.", notice.get("content").getAsString());

        // This button is the "Following" state of the same control; pressing it unfollows.
        press(screen, R.id.btn_user_following);
        // The label goes back to "Follow" at once, while the store change is polled for below.
        assertTrue(texts(screen).contains("Follow"));
        waitFor("the unfollow", () -> !Store.hasId(server.store.get("users", me.id), "_following", paula));

        // Following oneself is refused, and the button goes back.
        Activity own = openParent(main, me.id);
        waitFor("the profile", () -> texts(own).contains("Wes"));
        tap(own, "Follow");
        // After the server refuses, the follow layout must be shown again so the button is back in
        // its first state.
        waitFor("the refusal", () -> texts(own).contains("You cannot follow yourself.") && own.findViewById(R.id.layout_follow).isShown());

        // An empty token plus the guest flag make the app treat the viewer as signed out.
        MyApplication.getInstance().setAccessToken("");
        MyApplication.getInstance().setIsGuest(true);
        Activity guestScreen = openParent(launchApp(), paula);
        waitFor("the profile", () -> texts(guestScreen).contains("Pia"));
        tap(guestScreen, "Follow");
        // A guest's follow tap opens the sign-up dialog instead of calling the server.
        assertTrue(texts(guestScreen).contains(guestScreen.getString(R.string.map_register_dialog_title)));
        click(guestScreen, "Sign up");
        ShadowActivity.IntentForResult signUp = startedForResult(guestScreen);
        assertEquals(LoginRegisterActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // The sign-up screen is started with request code 1.
        assertEquals(1, signUp.requestCode);
    }

    @Test
    public void chatCountsAndReportOpenTheirScreens() {
        signedIn("Xena");
        int paula = parent("Pearl");
        Activity main = launchApp();
        Activity screen = openParent(main, paula);
        waitFor("the profile", () -> texts(screen).contains("Pearl"));

        tap(screen, "Chat");
        Intent chat = started(screen);
        // The chat receives the profile's user as "other".
        assertEquals(CHAT, chat.getComponent().getClassName());
        assertEquals(paula, ((User) chat.getParcelableExtra("other")).id);

        press(screen, R.id.btn_following);
        Intent following = started(screen);
        assertEquals(ParentFollowingListActivity.class.getName(), following.getComponent().getClassName());
        // The following list is opened with an empty keyword and the profile's user id.
        assertEquals("Following", following.getStringExtra("title"));
        assertEquals("", following.getStringExtra("keyword"));
        assertEquals(paula, following.getIntExtra("user_id", 0));

        // Requests and hosted events use the same list intent shape. The loop checks each button
        // against its class and title by index.
        String[] lists = {"com.dalterel.babydating.app.request.RequestListActivity", "com.dalterel.babydating.app.event.EventListActivity"};
        String[] titles = {"Requests", "Hosted"};
        int[] buttons = {R.id.btn_requests, R.id.btn_hosted};
        for (int i = 0; i < 2; i++) {
            press(screen, buttons[i]);
            Intent list = started(screen);
            assertEquals(lists[i], list.getComponent().getClassName());
            assertEquals(titles[i], list.getStringExtra("title"));
            // is_user true with is_filter false limits each list to this parent's items and hides
            // the filter.
            assertTrue(list.getBooleanExtra("is_user", false));
            assertFalse(list.getBooleanExtra("is_filter", true));
            assertEquals("", list.getStringExtra("keyword"));
            assertEquals(paula, list.getIntExtra("user_id", 0));
        }

        shadowOf(screen).clickMenuItem(R.id.action_report);
        Intent report = started(screen);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Report type 4 marks the reported item as a user, with the parent's id as the item id.
        assertEquals(4, report.getIntExtra("type", 0));
        assertEquals(paula, report.getIntExtra("id", 0));
    }

    /**
     * Twelve followed accounts are more than one page of 10, so the list must load a second page.
     */
    @Test
    public void theFollowingListPagesAndOpensAParentOrAChat() {
        User me = signedIn("Yara");
        int[] followed = new int[12];
        for (int i = 0; i < followed.length; i++) {
            // (char) ('A' + i) for i = 0..11 gives names FriendA through FriendL.
            followed[i] = account("Friend" + (char) ('A' + i));
        }
        follows(me.id, followed);
        Activity main = launchApp();
        // As the own profile's following count opens it.
        main.startActivity(new Intent(main, ParentFollowingListActivity.class)
                .putExtra("title", "Following").putExtra("keyword", "").putExtra("user_id", me.id));
        Activity list = next(main);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        scrollToEnd(rows);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);
        // Scrolling back to the top lays out the first rows again so their text can be read.
        scrollTo(rows, 0);
        assertTrue(texts(list).contains("FriendA"));

        tap(list, "FriendA");
        ShadowActivity.IntentForResult open = startedForResult(list);
        assertEquals(ParentActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(followed[0], open.intent.getIntExtra("parent_id", 0));
        // Only the low 16 bits are compared, so any higher bits the framework adds to the request
        // code do not affect the match with 12.
        assertEquals(12, open.requestCode & 0xffff);

        // Row 1's hi button opens a chat with followed[1], so the rows are expected in the order
        // the accounts were followed.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_hi).performClick();
        Intent chat = started(list);
        assertEquals(CHAT, chat.getComponent().getClassName());
        assertEquals(followed[1], ((User) chat.getParcelableExtra("other")).id);
    }

    /**
     * Checks that opening a parent from the list goes through gates: unverified users get a resend
     * offer, verified ones open the profile, guests get sign-up.
     */
    @Test
    public void theParentListPagesRefreshesFiltersAndGatesOpeningAParent() throws Exception {
        User me = signedIn("Zoe");
        // MumA to MumK plus MumInWanChai make 12 names matching "mum", so two pages of 10 and 2.
        for (int i = 0; i < 11; i++) {
            account("Mum" + (char) ('A' + i));
        }
        int inWanChai = parent("MumInWanChai");
        Activity main = launchApp();
        // As Discover and Search open it.
        main.startActivity(new Intent(main, ParentListActivity.class)
                .putExtra("title", "Mum").putExtra("is_filter", true).putExtra("keyword", "mum").putExtra("user_id", 0));
        Activity list = next(main);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        scrollToEnd(rows);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);

        // A new account after the first load shows up only once the list reloads.
        account("MumNew");
        pullToRefresh(list.findViewById(R.id.swipe_refresh_layout));
        // Refresh goes back to page 1, so the count drops to 10 instead of growing.
        waitFor("the refreshed list", () -> rows.getAdapter().getItemCount() == 10);
        scrollTo(rows, 0);
        assertTrue(texts(list).contains("MumNew"));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult filter = startedForResult(list);
        assertEquals(FilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        FilterParent chosen = filter.intent.getParcelableExtra("filter");
        // Option id 2 matches the district 2 set in parent(), so only MumInWanChai survives the
        // filter.
        Option wanChai = new Option(2, "Wan Chai");
        wanChai.isSelected = true;
        chosen.districts.add(wanChai);
        shadowOf(list).receiveResult(filter.intent, Activity.RESULT_OK, new Intent().putExtra("filter", chosen));
        waitFor("the filtered list", () -> rows.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("MumInWanChai"));
        // The row subtitle joins the district and the parent profile with a middle dot.
        assertTrue(texts(list).contains("Wan Chai · First-time parent"));

        // An unverified user is offered the verification mail again.
        MyApplication.getInstance().getUser_2().isVerified = 0;
        // With isVerified at 0, tapping a parent opens the verify dialog instead of the profile.
        tap(list, "MumInWanChai");
        assertTrue(texts(list).contains(list.getString(R.string.map_verify_dialog_title)));
        click(list, list.getString(R.string.action_resend_email));
        waitFor("the check-email dialog", () -> texts(list).contains(list.getString(R.string.register_dialog_title)));
        // The count covers every mail sent to that address, not only the one from this resend.
        assertEquals(2, server.store.find("mails", m -> m.get("to").getAsString().equals("zoe@example.com")).size());
        click(list, "OK");

        MyApplication.getInstance().getUser_2().isVerified = 1;
        // Once verified, the same tap opens the profile for a result.
        tap(list, "MumInWanChai");
        ShadowActivity.IntentForResult open = startedForResult(list);
        assertEquals(inWanChai, open.intent.getIntExtra("parent_id", 0));
        // The row's hi button skips the profile and starts a chat directly.
        View hi = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_hi);
        hi.performClick();
        assertEquals(inWanChai, ((User) started(list).getParcelableExtra("other")).id);

        // The guest check runs before the verify check: an already verified user still gets the
        // sign-up dialog as a guest.
        MyApplication.getInstance().setIsGuest(true);
        tap(list, "MumInWanChai");
        assertTrue(texts(list).contains(list.getString(R.string.map_register_dialog_title)));
    }
}
