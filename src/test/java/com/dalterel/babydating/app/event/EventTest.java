/*
 * Robolectric tests drive the event screens end to end against the in-process server, and also
 * call its API handler directly to check the rules those screens rely on. Static helpers build
 * events and parties as JSON in server.store. The app reads that store through its requests, and
 * the assertions read it back afterwards. Each test seeds data first, then launches or starts
 * screens, then uses waitFor to wait for the asynchronous replies before asserting. Dialog helpers
 * search the shown dialogs for visible text and idle the main looper after clicks so that posted
 * UI work runs.
 */
package com.dalterel.babydating.app.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.edit.EditActivity;
import com.dalterel.babydating.app.filter.FilterActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.profile.ProfileActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTestCase, whose static server, signedIn, launchApp, start, waitFor, click, texts,
 * pickItem and started the tests use throughout.
 */
public class EventTest extends AppTestCase {

    /** An event stored on the stand-in, starting in days from now, two hours long. */
    public static JsonObject event(int hostId, String name, int days, int maxPeople) {
        JsonObject event = new JsonObject();
        // Start is in epoch seconds: wall-clock milliseconds divided by 1000, plus days times
        // 86400. For days 3 that is now plus 259200 s, and end_time adds 7200 s, two hours. A
        // negative days value yields an event that has already ended.
        long start = System.currentTimeMillis() / 1000 + days * 86400L;
        event.addProperty("user_id", hostId);
        event.addProperty("name", name);
        // An empty photo array; theScreensAnEventOpens later replaces it with one photo object
        // holding an id and an image_url.
        event.add("image_url", new JsonArray());
        event.addProperty("start_time", start);
        event.addProperty("end_time", start + 7200);
        event.addProperty("district", 2);
        event.addProperty("venue", "Victoria Park");
        event.addProperty("address", "1 Hing Fat Street");
        event.addProperty("long", 114.188);
        event.addProperty("lat", 22.282);
        event.addProperty("interest", 1);
        JsonArray ages = new JsonArray();
        ages.add(5);
        event.add("age_groups", ages);
        event.addProperty("price", 2);
        event.addProperty("price_adult", 80);
        event.addProperty("price_kid", 0);
        event.addProperty("language_of_speaking", 1);
        // A maxPeople of zero or below stores JSON null, which the event screen shows as "No
        // limit"; a positive value caps how many people joins may add in total.
        if (maxPeople > 0) {
            event.addProperty("max_people", maxPeople);
        } else {
            event.add("max_people", JsonNull.INSTANCE);
        }
        event.addProperty("about", "Picnic and games for " + name);
        event.addProperty("notes", "");
        // Parties are kept inside the event under _participants and appended by guest. The tests
        // edit the returned object after insertion, e.g. its interest, notes or photos, and expect
        // the app to see those edits.
        event.add("_participants", new JsonArray());
        return server.store.insert("events", event);
    }

    /**
     * Looks up the stored user by exact username and returns its id; the findOne result is
     * dereferenced at once, so the name has to exist.
     */
    static int userId(String name) {
        JsonObject user = server.store.findOne("users", u -> u.get("username").getAsString().equals(name));
        return user.get("id").getAsInt();
    }

