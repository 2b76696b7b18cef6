/*
 * Robolectric tests for the profile tab in MainActivity and for ProfileActivity started on its
 * own. They cover the header's contents, which screens its buttons start and with which extras,
 * and how my events are ordered under month headers. They also check that bookmarked events load
 * ten at a time and drop out after an unbookmark. Rows are written straight into the server store
 * before the app asks for them. Started intents are read from the shadow; only About and the event
 * screen are actually built, through next().
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp")
public class ProfileTabTest extends ProfileTestCase {

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The time is fixed at 10:00:00 local, but milliseconds keep the current clock; dividing
        // by 1000 drops them. Months use Calendar's 0-based constants.
        calendar.set(year, month, day, 10, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @Test
    public void profileTabShowsMeAndOpensMyLists() {
        User me = signedIn("Amy Lee");
        // The stored row is edited after sign-in, so the app only sees these values once it
        // fetches the profile from the server.
        JsonObject row = server.store.get("users", me.id);
        row.addProperty("role_id", 1);
        // The assertions show role_id 1 as "Mum", district 2 as "Wan Chai" and parent profile 1 as
        // "First-time parent".
        row.addProperty("district", 2);
        row.add("parent_profile_ids", ids(1));
        // One hosted event makes one of the header counts read "1".
        event(me.id, "Picnic", at(2030, Calendar.MARCH, 5));

        Activity main = openProfileTab(me);
        assertEquals(MainActivity.class, main.getClass());
        // The profile arrives asynchronously, so the test waits for a field that only the server
        // data provides.
        waitFor("my profile from the stand-in", () -> texts(main).contains("First-time parent"));
        assertTrue(texts(main).containsAll(Arrays.asList("Amy Lee", "Mum", "Wan Chai", "1", "0")));

        click(main, "Following");
        Intent following = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.parent.ParentFollowingListActivity", following.getComponent().getClassName());
        assertEquals(me.id, following.getIntExtra("user_id", 0));
        // The following list gets an empty keyword.
        assertEquals("", following.getStringExtra("keyword"));

        click(main, "Requests");
        Intent requests = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.request.RequestListActivity", requests.getComponent().getClassName());
        assertTrue(requests.getBooleanExtra("is_user", false));
        // The default of true means the test passes only if the extra is set to false.
        assertFalse(requests.getBooleanExtra("is_filter", true));
        assertEquals(me.id, requests.getIntExtra("user_id", 0));

        click(main, "Hosted");
        Intent hosted = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.event.EventListActivity", hosted.getComponent().getClassName());
        assertEquals("Hosted", hosted.getStringExtra("title"));
        assertTrue(hosted.getBooleanExtra("is_user", false));

        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals("com.dalterel.babydating.app.setting.SettingActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, "Amy Lee");
        assertEquals(ProfileAboutActivity.class, next(main).getClass());
    }

    @Test
    public void myEventsAreGroupedByMonthAndOpen() {
        User me = signedIn("Ben Ho");
        // An event from another account checks that only my events are listed.
        int other = account("Cat Wu");
        event(me.id, "Early picnic", at(2030, Calendar.MARCH, 5));
        event(me.id, "Late picnic", at(2030, Calendar.MARCH, 20));
        event(me.id, "May concert", at(2030, Calendar.MAY, 2));
        event(other, "Not mine", at(2030, Calendar.APRIL, 1));

        Activity main = openProfileTab(me);
        waitFor("my events", () -> texts(main).contains("Early picnic"));
        java.util.List<String> texts = texts(main);
        // Latest first, a header over each month.
        assertTrue(texts.indexOf("May 2030") < texts.indexOf("May concert"));
        assertTrue(texts.indexOf("May concert") < texts.indexOf("March 2030"));
        assertTrue(texts.indexOf("March 2030") < texts.indexOf("Late picnic"));
        assertTrue(texts.indexOf("Late picnic") < texts.indexOf("Early picnic"));
        assertFalse(texts.contains("Not mine"));

        tap(main, "Late picnic");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.event.EventActivity", open.getComponent().getClassName());
        // The started intent carries the store id of the tapped event under "eventId".
        assertEquals(server.store.findOne("events", e -> e.get("name").getAsString().equals("Late picnic")).get("id").getAsInt(),
                open.getIntExtra("eventId", 0));
    }

    @Test
    public void bookmarksPageOnScrollOpenAndFollowUnbookmarking() {
        User me = signedIn("Dan Ng");
        int host = account("Fay Lo");
        for (int i = 1; i <= 12; i++) {
            // Twelve events on January 1 to 12 are each marked bookmarked by me. Newest first with
            // ten per page, page one holds events 12 down to 3.
            Store.addId(event(host, "Saved event " + i, at(2030, Calendar.JANUARY, i)), "_bookmarked_by", me.id);
        }
        JsonObject request = new JsonObject();
        request.addProperty("user_id", host);
        request.addProperty("name", "Need a stroller");
        request.addProperty("request_type", 1);
        request.addProperty("end_time", at(2030, Calendar.JUNE, 1));
        // ids() with no arguments gives an empty array for the request's image list.
        request.add("image_url", ids());
        Store.addId(server.store.insert("requests", request), "_bookmarked_by", me.id);

        Activity main = openProfileTab(me);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The latest ten first; scrolling to the end asks for the next page.
        waitFor("a page of bookmarked events", () -> viewWithText(main, "Saved event 3") != null);
        // Event 2 is the first item of the second page, so it must not be shown yet.
        assertNull(viewWithText(main, "Saved event 2"));
        NestedScrollView scrollView = main.findViewById(R.id.scroll_view);
        // Scrolling far past the content reaches the bottom, which asks for the next page.
        scrollView.scrollTo(0, 100000);
        waitFor("the next page", () -> viewWithText(main, "Saved event 1") != null);

        // The right button switches the bookmarks page from events to requests, and the left
        // button switches back.
        main.findViewById(R.id.btn_right).performClick();
        waitFor("bookmarked requests", () -> viewWithText(main, "Need a stroller") != null);
        tap(main, "Need a stroller");
        Intent openRequest = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.request.RequestActivity", openRequest.getComponent().getClassName());
        assertEquals(request.get("id").getAsInt(), openRequest.getIntExtra("request_id", 0));

        main.findViewById(R.id.btn_left).performClick();
        waitFor("bookmarked events again", () -> viewWithText(main, "Saved event 12") != null);
        tap(main, "Saved event 12");
        Activity event = next(main);
        waitFor("the event", () -> viewWithText(event, "Saved event 12") != null);
        shadowOf(event).clickMenuItem(R.id.action_bookmark);
        // The bookmark list drops the event while the event screen is still open, without
        // reloading the profile.
        waitFor("the unbookmarked event to leave my bookmarks", () -> viewWithText(main, "Saved event 12") == null);
        assertTrue(viewWithText(main, "Saved event 11") != null);

        // Back on the profile, page 1 comes again and scrolling still asks for the next page.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        // Pausing and resuming reloads from page one. With 11 bookmarks left, page one holds
        // events 11 to 2, so event 1 disappears until the next scroll.
        instrumentation.callActivityOnResume(main);
        waitFor("page 1 again", () -> viewWithText(main, "Saved event 1") == null);
        scrollView.scrollTo(0, 100000);
        waitFor("the next page again", () -> viewWithText(main, "Saved event 1") != null);
    }

    @Test
    public void myProfileFromAnotherScreenHasBackAndNoSettings() {
        User me = signedIn("Eve Yu");
        // Started outside MainActivity, the profile screen shows a back icon and an empty menu, so
        // settings cannot be opened from there.
        Activity profile = start(new Intent(MyApplication.getInstance(), ProfileActivity.class));
        waitFor("my profile", () -> viewWithText(profile, "Eve Yu") != null);
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(0, toolbar.getMenu().size());
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }
}
