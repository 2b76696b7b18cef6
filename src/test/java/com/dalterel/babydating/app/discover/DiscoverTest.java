/*
 * Drives the Discover tab inside the launched main activity against rows seeded into server.store,
 * checking what each section lists, which screens its clicks start and with what extras, and how
 * the feed reacts to bookmarks, bus posts and refresh. Each test seeds users, events, requests or
 * groups first, then launches and waits for the feed to load before asserting. This matters
 * because loading is asynchronous. The tests also cover the guest and unverified-user dialogs and
 * the address banner. Started intents are read from the Robolectric shadow in the order they were
 * started.
 */
package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.group.GroupListActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.parent.ParentListActivity;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.request.RequestListActivity;
import com.dalterel.babydating.app.search.SearchActivity;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover tab as MainActivity hosts it, against the stand-in.
 */
public class DiscoverTest extends DiscoverTestCase {
    /**
     * Collects the action of each EventEvent that reaches onEventEvent, but only while this test
     * is registered on the default bus.
     */
    private final List<Integer> mBusActions = new ArrayList<>();

    /**
     * Seeds two events, one with a positive and one with a negative offset, plus a request and a
     * group. The test then checks which rows each section lists, that the signed-in user is left
     * out of parents, and that a pull to refresh picks up an event added after the first load.
     */
    @Test
    public void theFeedShowsWhatTheStandInHoldsAndRefreshes() {
        User me = signedIn("Ann Feed");
        int ben = Rows.user(server.store, "Ben Feed", "").get("id").getAsInt();
        Rows.event(server.store, ben, "Picnic in the park", 30);
        Rows.event(server.store, ben, "Yesterday's picnic", -26);
        Rows.request(server.store, ben, "Need a playmate");
        Rows.group(server.store, ben, "Wan Chai mums");
        View page = discover(launchApp());

        // Once the groups section shows its row, the other sections are asserted directly without
        // waiting again.
        waitFor("the feed", () -> rows(page, R.id.layout_groups).contains("Wan Chai mums"));
        assertTrue(rows(page, R.id.layout_events).contains("Picnic in the park"));
        assertFalse(rows(page, R.id.layout_events).contains("Yesterday's picnic"));
        assertTrue(rows(page, R.id.layout_requests).contains("Need a playmate"));
        assertTrue(rows(page, R.id.layout_parents).contains("Ben Feed"));
        assertFalse(rows(page, R.id.layout_parents).contains(me.name));

        // This event is inserted after the first load, so it can only appear through the refresh.
        Rows.event(server.store, ben, "Swimming lesson", 40);
        refresh(page);
        waitFor("the new event", () -> rows(page, R.id.layout_events).contains("Swimming lesson"));
    }

    /**
     * Each row click must start its screen for a result with a fixed request code and the row's id
     * as an extra.
     */
    @Test
    public void itemsSeeAllAndSearchOpenTheirScreens() {
        signedIn("Ann Open");
        int ben = Rows.user(server.store, "Ben Open", "").get("id").getAsInt();
        int event = Rows.event(server.store, ben, "Open the event", 1).get("id").getAsInt();
        int request = Rows.request(server.store, ben, "Open the request").get("id").getAsInt();
        int group = Rows.group(server.store, ben, "Open the group").get("id").getAsInt();
        Activity main = launchApp();
        View page = discover(main);
        waitFor("the feed", () -> rows(page, R.id.layout_groups).contains("Open the group"));

        clickRow(page, R.id.layout_events, "Open the event");
        // The request codes 10, 11, 13 and 12 are compared after masking, through assertStarted.
        assertEquals(event, assertStarted(main, EventActivity.class, 10).getIntExtra("eventId", 0));
        clickRow(page, R.id.layout_requests, "Open the request");
        assertEquals(request, assertStarted(main, RequestActivity.class, 11).getIntExtra("request_id", 0));
        clickRow(page, R.id.layout_groups, "Open the group");
        assertEquals(group, assertStarted(main, GroupActivity.class, 13).getIntExtra("group_id", 0));
        clickRow(page, R.id.layout_parents, "Ben Open");
        assertEquals(ben, assertStarted(main, ParentActivity.class, 12).getIntExtra("parent_id", 0));
        // The hi button starts the chat with a plain startActivity rather than for a result, so it
        // is read with getNextStartedActivity.
        row(page, R.id.layout_parents, "Ben Open").findViewById(R.id.btn_hi).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ben, ((User) chat.getParcelableExtra("other")).id);

