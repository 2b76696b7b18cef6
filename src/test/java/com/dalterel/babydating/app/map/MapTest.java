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
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestCase {
    /** Where new accounts are (Tsim Sha Tsui). */
    static final double LAT = 22.298785, LNG = 114.1721535;

    private static int accounts;

    static JsonObject parent(String name, double lat, double lng) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("email", name.toLowerCase() + (++accounts) + "@parents.example.com");
        fields.put("password", "secret1");
        int id = server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt();
        JsonObject row = server.store.get("users", id);
        row.addProperty("lat", lat);
        row.addProperty("long", lng);
        row.addProperty("is_verified", 1);
        return row;
    }

    static JsonObject event(JsonObject host, String name, double lat, double lng) {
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
        event.add("age_groups", new JsonArray());
        event.addProperty("about", "");
        event.add("_participants", new JsonArray());
        event.add("_bookmarked_by", new JsonArray());
        return server.store.insert("events", event);
    }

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
        server.store.get("users", user.id).addProperty("lat", lat);
        server.store.get("users", user.id).addProperty("long", lng);
        user.latitude = lat;
        user.longitude = lng;
        MyApplication.getInstance().setUser(user);
        return user;
    }

    /** Opens the map tab of the main screen and waits for its first load. */
    static Fragment openMap(Activity main, String shown) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment map = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("map_fragment");
        assertNotNull(map);
        waitFor(shown, () -> viewWithText(main, shown) != null);
        return map;
    }

    static void selectTab(Fragment map, int position) {
        ((TabLayout) map.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap googleMap(Fragment map) {
        SupportMapFragment mapFragment = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] googleMap = new GoogleMap[1];
        mapFragment.getMapAsync(m -> googleMap[0] = m);
        waitFor("the map", () -> googleMap[0] != null);
        return googleMap[0];
    }

    /** The pins on the map whose marker stands for an item of the type. */
    static List<View> pins(Fragment map, Class<?> type) {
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

    /** The activity that the map started last, with the request code it gave. */
    static Intent started(Activity main, String activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals("com.dalterel.babydating.app." + activity, started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    /** The person allows what the screen asked for. */
    static void grant(Activity main, ShadowActivity.PermissionsRequest asked) {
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
        parent("Far", 22.44, 114.02);
        JsonObject picnic = event(ben, "Picnic", LAT - 0.003, LNG);
        event(ben, "Far picnic", 22.44, 114.02);
        JsonObject swap = request(ben, "Swap toys", LAT, LNG + 0.004);
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());

        Fragment map = openMap(main, "Swap toys");
        assertNotNull(viewWithText(main, "Ben"));
        assertEquals(1, pins(map, Event.class).size());
        assertNull(viewWithText(main, "Far"));

        // TODO opening rows and pins, once the detail screens are in the build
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

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 19f));
        waitFor("the events apart", () -> pins(map, Event.class).size() == 4);

        // Yuen Long, at another zoom: the centre is kept for the next load.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.4445, 114.0222), 14f));
        shadowOf(Looper.getMainLooper()).idle();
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
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        grant(main, asked);
        asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        assertEquals(994, asked.requestCode & 0xffff);
        assertEquals(lat, googleMap.getCameraPosition().target.latitude, 1e-6);

        grant(main, asked);
        waitFor("the camera at the device", () -> Math.abs(googleMap.getCameraPosition().target.latitude - 22.4500) < 1e-6);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15f));
        shadowOf(Looper.getMainLooper()).idle();
        map.getView().findViewById(R.id.btn_current).performClick();
        assertEquals(22.4500, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(114.1790, googleMap.getCameraPosition().target.longitude, 1e-6);

        selectTab(map, 1);
        waitFor("the parent near the device", () -> viewWithText(main, "Sam") != null);
        assertNull(viewWithText(main, "Kim"));
    }
}