    /**
     * Reads the name text of each child the RecyclerView currently holds, in child order. The
     * caller must measure and lay the list out first, because only rows bound within the laid-out
     * height are children.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.text_view_name)).getText().toString());
        }
        return names;
    }

    /**
     * Builds the extras EventListActivity reads: is_filter with a keyword gives a search list with
     * a filter menu, while is_user with a user_id gives that parent's events, as the two uses
     * below show.
     */
    private static Intent listIntent(Activity from, String title, boolean isUser, boolean isFilter, String keyword, int userId) {
        Intent intent = new Intent(from, EventListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("is_user", isUser);
        intent.putExtra("is_filter", isFilter);
        intent.putExtra("keyword", keyword);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Test
    public void eventListsPageRefreshFilterAndOpen() {
        User me = signedIn("Lister Mum");
        User other = signedIn("Other Dad");
        // Playdate i starts i days ahead, so Playdate 12 starts latest and, with the
        // latest-start-first order, heads the first page of ten.
        for (int i = 1; i <= 12; i++) {
            event(other.id, "Playdate " + i, i, 0);
        }
        // The beach day gets interest 2 afterwards; its name doesn't contain "playdate", so it
        // never matches the search whatever the filter.
        event(me.id, "Beach day", 3, 0).addProperty("interest", 2);
        signedIn("List Reader");
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());

        // A search for "playdate": ten a page, the latest start first; scrolling loads the rest.
        Activity list = start(listIntent(main, "playdate", false, true, "playdate", 0));
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 10);
        // The 20000 px height is tall enough for all ten rows to be bound as children before names
        // reads them.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 20000);
        assertEquals("Playdate 12", names(recycler).get(0));
        // Scrolling to index 9, the tenth row, asks for page two; the count goes from 10 to 12
        // because only two playdates remain.
        recycler.scrollToPosition(9);
        waitFor("the second page", () -> recycler.getAdapter().getItemCount() == 12);

        // The filter menu opens FilterActivity with the filter (code 4); its result reloads the list.
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Intent filter = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter comes back as a FilterEvent parcel; adding a selected interest Option and
        // returning it with RESULT_OK reloads the list with that filter.
        FilterEvent chosen = filter.getParcelableExtra("filter");
        Option beach = new Option(2, 0, "Outdoor");
        beach.isSelected = true;
        chosen.interests.add(beach);
        shadowOf(list).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("filter", chosen));
        // None of the twelve playdates has the chosen interest, so the reload yields zero items
        // and the empty text quotes the keyword.
        waitFor("the filtered list", () -> recycler.getAdapter().getItemCount() == 0);
        assertTrue(texts(list).contains("No results for “playdate”"));

        // A parent's hosted events: no filter menu, the hosted empty text; pull to refresh reloads.
        Activity hosted = start(listIntent(main, "Hosted", true, false, "", me.id));
        RecyclerView hostedList = hosted.findViewById(R.id.recycler_view);
        waitFor("the hosted events", () -> hostedList.getAdapter() != null && hostedList.getAdapter().getItemCount() == 1);
        // A second hosted event is stored after the list has loaded, so only the pull to refresh
        // can take the count from 1 to 2.
        event(me.id, "Museum trip", 5, 0);
        SwipeRefreshLayout refresh = hosted.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(refresh);
        waitFor("the refreshed list", () -> hostedList.getAdapter().getItemCount() == 2);
        hostedList.measure(0, 0);
        hostedList.layout(0, 0, 1080, 5000);
        // Museum trip starts five days out, later than the three-day beach day, so it comes first.
        assertEquals("Museum trip", names(hostedList).get(0));