        // These three arrays line up by index: each section's see-all button must open the list
        // screen at the same index, titled with the matching string.
        Class<?>[] lists = {EventListActivity.class, RequestListActivity.class, ParentListActivity.class, GroupListActivity.class};
        int[] sections = {R.id.layout_events, R.id.layout_requests, R.id.layout_parents, R.id.layout_groups};
        int[] titles = {R.string.event_list_title, R.string.request_list_title, R.string.parent_list_title, R.string.group_list_title};
        for (int i = 0; i < lists.length; i++) {
            page.findViewById(sections[i]).findViewById(R.id.btn_see_all).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(lists[i].getName(), list.getComponent().getClassName());
            assertEquals(main.getString(titles[i]), list.getStringExtra("title"));
            assertEquals("", list.getStringExtra("keyword"));
            assertEquals(0, list.getIntExtra("user_id", -1));
            // For the group list, is_user and is_filter are not checked.
            if (lists[i] != GroupListActivity.class) {
                assertFalse(list.getBooleanExtra("is_user", true));
                assertTrue(list.getBooleanExtra("is_filter", false));
            }
        }

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A guest is one who enters through the landing screen's browse-as-guest button, so no user is
     * signed in.
     */
    @Test
    public void aGuestIsAskedToSignUp() {
        int ben = Rows.user(server.store, "Ben Gate", "").get("id").getAsInt();
        Rows.event(server.store, ben, "Gated event", 2);
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.browse_as_guest));
        Activity main = next(landing);
        View page = discover(main);
        waitFor("the feed", () -> rows(page, R.id.layout_parents).contains("Ben Gate"));
        // The missing-address banner stays hidden for a guest.
        assertEquals(View.GONE, page.findViewById(R.id.layout_edit_profile).getVisibility());

        clickRow(page, R.id.layout_parents, "Ben Gate");
        assertTrue(texts(main).contains(main.getString(R.string.map_register_dialog_title)));
        click(main, main.getString(R.string.sign_up));
        // Sign up starts the login screen for a result with request code 1, compared here without
        // masking.
        ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(1, signUp.requestCode);
        row(page, R.id.layout_events, "Gated event").findViewById(R.id.btn_bookmark).performClick();
        // Runs the pending main-looper tasks so the dialog from the bookmark click is shown before
        // texts reads the screen.
        idle();
        assertTrue(texts(main).contains(main.getString(R.string.map_register_dialog_title)));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyAndCanHaveTheEmailSentAgain() {
        Rows.user(server.store, "Ben Verify", "");
        User me = signedIn("Ann Verify");
        // The unverified flag is cleared both in the stored row and in the application's cached
        // user, so the server and the client agree.
        server.store.get("users", me.id).addProperty("is_verified", 0);
        me.isVerified = 0;
        MyApplication.getInstance().setUser(me);
        Activity main = launchApp();
        View page = discover(main);
        waitFor("the feed", () -> rows(page, R.id.layout_parents).contains("Ben Verify"));
        row(page, R.id.layout_parents, "Ben Verify").findViewById(R.id.btn_hi).performClick();
        idle();
        assertTrue(texts(main).contains(main.getString(R.string.map_verify_dialog_title)));
        // The mail count is taken before the resend, so the check further down proves that exactly
        // one mail was added.
        int mails = server.store.table("mails").size();
        click(main, main.getString(R.string.action_resend_email));
        String sent = main.getString(R.string.register_dialog_message, me.email);
        waitFor("the email dialog", () -> texts(main).contains(sent));
        assertEquals(mails + 1, server.store.table("mails").size());
    }

    @Test
    public void bookmarksAndBusEventsChangeTheFeed() {
        User me = signedIn("Ann Mark");
        int ben = Rows.user(server.store, "Ben Mark", "").get("id").getAsInt();
        JsonObject event = Rows.event(server.store, ben, "Bookmark me", 3);
        JsonObject request = Rows.request(server.store, ben, "Remove me");
        JsonObject group = Rows.group(server.store, ben, "Rename me");
        View page = discover(launchApp());
        waitFor("the feed", () -> rows(page, R.id.layout_groups).contains("Rename me"));
        // The default EventBus outlives this test, so the test registers only around the bookmark
        // clicks and unregisters in finally, even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            row(page, R.id.layout_events, "Bookmark me").findViewById(R.id.btn_bookmark).performClick();
            // The wait needs both the store change and two bus actions, because each bookmark
            // click is expected to post two EventEvents.
            waitFor("the bookmark", () -> Store.hasId(event, "_bookmarked_by", me.id) && mBusActions.size() == 2);
            assertEquals(R.drawable.discover_bookmark_filled, bookmarkIcon(page, "Bookmark me"));
            row(page, R.id.layout_events, "Bookmark me").findViewById(R.id.btn_bookmark).performClick();
            waitFor("the unbookmark", () -> !Store.hasId(event, "_bookmarked_by", me.id) && mBusActions.size() == 4);
            assertEquals(R.drawable.discover_bookmark, bookmarkIcon(page, "Bookmark me"));
            assertEquals("[3, 4, 3, 5]", mBusActions.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }

        // The posted models are parsed from the seeded JSON rows. With action 3 the group's name
        // is replaced; with action 2 the request and event rows disappear.
        Gson gson = new Gson();
        Group renamed = gson.fromJson(group, Group.class);
        renamed.name = "Renamed group";
        EventBus.getDefault().post(new GroupEvent(renamed, 3));
        EventBus.getDefault().post(new RequestEvent(gson.fromJson(request, Request.class), 2));
        EventBus.getDefault().post(new EventEvent(gson.fromJson(event, Event.class), 2));
        idle();
        assertTrue(rows(page, R.id.layout_groups).contains("Renamed group"));
        assertFalse(rows(page, R.id.layout_requests).contains("Remove me"));
        assertFalse(rows(page, R.id.layout_events).contains("Bookmark me"));
    }

    @Test
    public void theBannerAddsAMissingAddress() {
        User me = signedIn("Ann Address");
        Activity main = launchApp();
        View page = discover(main);
        View banner = page.findViewById(R.id.layout_edit_profile);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.text_view_edit_profile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlaceActivity.class.getName(), picker.intent.getComponent().getClassName());
        // When a fragment starts an activity for a result, the request code is kept in the low 16
        // bits, so masking with 0xffff recovers 15.
        assertEquals(15, picker.requestCode & 0xffff);
        AutoCompletePlace place = new AutoCompletePlace("p1", "Tai Koo Shing", "Quarry Bay", "Tai Koo Shing, Quarry Bay");
        place.latitude = 22.286;
        place.longitude = 114.217;
        // The picked place is delivered back under the auto_complete_place extra, and the page
        // then saves it to the user.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("auto_complete_place", place));

        waitFor("the banner to go", () -> banner.getVisibility() == View.GONE);
        JsonObject stored = server.store.get("users", me.id);
        assertEquals("Tai Koo Shing", stored.get("address").getAsString());
        // The coordinates are compared with a 1e-9 tolerance because they are doubles.
        assertEquals(22.286, stored.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.217, stored.get("long").getAsDouble(), 1e-9);
        // The application's cached user must carry the new address too, not only the stored row.
        assertEquals("Tai Koo Shing", MyApplication.getInstance().getUser_2().address);
    }

    @Subscribe
    public void onEventEvent(EventEvent event) {
        mBusActions.add(event.action);
    }

    /**
     * Consumes the next intent started for a result, so calls must follow the order in which the
     * clicks started activities. The request code is masked to its low 16 bits before it is
     * compared.
     */
    private Intent assertStarted(Activity main, Class<?> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    /**
     * Returns the root view of the fragment tagged discover_fragment. If the activity holds no
     * such fragment, this throws.
     */
    static View discover(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("discover_fragment").getView();
    }

    /**
     * The Robolectric shadow records which drawable resource the button's image was created from,
     * so it can be compared with the filled and outline bookmark ids.
     */
    private static int bookmarkIcon(View page, String name) {
        ImageButton button = row(page, R.id.layout_events, name).findViewById(R.id.btn_bookmark);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
