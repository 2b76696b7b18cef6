/*
 * Drives the request screens end to end under Robolectric against the test server's in-memory
 * store. Rows are put in with request(), the app is launched, and screens are started with intents
 * and polled with waitFor until the server's replies show on them. openRequest opens the detail
 * screen and returns only once its data is on screen. titles lays out a list so its row titles can
 * be read in order. Each test checks both what the UI shows and what ended up in server.store,
 * such as bookmarks, deletions, chat groups and the ids passed on to the next screen. The tests
 * rely on the last signedIn call before launchApp being the viewing user.
 */
package com.dalterel.babydating.app.request;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.profile.ProfileActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Request-screen tests; every helper here is static so it can reach the shared server from
 * AppTestCase without an instance.
 */
public class RequestTest extends AppTestCase {

    /** A request stored on the stand-in, ending in days from now, made minutes ago. */
    static JsonObject request(int userId, String name, int type, int district, int minutesAgo) {
        // Times are Unix seconds. end_time is now plus 3 * 86400 = 259200 seconds, so three days
        // ahead. created_at moves back by minutesAgo * 60, so 30 gives 1800 seconds earlier. The
        // list tests depend on created_at for their newest-first order.
        JsonObject request = new JsonObject();
        request.addProperty("user_id", userId);
        request.addProperty("name", name);
        // Starts with no photos. A test that needs some replaces this array on the returned
        // object, as viewABookmarkAndShareARequest does with two.
        request.add("image_url", new JsonArray());
        request.addProperty("end_time", System.currentTimeMillis() / 1000 + 3 * 86400);
        request.addProperty("district", district);
        request.addProperty("long", 114.17);
        request.addProperty("lat", 22.30);
        request.addProperty("request_type", type);
        request.addProperty("about", "About " + name);
        request.addProperty("created_at", System.currentTimeMillis() / 1000 - minutesAgo * 60L);
        // Callers read "id" from the returned object, so this value must be the inserted row and
        // not the local one built above.
        return server.store.insert("requests", request);
    }

    static Activity openRequest(Activity from, JsonObject request) {
        // Only the id is passed; the screen loads everything else itself, which is why the method
        // waits below before handing the screen back.
        Activity screen = start(new Intent(from, RequestActivity.class).putExtra("request_id", request.get("id").getAsInt()));
        // Polling for the request's name keeps assertions from running before the load reply has
        // filled the screen.
        waitFor("the request", () -> texts(screen).contains(request.get("name").getAsString()));
        return screen;
    }

