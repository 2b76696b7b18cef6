/*
 * Robolectric tests of the main screen's map tab. Each test seeds the shared server's store with
 * parents, events and requests through the static helpers, launches the app, opens the map and
 * drives its inner tabs, pins, filters, banners and permission prompts. It then checks the screens
 * that were started, the views shown and the stored rows. openMap has to run before selectTab,
 * pins or googleMap, because those look up fragments that exist only once the map tab has been
 * picked. Many steps idle the main looper so that posted work and callbacks finish before the next
 * assertion.
 */
package com.dalterel.babydating.app.map;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.events.MapEvent;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dalterel.babydating.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On a phone-sized screen, so that the panel's list shows a few rows. */
@Config(qualifiers = "w360dp-h640dp")
public class MapTest extends AppTestCase {
    /** Where new accounts are (Tsim Sha Tsui). */
    static final double LAT = 22.298785, LNG = 114.1721535;

    /**
     * Counts accounts made by parent so that each email is distinct even when two parents share a
     * name; it is static and nothing shown resets it, so numbering carries on from test to test in
     * the same run.
     */
    private static int accounts;

    /**
     * Registers an account through the server's register action, then sets home coordinates and a
     * verified flag on the stored user row it reads back. It returns that row so callers can add
     * more fields, such as a picture or profile ids.
     */
    static JsonObject parent(String name, double lat, double lng) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        // For example, the first call with "Ben" gives a local part of "ben1" before the fixed
        // domain.
        fields.put("email", name.toLowerCase() + (++accounts) + "@parents.example.com");
        fields.put("password", "secret1");
        // The id is read from data.user.id in the reply; a reply without those fields makes this
        // line throw, which fails the test at once.
        int id = server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt();
        JsonObject row = server.store.get("users", id);
        row.addProperty("lat", lat);
        row.addProperty("long", lng);
        row.addProperty("is_verified", 1);
        return row;
    }

    /**
     * Inserts an event hosted by the given user, with a fixed district, venue, interest 1 and age
     * groups 5 and 6, and no participants or bookmarks. It returns whatever the store's insert
     * gives back.
     */
    static JsonObject event(JsonObject host, String name, double lat, double lng) {
        // Times are whole seconds since the epoch: start is 86400 s (one day) ahead and end is
        // 90000 s ahead, so the event lasts 3600 s and is still upcoming.
        long now = System.currentTimeMillis() / 1000;
        JsonObject event = new JsonObject();
        event.addProperty("user_id", host.get("id").getAsInt());
        event.addProperty("name", name);
        event.add("image_url", new JsonArray());
        event.addProperty("start_time", now + 86400);
        event.addProperty("end_time", now + 90000);
        event.addProperty("district", 5);
        event.addProperty("venue", "Kowloon Park");
        event.addProperty("address", "22 Austin Road");
        event.addProperty("lat", lat);
        event.addProperty("long", lng);
        event.addProperty("interest", 1);
        event.add("age_groups", ids(5, 6));
        event.addProperty("about", "");
        event.add("_participants", new JsonArray());
        event.add("_bookmarked_by", new JsonArray());
        return server.store.insert("events", event);
    }

    /**
     * Inserts a request of type 1 that ends one day (86400 s) from now, with no pictures or
     * bookmarks, and returns what the store's insert gives back.
     */
    static JsonObject request(JsonObject user, String name, double lat, double lng) {
        JsonObject request = new JsonObject();
        request.addProperty("user_id", user.get("id").getAsInt());
        request.addProperty("name", name);
        request.add("image_url", new JsonArray());
        request.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
        request.addProperty("district", 5);
        request.addProperty("lat", lat);
        request.addProperty("long", lng);
        request.addProperty("request_type", 1);
        request.addProperty("about", "");
        request.add("_bookmarked_by", new JsonArray());
        return server.store.insert("requests", request);
    }

    /** Signs in as a new verified account that lives at this place. */
    static User signedInAt(String name, double lat, double lng) {
        User user = signedIn(name);
        // The server row and the in-memory User are both moved, and the user is handed to the
        // application again, so the app's copy and the server's copy agree on where the account
        // lives.
        server.store.get("users", user.id).addProperty("lat", lat);
        server.store.get("users", user.id).addProperty("long", lng);
        user.latitude = lat;
        user.longitude = lng;
        MyApplication.getInstance().setUser(user);
        return user;
    }

    /** Opens the map tab of the main screen and waits for its first load to show the text. */
    static Fragment openMap(Activity main, String shown) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The map fragment is found by its tag; the assertion fails fast if picking main tab 1 did
        // not add it.
        Fragment map = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("map_fragment");
        assertNotNull(map);
        // Waiting for a text from the seeded data shows that the first load's reply has been
        // drawn, not just that the tab exists.
        waitFor(shown, () -> viewWithText(main, shown) != null);
        return map;
    }

    /**
     * Picks a tab on the map's own TabLayout (R.id.tabs, not the main screen's tab_layout); in
     * these tests 0 is All, 1 is parents and 2 is events. Idling runs the switch and whatever load
     * it posts.
     */
    static void selectTab(Fragment map, int position) {
        ((TabLayout) map.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getMapAsync hands the map over in a callback that may come later, so the one-slot array lets
     * the lambda store it while waitFor polls until it is set.
     */
    static GoogleMap googleMap(Fragment map) {
        SupportMapFragment mapFragment = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] googleMap = new GoogleMap[1];
        mapFragment.getMapAsync(m -> googleMap[0] = m);
        waitFor("the map", () -> googleMap[0] != null);
        return googleMap[0];
    }

    /** The pins on the map whose marker stands for an item of the type. */
    static List<View> pins(Fragment map, Class<?> type) {
        // Each pin is a child view of the map fragment's view whose tag is a Marker, and the
        // marker's own tag holds the item. type.isInstance keeps only pins for that type, so pins
        // whose view tag is not a Marker, or whose marker tag is some other type, are left out;
        // the zoom test counts 0 Event pins while the events sit close together.
        ViewGroup mapView = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        List<View> pins = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Object marker = mapView.getChildAt(i).getTag();
            if (marker instanceof Marker && type.isInstance(((Marker) marker).getTag())) {
                pins.add(mapView.getChildAt(i));
            }
        }
        return pins;
    }

    /** Taps "Hi" in the row of the parent with this name. */
    static void sayHi(Activity main, String name) {
        View row = viewWithText(main, name);
        // Climbs from the name's text view to the direct child of the RecyclerView, which is the
        // row, so the Hi button clicked belongs to that parent and not to another row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_hi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pin of this parent, once its picture has made it one. */
    static View pin(Fragment map, JsonObject parent) {
        for (View pin : pins(map, User.class)) {
            // Matches the user id in the marker's tag against the row's "id"; a null result means
            // no pin yet, which callers wait out with waitFor.
            if (((User) ((Marker) pin.getTag()).getTag()).id == parent.get("id").getAsInt()) {
                return pin;
            }
        }
        return null;
    }

    /** The activity that the map started last, with the request code it gave. */
    static Intent started(Activity main, String activity, int requestCode) {
        // Robolectric removes the intent it returns, so each call checks the next start; calling
        // twice after a single start fails with "nothing started".
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals("com.dalterel.babydating.app." + activity, started.intent.getComponent().getClassName());
        // Keeps only the low 16 bits: the support library packs a fragment's index above them when
        // a fragment starts an activity for result, so masking lets the plain code compare equal.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    /** The person allows what the screen asked for. */
    static void grant(Activity main, ShadowActivity.PermissionsRequest asked) {
        // The permissions are granted to the application first so later permission checks see
        // them. The answer is then delivered the way the framework returns a permission reply: as
        // an activity result tagged "@android:requestPermissions:" with the request's code. The
        // results array holds one GRANTED entry, which matches the single permission each request
        // in these tests carries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapShowsWhatIsNearAndOpensItFromTheListAndThePins() {
        signedIn("Mia");
        JsonObject ben = parent("Ben", LAT + 0.002, LNG + 0.003);
        ben.addProperty("image_url", picture());
        // The parent and event at 22.44, 114.02 lie well away from the others, so their absence
        // shows the first load only brings in what is near.
        parent("Far", 22.44, 114.02);
        JsonObject picnic = event(ben, "Picnic", LAT - 0.003, LNG);
        event(ben, "Far picnic", 22.44, 114.02);
        JsonObject swap = request(ben, "Swap toys", LAT, LNG + 0.004);
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());

        Fragment map = openMap(main, "Swap toys");
        assertNotNull(viewWithText(main, "Ben"));
        // Exactly one Event pin, the Picnic; the far picnic gets none.
        assertEquals(1, pins(map, Event.class).size());
        assertNull(viewWithText(main, "Far"));

        tap(main, "Swap toys");
        // A request row starts RequestActivity for result with code 11 and the id under
        // "request_id"; an event pin starts EventActivity with code 10 and "eventId".
        assertEquals(swap.get("id").getAsInt(), started(main, "request.RequestActivity", 11).getIntExtra("request_id", 0));
        pins(map, Event.class).get(0).performClick();
        assertEquals(picnic.get("id").getAsInt(), started(main, "event.EventActivity", 10).getIntExtra("eventId", 0));

        selectTab(map, 1);
        // The Hi label appears only in parent rows, so seeing it shows the parents list has
        // replaced the mixed list.
        waitFor("the parents list", () -> viewWithText(main, main.getString(R.string.map_hi)) != null);
        tap(main, "Ben");
        assertEquals(ben.get("id").getAsInt(), started(main, "parent.ParentActivity", 12).getIntExtra("parent_id", 0));
        sayHi(main, "Ben");
        // Hi opens the chat with a plain start, not for a result, so it is read from the
        // started-activity list, with Ben as the "other" User.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals(ben.get("id").getAsInt(), ((User) chat.getParcelableExtra("other")).id);
        // Ben's pin shows up only after his picture has loaded, so the click waits for it rather
        // than expecting it right after the tab switch.
        waitFor("Ben's pin", () -> pin(map, ben) != null);
        pin(map, ben).performClick();
        assertEquals(ben.get("id").getAsInt(), started(main, "parent.ParentActivity", 12).getIntExtra("parent_id", 0));

        selectTab(map, 2);
        waitFor("the events list", () -> viewWithText(main, "Picnic") != null);
        tap(main, "Picnic");
        assertEquals(picnic.get("id").getAsInt(), started(main, "event.EventActivity", 10).getIntExtra("eventId", 0));
    }

    @Test
    public void zoomingReclustersAndTheNextLoadSearchesAroundTheNewCentre() {
        double lat = 22.289, lng = 113.941;
        signedInAt("Zoe", lat, lng);
        JsonObject ann = parent("Ann", lat + 0.001, lng);
        for (int i = 0; i < 4; i++) {
            event(ann, "Walk " + i, lat + 0.0005 * i, lng + 0.0005);
        }
        request(ann, "Pram wanted", lat, lng + 0.001);
        parent("Yan", 22.4445, 114.0222);
        Activity main = launchApp();
        Fragment map = openMap(main, "Pram wanted");
        GoogleMap googleMap = googleMap(map);
        // Close together at zoom 15: one cluster pin, no pin of a single event.
        assertEquals(0, pins(map, Event.class).size());

        // At zoom 19 the four walks, 0.0005 degrees apart, split into four single-event pins.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 19f));
        waitFor("the events apart", () -> pins(map, Event.class).size() == 4);

        // Yuen Long, at another zoom: the centre is kept for the next load.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.4445, 114.0222), 14f));
        shadowOf(Looper.getMainLooper()).idle();
        // The tab switch runs a new load, which the test expects to search around the moved camera
        // rather than Zoe's home: Yan, near the new centre, shows up and Ann does not.
        selectTab(map, 1);
        waitFor("the parent near the new centre", () -> viewWithText(main, "Yan") != null);
        assertNull(viewWithText(main, "Ann"));
    }

    @Test
    public void myLocationAsksForBothPermissionsThenFollowsTheDevice() {
        double lat = 22.381, lng = 114.273;
        signedInAt("Lia", lat, lng);
        JsonObject kim = parent("Kim", lat + 0.002, lng + 0.003);
        request(kim, "Buggy swap", lat, lng);
        parent("Sam", 22.4505, 114.1795);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A network fix in Tai Po is simulated before launch, so a location already exists when
        // the map asks for one.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location taiPo = new Location(LocationManager.NETWORK_PROVIDER);
        taiPo.setLatitude(22.4500);
        taiPo.setLongitude(114.1790);
        taiPo.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(taiPo);
        Activity main = launchApp();
        Fragment map = openMap(main, "Buggy swap");
        GoogleMap googleMap = googleMap(map);

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Fine location is asked first, then coarse on its own under request code 994. Between the
        // two grants the camera stays on Lia's home latitude.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        grant(main, asked);
        asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        assertEquals(994, asked.requestCode & 0xffff);
        assertEquals(lat, googleMap.getCameraPosition().target.latitude, 1e-6);

        grant(main, asked);
        // Only after the second grant does the camera move to the simulated fix, 22.4500.
        waitFor("the camera at the device", () -> Math.abs(googleMap.getCameraPosition().target.latitude - 22.4500) < 1e-6);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15f));
        shadowOf(Looper.getMainLooper()).idle();
        // After the camera is moved back home, the current-location button is checked with no
        // wait, so it must move the camera to the device's fix straight away.
        map.getView().findViewById(R.id.btn_current).performClick();
        assertEquals(22.4500, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(114.1790, googleMap.getCameraPosition().target.longitude, 1e-6);

        // The next load searches around the device's position: Sam, near Tai Po, shows and Kim,
        // near home, does not.
        selectTab(map, 1);
        waitFor("the parent near the device", () -> viewWithText(main, "Sam") != null);
        assertNull(viewWithText(main, "Kim"));
    }

    @Test
    public void theParentsAndEventsTabsReloadWithTheirFiltersAndShowTheBadge() {
        double lat = 22.2100, lng = 114.0290;
        signedInAt("Fay", lat, lng);
        JsonObject gus = parent("Gus", lat + 0.001, lng);
        gus.add("parent_profile_ids", ids(2));
        parent("Hal", lat + 0.002, lng).add("parent_profile_ids", ids(3));
        event(gus, "Hike", lat - 0.001, lng).addProperty("interest", 1);
        event(gus, "Craft", lat - 0.002, lng).addProperty("interest", 2);
        request(gus, "Cot wanted", lat, lng);
        Activity main = launchApp();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment map = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("map_fragment");
        View filter = map.getView().findViewById(R.id.button_filter);
        // The filter button stays hidden while the All tab is showing.
        assertNotEquals(View.VISIBLE, filter.getVisibility());

        // Parents is picked before the first load has gone out, so that load's reply comes last.
        ((TabLayout) map.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        repliesHandled();
        waitFor("both parents", () -> viewWithText(main, "Gus") != null && viewWithText(main, "Hal") != null);
        repliesHandled();
        // By now the late reply to the first load has been handled; the check that follows shows
        // it did not put the request back into the parents list.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(viewWithText(main, "Cot wanted"));
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        Intent asked = started(main, "filter.FilterActivity", 6);
        FilterParent parents = asked.getParcelableExtra("filter");
        // An Option for profile 2 is selected and added to the filter the screen sent out. Gus has
        // profile 2 and Hal has 3, so only Gus should remain, and the badge reads "1".
        Option profile = new Option(2);
        profile.isSelected = true;
        parents.profiles.add(profile);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("filter", parents));
        waitFor("the filtered parents", () -> viewWithText(main, "Hal") == null && viewWithText(main, "Gus") != null);
        assertEquals("1", ((TextView) map.getView().findViewById(R.id.text_view_badge)).getText().toString());

        selectTab(map, 2);
        waitFor("both events", () -> viewWithText(main, "Hike") != null && viewWithText(main, "Craft") != null);
        // The events tab keeps its own filter, which is still empty here, so no badge shows.
        assertNotEquals(View.VISIBLE, map.getView().findViewById(R.id.text_view_badge).getVisibility());
        filter.performClick();
        asked = started(main, "filter.FilterActivity", 4);
        FilterEvent events = asked.getParcelableExtra("filter");
        Option interest = new Option(2);
        interest.isSelected = true;
        // Interest 2 matches Craft only, since Hike was set to interest 1; the map keeps one Event
        // pin to match.
        events.interests.add(interest);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("filter", events));
        waitFor("the filtered events", () -> viewWithText(main, "Hike") == null && viewWithText(main, "Craft") != null);
        assertEquals("1", ((TextView) map.getView().findViewById(R.id.text_view_badge)).getText().toString());
        assertEquals(1, pins(map, Event.class).size());

        // Back on the parents tab, the filtered list is kept; All has no filter.
        selectTab(map, 1);
        waitFor("the parents again", () -> viewWithText(main, "Gus") != null);
        assertNull(viewWithText(main, "Hal"));
        selectTab(map, 0);
        assertNotEquals(View.VISIBLE, filter.getVisibility());
    }

    /** A picture that the stand-in serves, for a parent's pin. */
    static String picture() {
        // Reads the placeholder PNG by a path relative to the working directory, so the tests must
        // run from the module folder. The string saveFile returns is what callers store as
        // image_url.
        try {
            return server.saveFile(Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/placeholder_profile_pic.png")), ".png");
        } catch (java.io.IOException e) {
            // A read failure becomes an AssertionError, so the test fails instead of going on
            // without a picture.
            throw new AssertionError(e);
        }
    }

    /** The app's screens that were started and not yet looked at. */
    static List<String> screensStarted(Activity main) {
        List<String> screens = new ArrayList<>();
        // Drains every started intent and keeps the class names of those aimed at the app's own
        // package; intents with no component are skipped, so an empty list means no app screen
        // opened.
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.dalterel")) {
                screens.add(intent.getComponent().getClassName());
            }
        }
        return screens;
    }

    /**
     * Builds a JSON array of the ints in the given order; with no arguments it is empty.
     */
    static JsonArray ids(int... ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            array.add(id);
        }
        return array;
    }

    @Test
    public void aGuestIsAskedToSignUpBeforeMeetingParents() {
        JsonObject ivy = parent("Ivy", LAT + 0.0001, LNG);
        ivy.addProperty("image_url", picture());
        request(ivy, "Stroller for sale", LAT + 0.0002, LNG);
        Activity landing = launchApp();
        // The guest path leads from the landing screen to the main screen, which next() picks up.
        click(landing, landing.getString(R.string.browse_as_guest));
        Activity main = next(landing);
        Fragment map = openMap(main, "Stroller for sale");
        assertNotNull(viewWithText(main, main.getString(R.string.map_register_banner)));
        selectTab(map, 1);
        waitFor("the parents", () -> viewWithText(main, main.getString(R.string.map_hi)) != null);
        String signUp = main.getString(R.string.map_register_dialog_title);
        tap(main, "Ivy");
        // Tapping a row, saying Hi and clicking a pin each bring up the same sign-up dialog, and
        // Later closes it without opening any screen.
        assertNotNull(viewWithText(main, signUp));
        click(main, main.getString(R.string.later));
        sayHi(main, "Ivy");
        assertNotNull(viewWithText(main, signUp));
        click(main, main.getString(R.string.later));
        waitFor("Ivy's pin", () -> pin(map, ivy) != null);
        pin(map, ivy).performClick();
        assertNotNull(viewWithText(main, signUp));
        click(main, main.getString(R.string.later));
        assertEquals(new ArrayList<String>(), screensStarted(main));
        click(main, main.getString(R.string.map_register_banner));
        click(main, main.getString(R.string.sign_up));
        // The banner's dialog offers sign up, which starts the login and register screen for
        // result.
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anUnverifiedParentIsAskedToVerifyAndCanHaveTheEmailSentAgain() {
        double lat = 22.3910, lng = 113.9770;
        request(parent("Ivo", lat + 0.001, lng), "High chair", lat, lng);
        User joe = signedInAt("Joe", lat, lng);
        server.store.get("users", joe.id).addProperty("is_verified", 0);
        joe.isVerified = 0;
        MyApplication.getInstance().setUser(joe);
        Activity main = launchApp();
        Fragment map = openMap(main, "High chair");
        assertNotNull(viewWithText(main, main.getString(R.string.map_verify_banner)));
        selectTab(map, 1);
        waitFor("the parents", () -> viewWithText(main, main.getString(R.string.map_hi)) != null);
        // The mail count is taken first, so the final check is relative: one resend from the row's
        // dialog and one from the banner make two more.
        int mails = server.store.find("mails", m -> m.get("to").getAsString().equals(joe.email)).size();
        tap(main, "Ivo");
        click(main, main.getString(R.string.action_resend_email));
        String sent = main.getString(R.string.register_dialog_message, joe.email);
        waitFor("the email sent", () -> viewWithText(main, sent) != null);
        click(main, main.getString(R.string.ok));
        click(main, main.getString(R.string.map_verify_banner));
        waitFor("the email sent again", () -> viewWithText(main, sent) != null);
        assertEquals(mails + 2, server.store.find("mails", m -> m.get("to").getAsString().equals(joe.email)).size());
        assertEquals(new ArrayList<String>(), screensStarted(main));
    }

    @Test
    public void theAddressBannerPicksAPlaceAndStoresItAsTheParentsAddress() {
        User kay = signedInAt("Kay", 22.2185, 114.2100);
        Activity main = launchApp();
        // With no nearby items, the banner's text is what the first load leaves on screen, so
        // openMap waits for it.
        Fragment map = openMap(main, main.getString(R.string.map_edit_profile_banner));
        click(main, main.getString(R.string.map_edit_profile_banner));
        Intent asked = started(main, "place.PlaceActivity", 15);

        Activity picker = start(asked);
        ((EditText) picker.findViewById(R.id.search_src_text)).setText("victoria park");
        waitFor("the suggestion", () -> viewWithText(picker, "Causeway Bay, Hong Kong Island, Hong Kong") != null);
        tap(picker, "Victoria Park");
        waitFor("the picked place", picker::isFinishing);
        shadowOf(main).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("the banner to go", () -> viewWithText(main, main.getString(R.string.map_edit_profile_banner)) == null);
        JsonObject stored = server.store.get("users", kay.id);
        // The stored address and coordinates are the chosen suggestion's, the app's user gets the
        // same address, and the camera moves to the place's latitude.
        assertEquals("Victoria Park", stored.get("address").getAsString());
        assertEquals(22.2820, stored.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.1887, stored.get("long").getAsDouble(), 1e-9);
        assertEquals("Victoria Park", MyApplication.getInstance().getUser_2().address);
        assertEquals(22.2820, googleMap(map).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void theMapFollowsRequestsAndEventsMadeElsewhereAndReloadsInTheForeground() {
        double lat = 22.5010, lng = 114.1280;
        signedInAt("Lou", lat, lng);
        JsonObject max = parent("Max", lat + 0.001, lng);
        JsonObject old = request(max, "Old request", lat, lng + 0.001);
        JsonObject party = event(max, "Party", lat, lng - 0.001);
        Activity main = launchApp();
        Fragment map = openMap(main, "Old request");

        Request fresh = new Request();
        fresh.id = 9999;
        fresh.name = "Fresh request";
        fresh.user = new User();
        fresh.type = 1;
        // A RequestEvent with action 1 adds the posted request to the list without a server load,
        // and one with action 2 removes the request whose id matches.
        EventBus.getDefault().post(new RequestEvent(fresh, 1));
        waitFor("the new request", () -> viewWithText(main, "Fresh request") != null);
        Request gone = new Request();
        gone.id = old.get("id").getAsInt();
        EventBus.getDefault().post(new RequestEvent(gone, 2));
        waitFor("the deleted request to go", () -> viewWithText(main, "Old request") == null);

        // An event made before the events tab first opens doesn't keep the tab from loading.
        Event made = new Gson().fromJson(Store.publicCopy(party), Event.class);
        made.id = 9998;
        made.name = "Made here";
        EventBus.getDefault().post(new EventEvent(made, 1));
        selectTab(map, 2);
        waitFor("the event", () -> viewWithText(main, "Party") != null);
        Event renamed = new Gson().fromJson(Store.publicCopy(party), Event.class);
        renamed.name = "Garden party";
        // Action 3 with Party's own id replaces it in the list, so the new name shows.
        EventBus.getDefault().post(new EventEvent(renamed, 3));
        waitFor("the renamed event", () -> viewWithText(main, "Garden party") != null);

        selectTab(map, 0);
        request(max, "Later request", lat, lng + 0.002);
        // A MapEvent makes the map reload from the server: the later request appears, and the
        // posted Fresh request, never stored, is gone.
        EventBus.getDefault().post(new MapEvent());
        waitFor("the reload", () -> viewWithText(main, "Later request") != null);
        assertNull(viewWithText(main, "Fresh request"));
    }
}
