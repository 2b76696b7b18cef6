/*
 * Tests EditActivity on an event, a request and a group. Items are created by calling server.api's
 * create routes directly with the signed-in user's token. The form is opened from the item's
 * detail screen or from editIntent, changed through base-class helpers and saved. Each test then
 * checks the row in server.store, the update posted on the EventBus and, for most, the detail
 * screen. Other tests cover a started event, prices locked within four hours, a failed check, a
 * non-owner's save and discarding changes on back.
 */
package com.dalterel.babydating.app.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.create.CreateEditTestCase;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditTest extends CreateEditTestCase {
    /**
     * Seconds in one hour, the unit of every time field the tests send.
     */
    private static final long HOUR = 3600;

    /** What the forms post on the EventBus. */
    public static class Posted {
        /**
         * Synchronized, so posts can be added while the test thread reads the list.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(EventEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(RequestEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(GroupEvent event) {
            events.add(event);
        }
    }

    private final Posted posted = new Posted();

    @Before
    public void listen() {
        // The default EventBus is shared by the whole process. Registering here and unregistering
        // after each test keeps posts from other tests out of posted.events.
        EventBus.getDefault().register(posted);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void editAnEvent() throws Exception {
        signedIn("Ann Edit");
        List<String> pictures = pictures("kite.png");
        // A file already on the server becomes the event's first photo. It is sent with id 0, and
        // the id the server assigns is read back from the created row.
        String kept = server.saveFile(new byte[]{1, 2, 3}, ".png");
        JsonObject made = event("Picnic", now() + 72 * HOUR, "[{\"id\":0,\"image_url\":\"" + kept + "\"}]");
        int keptId = made.getAsJsonArray("image_url").get(0).getAsJsonObject().get("id").getAsInt();
        Activity main = launchApp();
        Activity detail = start(new Intent(main, EventActivity.class).putExtra("eventId", made.get("id").getAsInt()));
        waitFor("the event", () -> texts(detail).contains("Picnic"));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Activity form = nextDelivered(detail);
        assertEquals(EditActivity.class, form.getClass());
        View root = form.findViewById(R.id.fragment_container);

        // The form is filled from the event helper's values, 30 for an adult and 8 people, and the
        // price block shows because the start is 72 hours away.
        assertEquals("Picnic", text(root.findViewById(R.id.layout_name), R.id.edit_text));
        assertEquals("Victoria Park", detail(root, R.id.layout_venue));
        assertEquals("Outdoor", detail(root, R.id.layout_interest));
        assertEquals("English", detail(root, R.id.layout_language));
        assertEquals("30", text(root.findViewById(R.id.layout_price_adult), R.id.edit_text));
        assertEquals("8", text(root, R.id.people_edit_text));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_price).getVisibility());
        type(root, R.id.layout_name, "Picnic and kites");
        type(root, R.id.layout_price_adult, "80");
        RecyclerView photos = root.findViewById(R.id.recycler_view_photo);
        addPhotos(form, photos, pictures);

        // An emptied children's price is an error, as when the event is made.
        type(root, R.id.layout_price_kid, "");
        // Save must stop at this check, so the form stays open until the price is filled in again.
        root.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.error_price_kid_empty), error(root, R.id.layout_price_kid));
        type(root, R.id.layout_price_kid, "10");
        root.findViewById(R.id.btn_save).performClick();
        waitFor("the form to close", form::isFinishing);
        JsonObject event = server.store.get("events", made.get("id").getAsInt());
        assertEquals("Picnic and kites", event.get("name").getAsString());
        assertEquals(80, event.get("price_adult").getAsInt());
        assertEquals(8, event.get("max_people").getAsInt());
        // The kept photo keeps its id and URL in first place, and the added picture comes second
        // with the picked file's bytes.
        JsonObject first = event.getAsJsonArray("image_url").get(0).getAsJsonObject();
        assertEquals(keptId, first.get("id").getAsInt());
        assertEquals(kept, first.get("image_url").getAsString());
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))), served(event, 1));
        // The first post is an EventEvent with action 3 carrying the edited event.
        EventEvent update = (EventEvent) posted.events.get(0);
        assertEquals(3, update.action);
        assertEquals("Picnic and kites", update.event.name);
        waitFor("the event's page to show the change", () -> texts(detail).contains("Picnic and kites"));
    }

    @Test
    public void aStartedEventCannotBeEditedAndWithinFourHoursThePricesStay() {
        signedIn("Bob Soon");
        launchApp();
        // An event that began an hour ago opens only a notice, and OK closes the form.
        JsonObject started = event("Morning swim", now() - HOUR, "[]");
        Activity form = start(editIntent(1, "event", new Gson().fromJson(started, Event.class)));
        assertTrue(texts(form).contains("This event has started and can no longer be edited."));
        click(form, "OK");
        assertTrue(form.isFinishing());

        // Two hours ahead, the prices are hidden behind a hint. After saving only the about text,
        // the adult price is still the 30 it was created with.
        JsonObject soon = event("Afternoon swim", now() + 2 * HOUR, "[]");
        form = start(editIntent(1, "event", new Gson().fromJson(soon, Event.class)));
        View root = form.findViewById(R.id.fragment_container);
        assertEquals(View.GONE, root.findViewById(R.id.layout_price).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.price_disabled_hint).getVisibility());
        type(root, R.id.layout_about, "Towels provided.");
        root.findViewById(R.id.btn_save).performClick();
        waitFor("the form to close", form::isFinishing);
        JsonObject event = server.store.get("events", soon.get("id").getAsInt());
        assertEquals("Towels provided.", event.get("about").getAsString());
        assertEquals(30, event.get("price_adult").getAsInt());
    }

    @Test
    public void aFailingCheckSendsNothingAndOnlyTheOwnerMaySave() {
        signedIn("Cy Owner");
        JsonObject made = event("Story time", now() + 48 * HOUR, "[]");
        // The event is created by one user and edited by another, so the server refuses the save.
        signedIn("Di Other");
        launchApp();
        Activity form = start(editIntent(1, "event", new Gson().fromJson(made, Event.class)));
        View root = form.findViewById(R.id.fragment_container);

        type(root, R.id.layout_name, "");
        root.findViewById(R.id.btn_save).performClick();
        // The empty name fails in the form itself, before any request is sent.
        assertEquals("Please name the event.", error(root, R.id.layout_name));
        type(root, R.id.layout_name, "Taken over");
        root.findViewById(R.id.btn_save).performClick();
        // After the refusal the form stays open, the row keeps its name and nothing is posted.
        waitFor("the refusal", () -> texts(form).contains("Only the one who created this event can edit it."));
        assertFalse(form.isFinishing());
        assertEquals("Story time", server.store.get("events", made.get("id").getAsInt()).get("name").getAsString());
        assertTrue(posted.events.isEmpty());
    }

    @Test
    public void editARequest() {
        signedIn("Eve Request");
        String kept = server.saveFile(new byte[]{4, 5, 6}, ".png");
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "Carpool to school");
        // Created with request_type 5 and district 2, which the form shows as Wan Chai.
        fields.put("request_type", "5");
        fields.put("end_time", String.valueOf(now() + 24 * HOUR));
        fields.put("district", "2");
        fields.put("about", "Mornings only.");
        fields.put("image_url", "[{\"id\":0,\"image_url\":\"" + kept + "\"}]");
        JsonObject made = made("create_request", "request", fields);
        Activity main = launchApp();
        Activity detail = start(new Intent(main, RequestActivity.class).putExtra("request_id", made.get("id").getAsInt()));
        waitFor("the request", () -> texts(detail).contains("Carpool to school"));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // The started intent is built into an ActivityController by hand so that recreate can
        // rebuild the form later.
        ActivityController<EditActivity> turned = Robolectric.buildActivity(EditActivity.class, asDelivered(waitForStarted(detail))).setup();
        Activity form = turned.get();
        View root = form.findViewById(R.id.fragment_container);

        assertEquals("Carpool to school", text(root.findViewById(R.id.layout_title), R.id.edit_text));
        assertEquals("Wan Chai", detail(root, R.id.layout_district));
        // Picking type position 3 is saved below as request_type 4.
        clickItem(root.findViewById(R.id.recycler_view_type), 3);
        type(root, R.id.layout_title, "Advice on school runs");
        type(root, R.id.layout_about, "Any brand.");
        // Turned, the form is made again, and each field keeps its own text.
        turned.recreate();
        form = turned.get();
        root = form.findViewById(R.id.fragment_container);
        assertEquals("Advice on school runs", text(root.findViewById(R.id.layout_title), R.id.edit_text));
        assertEquals("Any brand.", text(root.findViewById(R.id.layout_about), R.id.edit_text));
        root.findViewById(R.id.layout_district).findViewById(R.id.button).performClick();
        idle();
        // The district chosen before, tapped again, is chosen no more.
        clickItem(fragmentView(form, "create_district_fragment").findViewById(R.id.recycler_view), 1);
        assertEquals("", detail(root, R.id.layout_district));

        root.findViewById(R.id.btn_save).performClick();
        waitFor("the form to close", form::isFinishing);
        JsonObject request = server.store.get("requests", made.get("id").getAsInt());
        assertEquals("Advice on school runs", request.get("name").getAsString());
        assertEquals("Any brand.", request.get("about").getAsString());
        assertEquals(4, request.get("request_type").getAsInt());
        // With no district chosen, 0 is saved.
        assertEquals(0, request.get("district").getAsInt());
        assertEquals(kept, request.getAsJsonArray("image_url").get(0).getAsJsonObject().get("image_url").getAsString());
        RequestEvent update = (RequestEvent) posted.events.get(0);
        assertEquals(3, update.action);
        assertEquals("Advice on school runs", update.request.name);
        waitFor("the request's page to show the change", () -> texts(detail).contains("Advice on school runs"));
    }

    @Test
    public void editAGroup() throws Exception {
        User ian = signedIn("Ian Member");
        User jo = signedIn("Jo Member");
        // Each signedIn call switches the user, so the last one stays signed in and follows the
        // other two.
        User fay = signedIn("Fay Group");
        follow(fay, ian, jo);
        List<String> pictures = pictures("group.png");
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "Toddler club");
        fields.put("about", "Play and talk.");
        fields.put("is_private", "1");
        fields.put("image_url", "");
        // Only one member is sent. With the creator added, the form shows two.
        fields.put("members", "[{\"id\":" + ian.id + "}]");
        JsonObject made = made("create_group", "group", fields);
        Activity main = launchApp();
        Activity detail = start(new Intent(main, GroupActivity.class).putExtra("group_id", made.get("id").getAsInt()));
        waitFor("the group", () -> viewWithText(detail, "Toddler club") != null);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Activity form = nextDelivered(detail);
        assertEquals(EditActivity.class, form.getClass());
        View root = form.findViewById(R.id.fragment_container);

        assertEquals("Toddler club", text(root.findViewById(R.id.layout_name), R.id.edit_text));
        assertEquals("Members (2)", text(root, R.id.text_view_members));
        assertEquals(Arrays.asList("Fay Group", "Ian Member"), names(root.findViewById(R.id.recycler_view)));
        Switch isPrivate = root.findViewById(R.id.layout_public).findViewById(R.id.i_switch);
        assertTrue(isPrivate.isChecked());
        isPrivate.performClick();
        type(root, R.id.layout_name, "Toddler club plus");
        type(root, R.id.layout_about, "Play, talk and snacks.");
        root.findViewById(R.id.image_view_cover).performClick();
        pickPhotos(form, pictures);
        // Jo comes in; then Ian, already a member, is let go.
        for (int following = 1; following >= 0; following--) {
            root.findViewById(R.id.btn_add_members).performClick();
            slideIn();
            View search = fragmentView(form, "search_parents_fragment");
            RecyclerView followings = search.findViewById(R.id.recycler_view);
            // The adapter may not be set yet when the fragment first shows, hence the null check.
            waitFor("the followings", () -> followings.getAdapter() != null && followings.getAdapter().getItemCount() == 2);
            clickItem(followings, following);
            search.findViewById(R.id.btn_confirm).performClick();
            idle();
            assertEquals("Members (" + (2 + following) + ")", text(root, R.id.text_view_members));
        }
        assertEquals(Arrays.asList("Fay Group", "Jo Member"), names(root.findViewById(R.id.recycler_view)));

        root.findViewById(R.id.btn_save).performClick();
        waitFor("the form to close", form::isFinishing);
        JsonObject group = server.store.get("groups", made.get("id").getAsInt());
        assertEquals("Play, talk and snacks.", group.get("about").getAsString());
        assertEquals(0, group.get("is_private").getAsInt());
        // Members are saved as the creator followed by the added user.
        assertEquals("[" + fay.id + "," + jo.id + "]", group.get("_members").toString());
        String cover = group.get("image_url").getAsString();
        // The cover URL is the host, then "files/", then a key. Stripping that prefix gives the
        // key into server.store.files.
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))),
                server.store.files.get(cover.substring((server.getHost() + "files/").length())));
        GroupEvent update = (GroupEvent) posted.events.get(0);
        assertEquals(3, update.action);
        assertEquals(0, update.group.isPrivate);
        // The group's page shows the change.
        idle();
        assertNotNull(viewWithText(detail, "Toddler club plus"));
    }

    @Test
    public void backAsksBeforeDiscardingTheChanges() {
        signedIn("Gus Cancel");
        JsonObject made = event("Puppet show", now() + 30 * HOUR, "[]");
        launchApp();
        Activity form = start(editIntent(1, "event", new Gson().fromJson(made, Event.class)));
        type(form.findViewById(R.id.fragment_container), R.id.layout_name, "Puppets");
        // With a changed name, back asks first. Yes closes the form and the row keeps its old
        // name.
        form.onBackPressed();
        assertTrue(texts(form).contains("Discard your changes?"));
        click(form, "Yes");
        assertTrue(form.isFinishing());
        assertEquals("Puppet show", server.store.get("events", made.get("id").getAsInt()).get("name").getAsString());
    }

    // -------------------------------------------------------------------------------------------

    private static long now() {
        // Seconds since the epoch, matching the server's time fields.
        return System.currentTimeMillis() / 1000;
    }

    /** The item made through the stand-in's route by the signed-in user, as the app shows it. */
    private static JsonObject made(String route, String key, Map<String, String> fields) {
        // Puts the current access token into fields (so the map passed in is changed) and calls
        // the route handler directly, without HTTP. It returns data.key of the response, for
        // example data.event for create_event.
        fields.put("access_token", MyApplication.getInstance().getAccessToken());
        return server.api.handle(route, server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject(key);
    }

    /** An event of the signed-in user: 2 hours long, 8 people, 30 a grown-up. */
    private static JsonObject event(String name, long start, String photos) {
        // photos is the raw image_url JSON, with "[]" meaning no photos.
        Map<String, String> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("start_time", String.valueOf(start));
        fields.put("end_time", String.valueOf(start + 2 * HOUR));
        fields.put("venue", "Victoria Park");
        fields.put("long", "114.188");
        fields.put("lat", "22.282");
        fields.put("interest", "1");
        fields.put("age_groups", "[5,6]");
        fields.put("price_adult", "30");
        fields.put("price_kid", "10");
        fields.put("language_of_speaking", "2");
        fields.put("max_people", "8");
        fields.put("about", "Bring a mat.");
        fields.put("notes", "");
        fields.put("image_url", photos);
        return made("create_event", "event", fields);
    }

    /** The intent a detail screen starts the form with, as the form gets it. */
    private static Intent editIntent(int type, String key, Parcelable item) {
        return asDelivered(new Intent(MyApplication.getInstance(), EditActivity.class).putExtra("type", type).putExtra(key, item));
    }
}