    private static List<String> titles(RecyclerView list) {
        // RecyclerView only creates child views during layout, so without this measure and layout
        // pass getChildCount would be 0 and the list would come back empty.
        list.measure(0, 0);
        // A 20000-pixel height lets every row the tests use (at most 13) be laid out at once, so
        // the titles cover the whole adapter and not just one screenful.
        list.layout(0, 0, 1080, 20000);
        List<String> titles = new ArrayList<>();
        // Children are read in layout order, so index 0 is the top row; the list tests use this to
        // check newest-first sorting.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The viewer here is not the owner, so the menu shows report and not delete.
     */
    @Test
    public void viewABookmarkAndShareARequest() {
        User asker = signedIn("Asking Mum");
        JsonObject request = request(asker.id, "Looking for a playmate", 1, 5, 30);
        JsonArray photos = new JsonArray();
        // Two photo rows with ids 1 and 2 give the pager two pages, which the assertion on
        // layout_dots below checks as two dots.
        for (int i = 1; i <= 2; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", i);
            // An empty byte array is enough because the test only counts pages and positions; it
            // never decodes the image.
            photo.addProperty("image_url", server.saveFile(new byte[0], ".jpg"));
            photos.add(photo);
        }
        request.add("image_url", photos);
        // No district (0) and type 3 are chosen so the later check can show both the date line and
        // the missing district row.
        JsonObject swap = request(asker.id, "Pram to give away", 3, 0, 10);
        User me = signedIn("Reading Dad");
        Activity main = launchApp();

        Activity screen = openRequest(main, request);
        List<String> shown = texts(screen);
        // The assertions expect district 5 to appear as "Yau Tsim Mong" and the contact button as
        // "Contact".
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Asking Mum", "About Looking for a playmate", "Yau Tsim Mong", "Contact")));
        // Two spellings of the end time are checked by prefix only, because the rest of each text
        // depends on the current clock.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Until ")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Playmate · ")));
        // One dot per photo, so this count follows the size of the photos array above.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.layout_dots)).getChildCount());

        // A tap on a photo opens the viewer (code 2); the photo it comes back on is shown.
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Clicking the first pager page must start the viewer for a result, which the next call
        // picks up.
        pager.getChildAt(0).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ViewPhotoActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The reply sends back position 1, and the screen is expected to move its pager there.
        shadowOf(screen).receiveResult(viewer.intent, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        assertEquals(1, pager.getCurrentItem());

        // Bookmark (the menu's first item), then unbookmark.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Checking that bookmark is item 0 pins the menu order, not just that the item exists.
        assertEquals(R.id.action_bookmark, menu.getItem(0).getItemId());
        assertTrue(menu.findItem(R.id.action_report).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_bookmark);
        // has() is checked first because "_bookmarked_by" may not exist on the row until the first
        // bookmark adds it.
        waitFor("the bookmark", () -> server.store.get("requests", request.get("id").getAsInt()).has("_bookmarked_by")
                && server.store.get("requests", request.get("id").getAsInt()).getAsJsonArray("_bookmarked_by").size() == 1);
        // A second click on the same item toggles the bookmark off, which leaves the array in
        // place but empty.
        shadowOf(screen).clickMenuItem(R.id.action_bookmark);
        waitFor("the unbookmark", () -> server.store.get("requests", request.get("id").getAsInt()).getAsJsonArray("_bookmarked_by").size() == 0);

        // Shared outside the app: the link to the request.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Item 1 of the share dialog is the outside-app share; item 0 opens ShareActivity, as
        // theScreensARequestOpens shows.
        pickItem(1);
        // The started activity is a chooser, so the actual send intent is wrapped inside its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is built from the server host plus "requests/" and the id, so a change in
        // getHost's trailing slash would break this.
        assertEquals("Can you help? Looking for a playmate on BabyDating: " + server.getHost() + "requests/" + request.get("id").getAsInt(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A type 3 request shows its date; no district, no row.
        Activity other = openRequest(main, swap);
        // Type 3 is expected to show a date starting with "On " instead of the "Until " end time.
        assertTrue(texts(other).stream().anyMatch(t -> t.startsWith("On ")));
        assertFalse(other.findViewById(R.id.layout_district).isShown());

        // An id the stand-in doesn't hold closes the screen.
        Activity gone = start(new Intent(main, RequestActivity.class).putExtra("request_id", 9999));
        // Nothing is asserted on screen; finishing is the only sign that the load failed.
        waitFor("the screen to close", gone::isFinishing);
    }

    /**
     * The owner sees delete and edit, not report or contact. Deleting must also update an owner's
     * list screen that is already open.
     */
    @Test
    public void theOwnerDeletesARequest() {
        User owner = signedIn("Owning Dad");
        // Type 5, district 2, created five minutes ago; only the owner id matters here.
        JsonObject request = request(owner.id, "Carpool to school", 5, 2, 5);
        Activity main = launchApp();
        // is_user with user_id limits the list to this owner's requests, which is why exactly one
        // row is expected.
        Activity mine = start(new Intent(main, RequestListActivity.class).putExtra("title", "Requests")
                .putExtra("is_user", true).putExtra("is_filter", false).putExtra("keyword", "").putExtra("user_id", owner.id));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        waitFor("the owner's requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        Activity screen = openRequest(main, request);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_report).isVisible());
        assertFalse(screen.findViewById(R.id.btn_contact).isShown());
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Deleting asks for confirmation; the dialog's button carries the same text as the menu
        // item.
        click(screen, screen.getString(R.string.action_delete));
        waitFor("the screen to close", screen::isFinishing);
        // The row is gone from the store, and the list opened earlier dropped its row without
        // being reopened.
        assertNull(server.store.get("requests", request.get("id").getAsInt()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(texts(mine).contains("No requests yet"));
    }

    /**
     * Expects a page size of 10: 12 matches load as 10 rows, then 12 once the list scrolls to the
     * end.
     */
    @Test
    public void requestListsPageFilterAndOpen() {
        User asker = signedIn("Many Asks");
        // minutesAgo runs from 99 down to 89, so "Swap toys 11" is the newest of these. All of
        // them are older than "Swap shifts" at 1 minute.
        for (int i = 1; i <= 11; i++) {
            request(asker.id, "Swap toys " + i, 1, 1, 100 - i);
        }
        // Type 2 and newest, so it heads the list and is the only row the type filter below keeps.
        request(asker.id, "Swap shifts", 2, 3, 1);
        signedIn("List Dad");
        Activity main = launchApp();

        Activity list = start(new Intent(main, RequestListActivity.class).putExtra("title", "swap").putExtra("keyword", "swap"));
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Eleven "Swap toys" plus "Swap shifts" make 12 matches for the keyword; the first page
        // holds 10 of them.
        waitFor("the first page", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 10);
        assertEquals("Swap shifts", titles(recycler).get(0));
        // Scrolling to the last loaded row, index 9, is what makes the list ask for the next page.
        recycler.scrollToPosition(9);
        waitFor("the second page", () -> recycler.getAdapter().getItemCount() == 12);
        // The list asks for page 3 too; its empty reply, if it came after the refresh, would end
        // the paging that the refresh starts again.
        repliesHandled();
        // A pull to refresh loads page 1 again, the newest on top; the rows change on the main
        // thread alone, so that no layout pass sees the list half done.
        request(asker.id, "Swap seats", 1, 1, 0);
        // "Swap seats" is 0 minutes old, newer than every other row, so a reload must put it on
        // top.
        pullToRefresh(list.findViewById(R.id.swipe_refresh_layout));
        repliesHandled();
        // Right after the refresh replies are handled, the count is still 12; the new row has not
        // been added onto the end.
        assertEquals(12, recycler.getAdapter().getItemCount());
        waitFor("the newest on top", () -> titles(recycler).get(0).equals("Swap seats"));
        // 13 is the 12 earlier matches plus "Swap seats". The first page holds only 10, so this
        // count needs page 2 to load again.
        waitFor("the second page again", () -> recycler.getAdapter().getItemCount() == 13);

        // Filtered by type through FilterActivity (code 5).
        shadowOf(list).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult filter = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        // The list passes its current filter to FilterActivity, and the test edits that same
        // object rather than building a new one.
        FilterRequest chosen = filter.intent.getParcelableExtra("filter");
        // Option id 2 matches request_type 2, so only "Swap shifts" survives among the rows.
        Option babysitting = new Option(2, "Babysitting swap");
        babysitting.isSelected = true;
        chosen.types.add(babysitting);
        // Sending the edited filter back as the result is what makes the list reload with the type
        // set.
        shadowOf(list).receiveResult(filter.intent, Activity.RESULT_OK, new Intent().putExtra("filter", chosen));
        waitFor("the filtered list", () -> recycler.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Swap shifts"), titles(recycler));

        // A tap opens the request (code 11).
        recycler.getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RequestActivity.class.getName(), open.intent.getComponent().getClassName());
        // The id is looked up in the store by name; the -1 default makes a missing extra fail
        // instead of matching 0.
        assertEquals(server.store.findOne("requests", r -> r.get("name").getAsString().equals("Swap shifts")).get("id").getAsInt(),
                open.intent.getIntExtra("request_id", -1));

        // Nothing found: the search's empty texts.
        Activity none = start(new Intent(main, RequestListActivity.class).putExtra("title", "kites").putExtra("keyword", "kites"));
        // The keyword appears inside curly quotes, so a straight-quote string would not match.
        waitFor("the empty list", () -> texts(none).contains("No results for “kites”"));
        assertTrue(texts(none).contains("Try another keyword."));
    }

    /**
     * Checks the extras each action hands to its target screen: share, report, the asker's
     * profile, chat, and for the owner edit and profile.
     */
    @Test
    public void theScreensARequestOpens() {
        User asker = signedIn("Opening Asker");
        JsonObject request = request(asker.id, "Need a babysitter", 2, 1, 3);
        User reader = signedIn("Opening Reader");
        Activity main = launchApp();
        Activity screen = openRequest(main, request);

        shadowOf(screen).clickMenuItem(R.id.action_share);
        pickItem(0);
        // Item 0 is the in-app share, which passes type 2 for a request along with its id.
        Intent share = started(screen, ShareActivity.class);
        assertEquals(2, share.getIntExtra("type", 0));
        assertEquals(request.get("id").getAsInt(), share.getIntExtra("id", 0));
        shadowOf(screen).clickMenuItem(R.id.action_report);
        Intent report = started(screen, ReportActivity.class);
        assertEquals(2, report.getIntExtra("type", 0));
        screen.findViewById(R.id.image_view_user_avatar).performClick();
        // A non-owner's avatar tap opens the asker's public profile, keyed by parent_id.
        assertEquals(asker.id, started(screen, ParentActivity.class).getIntExtra("parent_id", 0));
        click(screen, "Contact");
        // The chat starts only after a server reply, so the test polls for a started activity
        // instead of reading it at once.
        waitFor("the chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = started(screen, ChatActivity.class);
        assertEquals(asker.id, ((User) chat.getParcelableExtra("other")).id);
        // Exactly one one-to-one group holding both users must exist after Contact, so the screen
        // creates or reuses a single conversation.
        assertEquals(1, server.store.find("groups", g -> "one_to_one".equals(g.get("type").getAsString())
                && Store.hasId(g, "_members", reader.id) && Store.hasId(g, "_members", asker.id)).size());

        // The owner: edit, and the own avatar opens the profile.
        MyApplication.getInstance().setUser(asker);
        // With the asker now the app's user, the same request opens in owner mode.
        Activity own = openRequest(main, request);
        shadowOf(own).clickMenuItem(R.id.action_edit);
        // Edit gets the request type as an int and the whole Request as a parcelable, whose id
        // must match the row.
        Intent edit = started(own, EditActivity.class);
        assertEquals(2, edit.getIntExtra("type", 0));
        assertEquals(request.get("id").getAsInt(), ((Request) edit.getParcelableExtra("request")).id);
        own.findViewById(R.id.image_view_user_avatar).performClick();
        // For the owner the avatar goes to ProfileActivity instead of ParentActivity.
        started(own, ProfileActivity.class);
    }
}
