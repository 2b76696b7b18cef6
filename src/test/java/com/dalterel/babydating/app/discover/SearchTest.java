/*
 * Tests SearchActivity, opened through the action_search menu item of a main tab, against keyword
 * search over events, requests, parents and groups. Each test seeds rows with Rows, types the
 * keyword into the search view's text field and waits for the sections of search_fragment to fill.
 * The rows and row helpers read a section's entries by their titles. The tests cover the
 * three-per-section limit, refresh, clearing, the empty state, the screens each result opens, and
 * the sign-up prompt shown to guests.
 */
package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.group.GroupListActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.search.SearchActivity;
import com.dalterel.babydating.models.User;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SearchActivity from the search menu of the main tabs, against the stand-in's keyword search.
 */
public class SearchTest extends DiscoverTestCase {
    /**
     * The four result sections, which must all be GONE after the query is cleared.
     */
    private static final int[] SECTIONS = {R.id.layout_events, R.id.layout_requests, R.id.layout_parents, R.id.layout_groups};

    @Test
    public void typingShowsThreeOfEachMatchClearingEmptiesAndRefreshRepeats() {
        signedIn("Ann Search");
        int ben = Rows.user(server.store, "Ben Lantern", "").get("id").getAsInt();
        // Four matching events start 1 to 4 hours ahead, but only three may show. "Swimming"
        // shares the host and must not match.
        for (int i = 1; i <= 4; i++) {
            Rows.event(server.store, ben, "Lantern walk " + i, i);
        }
        Rows.event(server.store, ben, "Swimming", 5);
        Rows.request(server.store, ben, "Lantern crafts swap");
        Rows.group(server.store, ben, "Lantern club");
        Activity search = openSearch(R.string.tab_map);
        View page = page(search);

        type(search, "lantern");
        // The test waits only for groups and then reads the other sections without waiting.
        waitFor("the results", () -> rows(page, R.id.layout_groups).contains("Lantern club"));
        assertEquals(Arrays.asList("Lantern walk 1", "Lantern walk 2", "Lantern walk 3"), rows(page, R.id.layout_events));
        assertEquals(Arrays.asList("Lantern crafts swap"), rows(page, R.id.layout_requests));
        TextView requester = row(page, R.id.layout_requests, "Lantern crafts swap").findViewById(R.id.text_view_user_name);
        assertEquals("Ben Lantern", requester.getText().toString());
        assertEquals(Arrays.asList("Ben Lantern"), rows(page, R.id.layout_parents));

        // A request added after the search shows only once refresh runs the query again.
        Rows.request(server.store, ben, "Lantern festival carpool");
        refresh(page);
        waitFor("the refreshed results", () -> rows(page, R.id.layout_requests).size() == 2);

        // Clearing the query hides every section and the empty view as well.
        search.findViewById(R.id.search_close_btn).performClick();
        waitFor("the results to go", () -> rows(page, R.id.layout_events).isEmpty());
        for (int section : SECTIONS) {
            assertEquals(View.GONE, page.findViewById(section).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.layout_empty).getVisibility());

        // A query with no match shows layout_empty, titled with the query itself.
        type(search, "zebra");
        View empty = page.findViewById(R.id.layout_empty);
        waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(search).contains(search.getString(R.string.empty_search_title, "zebra")));
    }

    @Test
    public void resultsOpenTheirScreensAndSeeAllSearchesTheLists() {
        User me = signedIn("Ann Result");
        int ben = Rows.user(server.store, "Ben Kite", "").get("id").getAsInt();
        int event = Rows.event(server.store, ben, "Kite day", 6).get("id").getAsInt();
        int request = Rows.request(server.store, ben, "Kite to lend").get("id").getAsInt();
        int group = Rows.group(server.store, ben, "Kite flyers").get("id").getAsInt();
        Activity search = openSearch(R.string.tab_discover);
        View page = page(search);
        type(search, "kite");
        waitFor("the results", () -> rows(page, R.id.layout_groups).contains("Kite flyers"));

        // Each row starts its detail screen with the seeded id under that screen's own extra key,
        // and the hi button starts a chat with the parent as "other".
        row(page, R.id.layout_events, "Kite day").performClick();
        assertEquals(event, started(search, EventActivity.class).getIntExtra("eventId", 0));
        row(page, R.id.layout_requests, "Kite to lend").performClick();
        assertEquals(request, started(search, RequestActivity.class).getIntExtra("request_id", 0));
        row(page, R.id.layout_groups, "Kite flyers").performClick();
        assertEquals(group, started(search, GroupActivity.class).getIntExtra("group_id", 0));
        row(page, R.id.layout_parents, "Ben Kite").performClick();
        assertEquals(ben, started(search, ParentActivity.class).getIntExtra("parent_id", 0));
        row(page, R.id.layout_parents, "Ben Kite").findViewById(R.id.btn_hi).performClick();
        assertEquals(ben, ((User) started(search, ChatActivity.class).getParcelableExtra("other")).id);

        // See all on events passes the query as both title and keyword and sets is_filter; the
        // groups one passes the keyword.
        page.findViewById(R.id.layout_events).findViewById(R.id.btn_see_all).performClick();
        Intent events = started(search, EventListActivity.class);
        assertEquals("kite", events.getStringExtra("title"));
        assertEquals("kite", events.getStringExtra("keyword"));
        assertTrue(events.getBooleanExtra("is_filter", false));
        page.findViewById(R.id.layout_groups).findViewById(R.id.btn_see_all).performClick();
        Intent groups = started(search, GroupListActivity.class);
        assertEquals("kite", groups.getStringExtra("keyword"));
        assertFalse(rows(page, R.id.layout_parents).contains(me.name));
    }

    @Test
    public void aGuestIsAskedToSignUpBeforeMeetingAParent() {
        // The keyword occurs only in this parent's about text, so finding the parent shows that
        // about is searched.
        Rows.user(server.store, "Ben Guest", "Plays the ukulele");
        Activity landing = launchApp();
        // Browsing as a guest opens the next activity, and the search is opened from that
        // activity.
        click(landing, landing.getString(R.string.browse_as_guest));
        Activity search = openSearch(next(landing), R.string.tab_discover);
        View page = page(search);
        type(search, "ukulele");
        waitFor("the results", () -> rows(page, R.id.layout_parents).contains("Ben Guest"));
        row(page, R.id.layout_parents, "Ben Guest").findViewById(R.id.btn_hi).performClick();
        idle();
        // Hi from a guest brings up a sign-up dialog, and Sign up starts an activity for result
        // with request code 1.
        assertTrue(texts(search).contains(search.getString(R.string.map_register_dialog_title)));
        click(search, search.getString(R.string.sign_up));
        assertEquals(1, shadowOf(search).getNextStartedActivityForResult().requestCode);
    }

    /** The tab's search menu opens the search screen. */
    private Activity openSearch(int tab) {
        return openSearch(launchApp(), tab);
    }

    /**
     * Taps the tab, clicks action_search in the main activity's menu and returns the next started
     * activity, failing unless it is a SearchActivity.
     */
    private Activity openSearch(Activity main, int tab) {
        tap(main, main.getString(tab));
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = next(main);
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    private static View page(Activity search) {
        return ((AppCompatActivity) search).getSupportFragmentManager().findFragmentByTag("search_fragment").getView();
    }

    /**
     * The text goes straight into the SearchView's source field without a submit, so results
     * follow from the text change; the helper then idles.
     */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_src_text)).setText(text);
        idle();
    }
}
