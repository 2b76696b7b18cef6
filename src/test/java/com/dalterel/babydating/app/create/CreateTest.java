/*
 * Drives the Create tab's three forms, for an event, a request and a group, from the chooser to
 * the stored record. Fields are filled through the CreateEditTestCase helpers. Their pickers come
 * back through receiveResult, through dialogs, or through inner fragments found by tag. Pressing
 * btn_create saves and then starts the new item's page with is_share and the item's id, which the
 * tests use to read the record from server.store. Two tests press create after each step to check
 * that fields are validated in a fixed order and that nothing is stored while one fails. Other
 * tests cover the discard prompt on back and the guest who opens the tab.
 */
package com.dalterel.babydating.app.create;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.event.EventListActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends CreateEditTestCase {

    /**
     * The chooser opens CreateActivity with an int type extra, 2 for "Post a request". It is gone
     * from the main screen once a form is chosen.
     */
    @Test
    public void theCreateTabOpensTheChooserAndAGuestIsAskedToSignUp() {
        signedIn("Ann Lee");
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());
        selectCreateTab(main);
        assertTrue(texts(main).contains("Post a request"));
        click(main, "Post a request");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("type", 0));
        // The chooser is gone once a form is chosen.
        assertFalse(texts(main).contains("Post a request"));

        // An empty access token together with the guest flag makes the next launch run as a guest.
        // The Create tab then shows the sign-up prompt in place of the chooser.
        MyApplication.getInstance().setAccessToken("");
        MyApplication.getInstance().setIsGuest(true);
        Activity guestMain = launchApp();
        selectCreateTab(guestMain);
        assertFalse(texts(guestMain).contains("Create an event"));
        assertTrue(texts(guestMain).contains(guestMain.getString(R.string.map_register_dialog_title)));
    }

    @Test
    public void createAnEvent() throws Exception {
        User amy = signedIn("Amy Event");
        List<String> pictures = pictures("park.png", "slide.png", "swing.png");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        type(root, R.id.layout_name, "Picnic in the park");
        // The start is three days ahead at 10:00 and the end the same day at 12:30. pickDateTime
        // returns seconds from a Calendar that keeps the current seconds, which the pickers do not
        // set, so the stored times are compared later by whole minutes.
        long start = pickDateTime(form, R.id.layout_start_datetime, 3, 10, 0);
        long end = pickDateTime(form, R.id.layout_end_datetime, 3, 12, 30);
        // The venue button starts PlaceActivity. Its result is an AutoCompletePlace under
        // auto_complete_place, whose full address becomes the event's venue and whose latitude
        // becomes lat.
        root.findViewById(R.id.layout_venue).findViewById(R.id.button).performClick();
        Intent place = shadowOf(form).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        AutoCompletePlace venue = new AutoCompletePlace("p1", "Victoria Park", "Causeway Bay", "Victoria Park, Causeway Bay");
        venue.latitude = 22.282;
        venue.longitude = 114.188;
        shadowOf(form).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("auto_complete_place", venue));
        type(root, R.id.layout_address, "Near the lawn");
        root.findViewById(R.id.layout_interest).findViewById(R.id.button).performClick();
        idle();
        // The interests list is an inner fragment tagged create_interests_fragment. Row 0,
        // Outdoor, is stored as interest 1. The validation test's row 4 is stored as 5, so the
        // stored value is the row plus one.
        clickItem(fragmentView(form, "create_interests_fragment").findViewById(R.id.recycler_view), 0);
        idle();
        assertEquals("Outdoor", detail(root, R.id.layout_interest));
        // Age rows 4 and 5 are stored as age_groups [5,6], again the row plus one.
        clickItem(root.findViewById(R.id.layout_age).findViewById(R.id.recycler_view), 4);
        clickItem(root.findViewById(R.id.layout_age).findViewById(R.id.recycler_view), 5);
        type(root, R.id.layout_price_adult, "50");
        type(root, R.id.layout_price_kid, "0");
        root.findViewById(R.id.layout_language).findViewById(R.id.button).performClick();
        clickListItem(1);
        ((TextView) root.findViewById(R.id.people_edit_text)).setText("12");
        type(root, R.id.layout_about, "Bring a mat.");
        type(root, R.id.layout_prepare, "Snacks");
        RecyclerView photos = root.findViewById(R.id.recycler_view_photo);
        // addPhotos taps the last cell, the add cell, and picks three pictures. That gives 4
        // items: 3 photos plus the add cell.
        addPhotos(form, photos, pictures);
        assertEquals(4, photos.getAdapter().getItemCount());
        // The viewer shows the photos from the one tapped, and hands the list back without the last.
        clickItem(photos, 1);
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        // A copy, as the viewer gets the list through a parcel.
        ArrayList<Photo> shown = new ArrayList<>(viewer.<Photo>getParcelableArrayListExtra("photos"));
        assertEquals(pictures.get(1), shown.get(1).pic);
        // Removing index 2 (swing.png) and returning the list leaves 2 photos plus the add cell,
        // hence the count of 3.
        shown.remove(2);
        shadowOf(form).receiveResult(viewer, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photos", shown));
        assertEquals(3, photos.getAdapter().getItemCount());
        // Moving slide.png to the front is why served(event, 0) must match picture 1 and
        // served(event, 1) must match picture 0.
        dragPhoto(photos, 1, 0);

        root.findViewById(R.id.btn_create).performClick();
        // The save goes through the server, so the started page is waited for rather than read at
        // once.
        Intent opened = waitForStarted(form);
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_share", false));
        int id = opened.getIntExtra("eventId", 0);
        JsonObject event = server.store.get("events", id);
        assertEquals(amy.id, event.get("user_id").getAsInt());
        assertEquals("Picnic in the park", event.get("name").getAsString());
        // Whole minutes are compared, dropping the seconds that the Calendar carried.
        assertEquals(start / 60, event.get("start_time").getAsLong() / 60);
        assertEquals(end / 60, event.get("end_time").getAsLong() / 60);
        assertEquals("Victoria Park, Causeway Bay", event.get("venue").getAsString());
        assertEquals(22.282, event.get("lat").getAsDouble(), 1e-9);
        assertEquals(1, event.get("interest").getAsInt());
        assertEquals("[5,6]", event.get("age_groups").toString());
        assertEquals(50, event.get("price_adult").getAsInt());
        assertEquals(12, event.get("max_people").getAsInt());
        assertEquals("Snacks", event.get("notes").getAsString());
        // Two images remain, because one was removed in the viewer.
        assertEquals(2, event.getAsJsonArray("image_url").size());
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(1))), served(event, 0));
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))), served(event, 1));
        waitFor("the form to close", form::isFinishing);

        // The event's page, the Discover feed and the host's list show it.
        Activity page = start(asDelivered(opened));
        waitFor("the event's page", () -> texts(page).contains("Picnic in the park"));
        // A fresh launch shows the Discover feed, whose events list sits under layout_events.
        Activity feed = launchApp();
        View events = feed.findViewById(R.id.layout_events).findViewById(R.id.recycler_view);
        waitFor("the feed", () -> names(events).contains("Picnic in the park"));
        // EventListActivity with is_user and the host's user_id lists that user's hosted events.
        // Amy has exactly one.
        Activity hosted = start(new Intent(main, EventListActivity.class).putExtra("title", "Hosted")
                .putExtra("is_user", true).putExtra("is_filter", false).putExtra("keyword", "").putExtra("user_id", amy.id));
        RecyclerView list = hosted.findViewById(R.id.recycler_view);
        waitFor("the hosted list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(texts(hosted).contains("Picnic in the park"));
    }

    @Test
    public void createARequest() throws Exception {
        User bea = signedIn("Bea Request");
        List<String> pictures = pictures("stroller.png");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Post a request");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        // The end field's title depends on the type: "Open until" before one is chosen and "Date
        // and time" after type row 2, which is stored as request_type 3.
        assertEquals("Open until", title(root, R.id.layout_end_datetime));
        clickItem(root.findViewById(R.id.recycler_view_type), 2);
        assertEquals("Date and time", title(root, R.id.layout_end_datetime));
        type(root, R.id.layout_title, "Stroller to give away");
        long end = pickDateTime(form, R.id.layout_end_datetime, 5, 18, 0);
        root.findViewById(R.id.layout_district).findViewById(R.id.button).performClick();
        idle();
        // The district picker is an inner fragment tagged create_district_fragment. Its tab 1
        // lists 5 districts.
        View districts = fragmentView(form, "create_district_fragment");
        ((TabLayout) districts.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        RecyclerView list = districts.findViewById(R.id.recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        SearchView search = (SearchView) ((Toolbar) districts.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Submitting "yau" filters the list to one row, Yau Tsim Mong, which is stored as district
        // 5.
        search.setQuery("yau", true);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        clickItem(list, 0);
        assertEquals("Yau Tsim Mong", detail(root, R.id.layout_district));
        type(root, R.id.layout_about, "Good as new.");
        addPhotos(form, root.findViewById(R.id.recycler_view_photo), pictures);

        root.findViewById(R.id.btn_create).performClick();
        Intent opened = waitForStarted(form);
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_share", false));
        JsonObject request = server.store.get("requests", opened.getIntExtra("request_id", 0));
        assertEquals(bea.id, request.get("user_id").getAsInt());
        assertEquals("Stroller to give away", request.get("name").getAsString());
        assertEquals(3, request.get("request_type").getAsInt());
        assertEquals(end / 60, request.get("end_time").getAsLong() / 60);
        assertEquals(5, request.get("district").getAsInt());
        assertEquals("Good as new.", request.get("about").getAsString());
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))), served(request, 0));
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void createAGroup() throws Exception {
        // Cat, signed in last, is the creator. Following Gil and Hal gives the member search
        // exactly those two rows, in that order.
        User gil = signedIn("Gil Member");
        User hal = signedIn("Hal Member");
        User cat = signedIn("Cat Group");
        follow(cat, gil, hal);
        List<String> pictures = pictures("cover.png");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Start a group");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        // The member count starts at 1, the creator.
        assertEquals("Members (1)", text(root, R.id.text_view_members));
        // The cover tap opens the photo picker straight away, without a photo list, so pickPhotos
        // is used rather than addPhotos.
        root.findViewById(R.id.image_view_cover).performClick();
        pickPhotos(form, pictures);
        type(root, R.id.layout_name, "Park parents");
        type(root, R.id.layout_about, "Weekend meetups.");
        // Tapping the switch once is what the stored is_private of 1 comes from.
        root.findViewById(R.id.layout_public).findViewById(R.id.i_switch).performClick();
        root.findViewById(R.id.btn_add_members).performClick();
        // The member search slides in, so its animation has to finish before the fragment is
        // looked up by tag.
        slideIn();
        View search = fragmentView(form, "search_parents_fragment");
        RecyclerView followings = search.findViewById(R.id.recycler_view);
        waitFor("the followings", () -> followings.getAdapter() != null && followings.getAdapter().getItemCount() == 2);
        // Row 1 is Hal. After confirming, the form shows again with the creator and Hal.
        clickItem(followings, 1);
        search.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(root.isShown());
        assertEquals("Members (2)", text(root, R.id.text_view_members));
        assertEquals(Arrays.asList("Cat Group", "Hal Member"), names(root.findViewById(R.id.recycler_view)));

        root.findViewById(R.id.btn_create).performClick();
        Intent opened = waitForStarted(form);
        assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_share", false));
        JsonObject group = server.store.get("groups", opened.getIntExtra("group_id", 0));
        assertEquals(cat.id, group.get("user_id").getAsInt());
        assertEquals("Park parents", group.get("name").getAsString());
        assertEquals("Weekend meetups.", group.get("about").getAsString());
        assertEquals(1, group.get("is_private").getAsInt());
        assertEquals("group_chat", group.get("type").getAsString());
        // _members lists the creator first and then the picked members.
        assertEquals("[" + cat.id + "," + hal.id + "]", group.get("_members").toString());
        // A group's image_url is a single URL string, not the array that served() reads, so the
        // file is looked up in the store by hand.
        String cover = group.get("image_url").getAsString();
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))),
                server.store.files.get(cover.substring((server.getHost() + "files/").length())));
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void backAtTheFormsRootAsksBeforeDiscarding() {
        signedIn("Dan Cancel");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        // Back from an inner step only closes the step.
        root.findViewById(R.id.layout_interest).findViewById(R.id.button).performClick();
        idle();
        form.onBackPressed();
        idle();
        assertNull(((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("create_interests_fragment"));
        assertFalse(texts(form).contains("Discard this draft?"));

        // Back at the form's root asks first. "No" keeps the form open, and "Yes" closes it.
        form.onBackPressed();
        assertTrue(texts(form).contains("Discard this draft?"));
        click(form, "No");
        assertFalse(form.isFinishing());
        form.onBackPressed();
        click(form, "Yes");
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void theEventFormChecksEachFieldInItsOrderAndSendsNoLimitAsNull() {
        User eve = signedIn("Eve Checks");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);
        View create = root.findViewById(R.id.btn_create);

        create.performClick();
        assertEquals("Please name the event.", error(root, R.id.layout_name));
        type(root, R.id.layout_name, "Story time");
        create.performClick();
        assertEquals("", error(root, R.id.layout_name));
        assertEquals("Please choose when it starts.", error(root, R.id.layout_start_datetime));
        // Two hours ahead falls short of the four-hour minimum. The next pick, two days ahead at
        // 10:00, passes. An end at 9:00 on that day is before the start and fails, while 11:00
        // passes.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        pickDateTime(form, R.id.layout_start_datetime, soon);
        create.performClick();
        assertEquals("The event must start at least 4 hours from now.", error(root, R.id.layout_start_datetime));
        pickDateTime(form, R.id.layout_start_datetime, 2, 10, 0);
        create.performClick();
        assertEquals("Please choose when it ends.", error(root, R.id.layout_end_datetime));
        pickDateTime(form, R.id.layout_end_datetime, 2, 9, 0);
        create.performClick();
        assertEquals("The end must be later than now and than the start.", error(root, R.id.layout_end_datetime));
        pickDateTime(form, R.id.layout_end_datetime, 2, 11, 0);
        create.performClick();
        assertEquals("Please choose a venue.", error(root, R.id.layout_venue));
        root.findViewById(R.id.layout_venue).findViewById(R.id.button).performClick();
        // Unlike the venue in createAnEvent, this place has no latitude or longitude set, and the
        // form asks for a searched place.
        AutoCompletePlace venue = new AutoCompletePlace("p2", "Library", "Central", "City Library, Central");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("auto_complete_place", venue));
        create.performClick();
        assertEquals("Search for the place where it happens.", error(root, R.id.layout_venue));
        assertEquals("Please choose an interest.", error(root, R.id.layout_interest));
        root.findViewById(R.id.layout_interest).findViewById(R.id.button).performClick();
        idle();
        // Interest row 4 is stored as interest 5, the row plus one.
        clickItem(fragmentView(form, "create_interests_fragment").findViewById(R.id.recycler_view), 4);
        create.performClick();
        assertEquals("Please choose at least one age.", error(root, R.id.layout_age));
        clickItem(root.findViewById(R.id.layout_age).findViewById(R.id.recycler_view), 0);
        create.performClick();
        assertEquals("Please enter the adult price (0 if free).", error(root, R.id.layout_price_adult));
        type(root, R.id.layout_price_adult, "0");
        create.performClick();
        assertEquals("Please enter the kid price (0 if free).", error(root, R.id.layout_price_kid));
        type(root, R.id.layout_price_kid, "0");
        create.performClick();
        assertEquals("Please choose a language.", error(root, R.id.layout_language));
        root.findViewById(R.id.layout_language).findViewById(R.id.button).performClick();
        clickListItem(0);
        assertEquals("Cantonese", detail(root, R.id.layout_language));
        create.performClick();
        assertEquals("Please enter the number of people, or choose no limit.", text(root, R.id.people_text_view_error));
        // Choosing no limit disables the people input and makes the form send max_people as null.
        root.findViewById(R.id.radio_people_no_limit).performClick();
        assertFalse(root.findViewById(R.id.people_edit_text).isEnabled());
        create.performClick();
        assertEquals("Please write something about it.", error(root, R.id.layout_about));
        // While any field fails, nothing reaches the store.
        assertTrue(server.store.find("events", e -> e.get("user_id").getAsInt() == eve.id).isEmpty());

        type(root, R.id.layout_about, "Picture books for toddlers.");
        create.performClick();
        Intent opened = waitForStarted(form);
        JsonObject event = server.store.get("events", opened.getIntExtra("eventId", 0));
        assertTrue(event.get("max_people").isJsonNull());
        assertEquals(0, event.get("price_adult").getAsInt());
        assertEquals(5, event.get("interest").getAsInt());
        // A form saved without photos stores an empty image_url array.
        assertEquals(0, event.getAsJsonArray("image_url").size());
    }

    @Test
    public void theRequestAndGroupFormsCheckTheirFieldsInOrder() {
        User fay = signedIn("Fay Checks");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Post a request");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);
        View create = root.findViewById(R.id.btn_create);

        create.performClick();
        // The request form checks the type first, then the title, end, and about.
        assertEquals("Please choose a type.", text(root, R.id.text_view_type_error));
        clickItem(root.findViewById(R.id.recycler_view_type), 0);
        create.performClick();
        assertEquals("Please enter a title.", error(root, R.id.layout_title));
        type(root, R.id.layout_title, "Playmate wanted");
        create.performClick();
        assertEquals("Please choose when it ends.", error(root, R.id.layout_end_datetime));
        // An end one day in the past fails. One day ahead clears that error, so the next failure
        // is about.
        pickDateTime(form, R.id.layout_end_datetime, -1, 12, 0);
        create.performClick();
        assertEquals("The end must be later than now and than the start.", error(root, R.id.layout_end_datetime));
        pickDateTime(form, R.id.layout_end_datetime, 1, 12, 0);
        create.performClick();
        assertEquals("Please write something about it.", error(root, R.id.layout_about));
        assertEquals("", error(root, R.id.layout_end_datetime));

        // The same main screen's chooser opens the group form, which checks the name and then
        // about.
        selectCreateTab(main);
        click(main, "Start a group");
        form = next(main);
        root = form.findViewById(R.id.fragment_container);
        create = root.findViewById(R.id.btn_create);
        create.performClick();
        assertEquals("Please name the group.", error(root, R.id.layout_name));
        type(root, R.id.layout_name, "Toddler club");
        create.performClick();
        assertEquals("Please write something about it.", error(root, R.id.layout_about));
        // Neither form stored a record for Fay in its table.
        assertTrue(server.store.find("requests", r -> r.get("user_id").getAsInt() == fay.id).isEmpty());
        assertTrue(server.store.find("groups", g -> g.get("user_id").getAsInt() == fay.id).isEmpty());
    }
}