        // A tap opens the event (code 10).
        hostedList.getChildAt(0).performClick();
        Intent open = shadowOf(hosted).getNextStartedActivityForResult().intent;
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        // The started intent must carry the stored id of the tapped event under eventId; the -1
        // fallback would fail the comparison.
        assertEquals(server.store.findOne("events", e -> e.get("name").getAsString().equals("Museum trip")).get("id").getAsInt(),
                open.getIntExtra("eventId", -1));
    }

    /** Opens the event the way the feed and the lists do, and waits for its name. */
    static Activity openEvent(Activity from, JsonObject event) {
        // The screen counts as loaded once any visible text equals the event's name; callers reuse
        // the returned activity for clicks and assertions.
        Activity screen = start(new Intent(from, EventActivity.class).putExtra("eventId", event.get("id").getAsInt()));
        waitFor("the event", () -> texts(screen).contains(event.get("name").getAsString()));
        return screen;
    }

    static JsonObject guest(JsonObject event, int userId, int adults, int infants, int... kids) {
        // Appends a party with the given adult and infant counts and one kid age per extra
        // argument. For example, guest(e, id, 1, 0, 3) adds one adult, no infants and a child aged
        // 3. No check is made for an existing party of the same user.
        JsonObject guest = new JsonObject();
        guest.addProperty("user_id", userId);
        guest.addProperty("adults", adults);
        JsonArray ages = new JsonArray();
        for (int kid : kids) {
            ages.add(kid);
        }
        guest.add("kids", ages);
        guest.addProperty("infants", infants);
        event.getAsJsonArray("_participants").add(guest);
        return guest;
    }

    static JsonObject party(JsonObject event, int userId) {
        // Returns the first party with this user_id, or null when the user isn't going, which the
        // leave and removal checks assert.
        for (com.google.gson.JsonElement element : event.getAsJsonArray("_participants")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public static Dialog shownDialog() {
        // Takes Robolectric's most recent dialog and fails unless it exists and is showing, so it
        // must be called after the click that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static View findText(View view, String text) {
        // Depth-first search for the first visible TextView whose characters equal the given
        // string exactly; contentEquals compares the CharSequence's characters.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of the shown dialog that says this, under dialogs shown later. */
    public static void clickInDialog(String message, String button) {
        // Dialogs are checked in the order Robolectric recorded them, and the first still showing
        // that contains the message is used, so an older dialog under newer ones can still be
        // clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View root = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && findText(root, message) != null) {
                findText(root, button).performClick();
                // Idling the main looper runs the work the button click posted before the caller
                // goes on to assert.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No dialog shows \"" + message + "\"");
    }

    @Test
    public void viewJoinChangeThePartyAndLeave() {
        // Ten places and one earlier party of one adult and a child aged 3, so the screen starts
        // at "2 going".
        User host = signedIn("Host Mum");
        JsonObject event = event(host.id, "Park picnic", 2, 10);
        event.addProperty("notes", "Bring a mat");
        guest(event, signedIn("Early Dad").id, 1, 0, 3);
        User me = signedIn("Joiner Dad");
        Activity main = launchApp();

        Activity screen = openEvent(main, event);
        List<String> shown = texts(screen);
        // The assertion message prints every shown text, so a missing string is visible in the
        // failure.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hosted by Host Mum", "2 going", "Under $100",
                "Adults: $80 · Children: Free", "Wan Chai\n1 Hing Fat Street", "Cantonese", "10", "Outdoor",
                "Picnic and games for Park picnic", "Bring a mat", "Join", "Contact the host")));
        assertFalse(shown.contains("Going ✓"));

        // Bookmark from the menu, then unbookmark.
        shadowOf(screen).clickMenuItem(R.id.action_bookmark);
        // Bookmarking is checked in the store: _bookmarked_by gains the user's id on the first
        // menu click and loses it on the second.
        waitFor("the bookmark", () -> Store.hasId(event, "_bookmarked_by", me.id));
        shadowOf(screen).clickMenuItem(R.id.action_bookmark);
        waitFor("the unbookmark", () -> !Store.hasId(event, "_bookmarked_by", me.id));

        // Join: one adult at least, a child whose age the picker sets, an infant; then confirm.
        click(screen, "Join");
        Dialog people = shownDialog();
        // Both minus buttons start disabled: adults are at the one-adult minimum and children at
        // zero.
        assertFalse(people.findViewById(R.id.btn_adults_minus).isEnabled());
        assertFalse(people.findViewById(R.id.btn_children_minus).isEnabled());
        people.findViewById(R.id.btn_children_add).performClick();
        people.findViewById(R.id.btn_infants_add).performClick();
        // Idling lets the age list bind the row for the added child before it is measured and laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ages = people.findViewById(R.id.recycler_view);
        ages.measure(0, 0);
        ages.layout(0, 0, 1080, 400);
        NumberPicker picker = ages.getChildAt(0).findViewById(R.id.number_picker);
        // A new child's age picker starts at 2; clicking the picker's child at index 2 changes it,
        // and the saved kids array is then [3].
        assertEquals(2, picker.getValue());
        picker.getChildAt(2).performClick();
        people.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog shows a summary of the counts, and the screen's own Confirm then
        // sends the join.
        assertTrue(texts(screen).toString(), texts(screen).contains("\nAdults x 1\nChildren x 1\nInfants x 1"));
        click(screen, "Confirm");
        // Going rises from 2 to 5: the earlier party's two plus one adult, one child and one
        // infant.
        waitFor("the join", () -> texts(screen).contains("5 going"));
        JsonObject mine = party(event, me.id);
        assertEquals(1, mine.get("adults").getAsInt());
        assertEquals("[3]", mine.get("kids").toString());
        assertEquals(1, mine.get("infants").getAsInt());
        // A successful join also starts a calendar edit with the event title and a begin time in
        // milliseconds, start_time times 1000.
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Park picnic", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(event.get("start_time").getAsLong() * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Exactly one notification for the host must carry the joiner's going message.
        assertEquals(1, server.store.find("notifications", n -> n.get("user_id").getAsInt() == host.id
                && n.get("content").getAsString().equals("Joiner Dad is going to Park picnic.")).size());
        assertTrue(texts(screen).contains("Going ✓"));

        // Change the party: the dialog opens with the party as it is.
        click(screen, "Going ✓");
        // Item 0 of the choice shown for Going edits the party, and item 1 leaves; the dialog
        // reopens with the saved party, so children reads 1.
        pickItem(0);
        people = shownDialog();
        assertEquals("1", ((EditText) people.findViewById(R.id.edit_text_children)).getText().toString());
        people.findViewById(R.id.btn_adults_add).performClick();
        people.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "Confirm");
        // One more adult takes the count from 5 to 6 and the stored party to two adults.
        waitFor("the change", () -> texts(screen).contains("6 going"));
        assertEquals(2, party(event, me.id).get("adults").getAsInt());

        // Not going: the party leaves the event.
        click(screen, "Going ✓");
        pickItem(1);
        // Leaving removes the party entirely, so the count returns to the earlier party's 2 and
        // Join shows again.
        waitFor("the leave", () -> texts(screen).contains("2 going"));
        assertNull(party(event, me.id));
        assertTrue(texts(screen).contains("Join"));
    }

    @Test
    public void joinIsGatedAndKeptWithinThePlacesLeft() {
        User host = signedIn("Full Host");
        // Three places with two already taken by the first party's adults leaves one; the second
        // event started two days ago and is over.
        JsonObject full = event(host.id, "Small class", 1, 3);
        guest(full, signedIn("First Mum").id, 2, 0);
        JsonObject ended = event(host.id, "Old fair", -2, 0);

        // A guest (not signed in) is asked to sign up.
        MyApplication.getInstance().setAccessToken("");
        // With the access token cleared, the first screen offers browsing as a guest; as a guest,
        // Join prompts for sign-up, which starts LoginRegisterActivity for a result.
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.browse_as_guest));
        Activity main = next(landing);
        Activity screen = openEvent(main, full);
        click(screen, "Join");
        click(screen, screen.getString(R.string.sign_up));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // An unverified user is asked to verify, and can have the email sent again.
        User unverified = signedIn("Unverified Mum");
        // Verification is cleared both in the store and on the app's current user, so the server
        // and the screen agree the user is unverified.
        server.store.get("users", unverified.id).addProperty("is_verified", 0);
        unverified.isVerified = 0;
        MyApplication.getInstance().setUser(unverified);
        MyApplication.getInstance().setIsGuest(false);
        screen = openEvent(main, full);
        click(screen, "Join");
        click(screen, screen.getString(R.string.action_resend_email));
        // A final copy of screen is needed because the waitFor lambda can only capture effectively
        // final locals.
        Activity verify = screen;
        waitFor("the check email dialog", () -> texts(verify).contains("We have sent a verification email to unverified.mum@example.com."));
        // Two mails to that address are expected once the resend has gone through.
        assertEquals(2, server.store.find("mails", m -> m.get("to").getAsString().equals("unverified.mum@example.com")).size());

        // A verified user can't bring more people than the places left.
        User late = signedIn("Late Dad");
        Activity joining = openEvent(main, full);
        click(joining, "Join");
        Dialog people = shownDialog();
        // The default adult plus one child is two people against one place left, so the join is
        // refused with the message and no party is stored.
        people.findViewById(R.id.btn_children_add).performClick();
        people.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(joining, "Confirm");
        waitFor("the error", () -> texts(joining).contains("Only 1 places are left for this event."));
        assertNull(party(full, late.id));

        // An ended event shows neither Join nor Going; an id the stand-in doesn't hold closes the screen.
        Activity over = openEvent(main, ended);
        assertFalse(texts(over).contains("Join"));
        // Id 9999 is not in the store, so the screen is expected to finish itself.
        Activity gone = start(new Intent(main, EventActivity.class).putExtra("eventId", 9999));
        waitFor("the screen to close", gone::isFinishing);
    }

    private static List<String> guestNames(RecyclerView list) {
        // Lays the list out at 1080 by 3000 px before reading names, unlike names, so callers can
        // use it straight after the fragment appears; some calls use it only for that layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.text_view_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theHostChangesAndRemovesGuests() {
        User ann = signedIn("Ann Guest");
        User ben = signedIn("Ben Guest");
        User host = signedIn("Guest Host");
        // No limit, and two parties: one adult and a child aged 4, then two adults and an infant,
        // which makes 5 going.
        JsonObject event = event(host.id, "Sing along", 4, 0);
        guest(event, ann.id, 1, 0, 4);
        guest(event, ben.id, 2, 1);
        Activity main = launchApp();
        Activity screen = openEvent(main, event);
        assertTrue(texts(screen).contains("5 going"));

        screen.findViewById(R.id.layout_guests).performClick();
        waitFor("the guest list", () -> texts(screen).contains("Guests"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("3", "1", "Ann Guest", "Ben Guest",
                "Adults x 1 · Children x 1", "Adults x 2 · Infants x 1")));
        // The guest list is a fragment found by the tag event_guest_list_fragment, and its own
        // RecyclerView is read from that fragment's view.
        Fragment page = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("event_guest_list_fragment");
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Ann Guest", "Ben Guest"), guestNames(list));

        // A tap on a guest opens the party dialog; the host gives Ann one more adult.
        list.getChildAt(0).findViewById(R.id.layout_detail).performClick();
        Dialog people = shownDialog();
        people.findViewById(R.id.btn_adults_add).performClick();
        people.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "Confirm");
        waitFor("the change", () -> texts(screen).contains("Adults x 2 · Children x 1"));
        assertEquals(2, party(event, ann.id).get("adults").getAsInt());
        // Only adults change; the kid age stays [4].
        assertEquals("[4]", party(event, ann.id).get("kids").toString());

        // A swipe reveals Remove; after the confirm Ben is no longer going.
        SwipeRevealLayout row = (SwipeRevealLayout) list.getChildAt(1).findViewById(R.id.swipe_reveal_layout);
        // open(false) reveals the row's buttons without animation so Remove can be clicked at
        // once, and Remove then asks for a confirm.
        row.open(false);
        list.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        click(screen, screen.getString(R.string.action_remove));
        waitFor("the removal", () -> !texts(screen).contains("Ben Guest"));
        assertNull(party(event, ben.id));
        assertEquals(Arrays.asList("Ann Guest"), guestNames(list));
        // The row that now sits at index 0 must not be left open after the removal.
        assertFalse(((SwipeRevealLayout) list.getChildAt(0).findViewById(R.id.swipe_reveal_layout)).isOpened());

        // Back on the event, the going count follows; the event still has no limit.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The remaining party of two adults and one child gives 3 going once the removed party is
        // gone.
        assertTrue(texts(screen).contains("3 going"));
        assertTrue(texts(screen).contains("No limit"));

        // A guest sees the list but can't change others.
        signedIn("Ann Guest Again");
        // The current user becomes the first guest, not the host, so tapping a row must not bring
        // up a Confirm.
        MyApplication.getInstance().setUser(ann);
        Activity asGuest = openEvent(main, event);
        asGuest.findViewById(R.id.layout_guests).performClick();
        waitFor("the guest list", () -> texts(asGuest).contains("Guests"));
        RecyclerView guestView = ((AppCompatActivity) asGuest).getSupportFragmentManager()
                .findFragmentByTag("event_guest_list_fragment").getView().findViewById(R.id.recycler_view);
        guestNames(guestView);
        guestView.getChildAt(0).findViewById(R.id.layout_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(asGuest).contains("Confirm"));
    }

    @Test
    public void theHostSharesAndDeletesTheEvent() {
        User host = signedIn("Sharing Host");
        JsonObject event = event(host.id, "Craft morning", 6, 8);
        Activity main = launchApp();

        // Just created: the share prompt, then the choice; outside the app the link goes out.
        Activity created = start(new Intent(main, EventActivity.class)
                .putExtra("eventId", event.get("id").getAsInt()).putExtra("is_share", true));
        waitFor("the event", () -> texts(created).contains("Craft morning"));
        clickInDialog("Your event is up", created.getString(R.string.action_share));
        // Item 1 shares outside the app: a chooser wrapping ACTION_SEND whose text holds the
        // server host, "events/" and the event id.
        pickItem(1);
        Intent chooser = shadowOf(created).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me at Craft morning on BabyDating: " + server.getHost() + "events/" + event.get("id").getAsInt(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The host's menu: edit and delete, no report.
        Activity hosted = start(new Intent(main, EventListActivity.class).putExtra("title", "Hosted")
                .putExtra("is_user", true).putExtra("is_filter", false).putExtra("keyword", "").putExtra("user_id", host.id));
        RecyclerView list = hosted.findViewById(R.id.recycler_view);
        waitFor("the hosted list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Activity screen = openEvent(main, event);
        // Menu visibility is read from the toolbar's menu: the host sees delete and edit but not
        // report.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_report).isVisible());

        // Delete, confirmed: the event is gone from the stand-in and from the open list.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        click(screen, screen.getString(R.string.action_delete));
        waitFor("the screen to close", screen::isFinishing);
        // Store.get gives null for the deleted id, and the open list's adapter is empty.
        assertNull(server.store.get("events", event.get("id").getAsInt()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Builds a form with the access token plus name/value pairs taken two at a time from fields,
     * each value turned into text with String.valueOf, and passes it to server.api.handle with the
     * store and host, bypassing the screens. Fields must come in pairs; for example "adults", 1,
     * "kids", "[2,5]" gives adults=1 and kids=[2,5].
     */
    private static JsonObject call(String route, String token, Object... fields) {
        Map<String, String> form = new HashMap<>();
        form.put("access_token", token);
        for (int i = 0; i < fields.length; i += 2) {
            form.put((String) fields[i], String.valueOf(fields[i + 1]));
        }
        return server.api.handle(route, server.store, server.getHost(), form, new HashMap<>());
    }

    private static int code(JsonObject reply) {
        // Reads status.errorCode from a reply; the tests treat 0 as success.
        return reply.getAsJsonObject("status").get("errorCode").getAsInt();
    }

    private static List<String> eventNames(JsonObject reply) {
        // Collects the names of data.events in reply order, so index 0 is the first result the API
        // returned.
        List<String> names = new ArrayList<>();
        reply.getAsJsonObject("data").getAsJsonArray("events").forEach(e -> names.add(e.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    @Test
    public void theStandInKeepsTheRulesOfGuestsHostsAndFilters() {
        User host = signedIn("Rule Host");
        // Each token is read right after its signedIn call, while MyApplication still holds that
        // user's token.
        String hostToken = MyApplication.getInstance().getAccessToken();
        User guest = signedIn("Rule Guest");
        String guestToken = MyApplication.getInstance().getAccessToken();
        JsonObject event = event(host.id, "Rule walk", 1, 0);
        // The host is also a party of its own event, with one adult.
        guest(event, host.id, 1, 0);
        int id = event.get("id").getAsInt();

        // A guest joins once, changes only their own party, and leaves with 0 adults.
        assertEquals(0, code(call("join_event", guestToken, "event_id", id, "adults", 1, "kids", "[2,5]", "infants", 0)));
        // A repeat join, a guest changing another's party or deleting the event, a missing token
        // and a zero-adult join each get the code asserted; the two guest actions share 2002.
        assertEquals(2005, code(call("join_event", guestToken, "event_id", id, "adults", 1, "kids", "[]", "infants", 0)));
        assertEquals(2002, code(call("update_join_event", guestToken, "event_id", id, "user_id", host.id, "adults", 3, "kids", "[]", "infants", 0)));
        assertEquals(2002, code(call("delete_event", guestToken, "event_id", id)));
        assertEquals(1401, code(call("join_event", "", "event_id", id, "adults", 1, "kids", "[]", "infants", 0)));
        assertEquals(2006, code(call("join_event", hostToken, "event_id", event(host.id, "Other", 1, 0).get("id").getAsInt(),
                "adults", 0, "kids", "[]", "infants", 0)));
        // The host changes the guest's party; max_people null means no limit.
        JsonObject changed = call("update_join_event", hostToken, "event_id", id, "user_id", guest.id, "adults", 4, "kids", "[1]", "infants", 2);
        assertEquals(0, code(changed));
        assertTrue(changed.getAsJsonObject("data").getAsJsonObject("event").get("max_people").isJsonNull());
        assertEquals("[1]", party(event, guest.id).get("kids").toString());
        // A guest setting their own adults to 0 removes the party, so the host's later update for
        // that user gets 2007, and an unknown event id gets 2001.
        assertEquals(0, code(call("update_join_event", guestToken, "event_id", id, "user_id", guest.id, "adults", 0, "kids", "[]", "infants", 0)));
        assertNull(party(event, guest.id));
        assertEquals(2007, code(call("update_join_event", hostToken, "event_id", id, "user_id", guest.id, "adults", 1, "kids", "[]", "infants", 0)));
        assertEquals(2001, code(call("join_event", guestToken, "event_id", 9999, "adults", 1, "kids", "[]", "infants", 0)));

        // Filters: days (1 Monday), times, interests, ages, prices, districts; the map's order by distance.
        JsonObject far = event(host.id, "Far hike", 2, 0);
        far.addProperty("interest", 3);
        far.addProperty("price", 1);
        far.addProperty("district", 18);
        far.addProperty("long", 114.30);
        far.addProperty("lat", 22.40);
        far.add("age_groups", new JsonArray());
        // The filter values come from the far hike's own start in the system zone: day of week 1
        // (Monday) to 7, and a time bucket of 1 before noon, 2 before 18:00, 3 otherwise, so a
        // 15:00 start gets 2.
        ZonedDateTime start = Instant.ofEpochSecond(far.get("start_time").getAsLong()).atZone(ZoneId.systemDefault());
        int day = start.getDayOfWeek().getValue();
        int time = start.getHour() < 12 ? 1 : start.getHour() < 18 ? 2 : 3;
        assertEquals(Arrays.asList("Far hike"), eventNames(call("events", guestToken, "keyword", "hike", "days", day, "times", time,
                "interests", 3, "ages", "7", "prices", "1", "districts", "18,19", "page", 1)));
        // day % 7 + 1 is the next weekday, wrapping 7 to 1, so that search can't match; prices 2,3
        // likewise exclude its price 1.
        assertEquals(0, eventNames(call("events", guestToken, "keyword", "hike", "days", day % 7 + 1)).size());
        assertEquals(0, eventNames(call("events", guestToken, "keyword", "hike", "prices", "2,3")).size());
        // Searching from the far hike's own coordinates puts it first, with a distance of 0 within
        // 0.01.
        JsonObject near = call("events", guestToken, "long", 114.30, "lat", 22.40);
        assertEquals("Far hike", eventNames(near).get(0));
        assertEquals(0.0, near.getAsJsonObject("data").getAsJsonArray("events").get(0).getAsJsonObject().get("distance").getAsDouble(), 0.01);
        // The host's events, and with is_user also those joined.
        assertEquals(0, eventNames(call("events", guestToken, "user_id", guest.id, "is_user", 1)).size());
        call("join_event", guestToken, "event_id", far.get("id").getAsInt(), "adults", 1, "kids", "[]", "infants", 0);
        assertEquals(Arrays.asList("Far hike"), eventNames(call("events", guestToken, "user_id", guest.id, "is_user", 1)));
        assertEquals(0, eventNames(call("events", guestToken, "user_id", guest.id)).size());
    }

    @Test
    public void theScreensAnEventOpens() {
        User host = signedIn("Opening Host");
        JsonObject event = event(host.id, "Zoo visit", 3, 0);
        JsonArray photos = new JsonArray();
        JsonObject photo = new JsonObject();
        photo.addProperty("id", 1);
        // The photo's image_url is whatever server.saveFile returns for an empty .jpg, and this
        // one entry replaces the event's photo list.
        photo.addProperty("image_url", server.saveFile(new byte[0], ".jpg"));
        photos.add(photo);
        event.add("image_url", photos);
        User guest = signedIn("Opening Guest");
        guest(event, guest.id, 1, 0);
        Activity main = launchApp();
        Activity screen = openEvent(main, event);

        // A photo opens the viewer (code 2).
        ((ViewPager) screen.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        shadowOf(screen).clearNextStartedActivities();

        // Share within the app, report, the host's profile, contact the host.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Item 0 of the share choice shares within the app: ShareActivity gets type 1 and the
        // event id, the same pair ReportActivity gets.
        pickItem(0);
        Intent share = started(screen, ShareActivity.class);
        assertEquals(1, share.getIntExtra("type", 0));
        assertEquals(event.get("id").getAsInt(), share.getIntExtra("id", 0));
        shadowOf(screen).clickMenuItem(R.id.action_report);
        Intent report = started(screen, ReportActivity.class);
        assertEquals(1, report.getIntExtra("type", 0));
        assertEquals(event.get("id").getAsInt(), report.getIntExtra("id", 0));
        screen.findViewById(R.id.image_view_host_avatar).performClick();
        assertEquals(host.id, started(screen, ParentActivity.class).getIntExtra("parent_id", 0));
        click(screen, "Contact the host");
        // The test waits for a started activity because the chat opens after the click has been
        // handled; afterwards one one-to-one group must hold both users, and the chat gets the
        // host as "other" with empty content.
        waitFor("the chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = started(screen, ChatActivity.class);
        assertEquals(host.id, ((User) chat.getParcelableExtra("other")).id);
        assertEquals("", chat.getStringExtra("content"));
        assertEquals(1, server.store.find("groups", g -> "one_to_one".equals(g.get("type").getAsString())
                && Store.hasId(g, "_members", guest.id) && Store.hasId(g, "_members", host.id)).size());

        // In the guest list one's own avatar opens one's profile.
        screen.findViewById(R.id.layout_guests).performClick();
        waitFor("the guest list", () -> texts(screen).contains("Guests"));
        RecyclerView list = ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("event_guest_list_fragment").getView().findViewById(R.id.recycler_view);
        guestNames(list);
        // The only party in the list is the signed-in guest's own, so its avatar must lead to
        // ProfileActivity.
        list.getChildAt(0).findViewById(R.id.image_view_avatar).performClick();
        started(screen, ProfileActivity.class);

        // The host: edit, and the own avatar opens the profile.
        MyApplication.getInstance().setUser(host);
        Activity own = openEvent(main, event);
        shadowOf(own).clickMenuItem(R.id.action_edit);
        Intent edit = started(own, EditActivity.class);
        assertEquals(1, edit.getIntExtra("type", 0));
        assertEquals(event.get("id").getAsInt(), ((Event) edit.getParcelableExtra("event")).id);
        own.findViewById(R.id.image_view_host_avatar).performClick();
        started(own, ProfileActivity.class);
    }
}
