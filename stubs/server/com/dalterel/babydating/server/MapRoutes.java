// Part of the backend stand-in (the app's REST and chat server, not available here): the map and the
// parent lists. "map" gives the requests, users and events within NEAR_KM of the given long/lat, the
// nearest first; "users" gives the parents that a parent filter lets through, either near the given
// long/lat (the map's parents tab) or a page at a time by keyword and user_id (the parent list).
// Ended events and requests are left out, and so is the user who asks.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class MapRoutes {
    /** How far from the centre things are near. */
    static final double NEAR_KM = 10;
    /** The age groups' lower bounds in months, by id (option_age_ids 1 to 9); the last has no upper bound. */
    private static final int[] AGE_GROUP_MONTHS = {0, 6, 12, 18, 24, 36, 48, 60, 72};
    /** The hours of each time of day, by id (option_time_ids): morning, afternoon, evening. */
    private static final int[][] TIME_HOURS = {{6, 12}, {12, 18}, {18, 24}};

    static void register(BackendServer server) {
        server.api.register("map", MapRoutes::map);
        server.api.register("users", MapRoutes::users);
    }

    private static JsonObject map(Api.Call call) {
        double latitude = call.getDouble("lat");
        double longitude = call.getDouble("long");
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.add("requests", near(call, call.store.find("requests", r -> !ended(r, now)), latitude, longitude, r -> Views.request(call, r)));
        data.add("users", near(call, otherUsers(call), latitude, longitude, u -> Views.user(call, u)));
        data.add("events", near(call, call.store.find("events", e -> !ended(e, now)), latitude, longitude, e -> Views.event(call, e)));
        return data;
    }

    private static JsonObject users(Api.Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : otherUsers(call)) {
            if (passes(call, user)) {
                rows.add(user);
            }
        }
        JsonObject data = new JsonObject();
        if (call.fields.containsKey("lat") && call.fields.containsKey("long")) {
            data.add("users", near(call, rows, call.getDouble("lat"), call.getDouble("long"), u -> Views.user(call, u)));
            return data;
        }
        String keyword = call.get("keyword").trim().toLowerCase(Locale.ROOT);
        int of = call.getInt("user_id");
        JsonObject owner = of > 0 ? call.store.get("users", of) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : rows) {
            // A user_id lists the parents that this user follows.
            if (user.get("username").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                    && (of <= 0 || owner != null && Store.hasId(owner, "_following", user.get("id").getAsInt()))) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject u) -> u.get("id").getAsInt()).reversed());
        JsonArray users = new JsonArray();
        for (JsonElement user : call.page(found)) {
            users.add(Views.user(call, user.getAsJsonObject()));
        }
        data.add("users", users);
        return data;
    }

    private static List<JsonObject> otherUsers(Api.Call call) {
        return call.store.find("users", u -> u.get("id").getAsInt() != call.userId());
    }

    private static boolean ended(JsonObject row, long now) {
        long end = row.has("end_time") ? row.get("end_time").getAsLong() : 0;
        return end > 0 && end < now;
    }

    /** The rows within NEAR_KM of the point, the nearest first, as the view shows them. */
    private static JsonArray near(Api.Call call, List<JsonObject> rows, double latitude, double longitude, Function<JsonObject, JsonObject> view) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.has("lat") && row.has("long") && distanceKm(row, latitude, longitude) <= NEAR_KM) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(row -> distanceKm(row, latitude, longitude)));
        JsonArray array = new JsonArray();
        for (JsonObject row : found) {
            array.add(view.apply(row));
        }
        return array;
    }

    /** Great-circle distance between the row's lat/long and the point. */
    static double distanceKm(JsonObject row, double latitude, double longitude) {
        double lat1 = Math.toRadians(row.get("lat").getAsDouble());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude - row.get("long").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether the user passes the parent filter sent: every list with a selection must match. */
    private static boolean passes(Api.Call call, JsonObject user) {
        List<Integer> districts = call.ids("districts");
        if (!districts.isEmpty() && !districts.contains(user.get("district").getAsInt())) {
            return false;
        }
        List<Integer> profiles = call.ids("profiles");
        if (!profiles.isEmpty() && Store.ids(user, "parent_profile_ids").stream().noneMatch(profiles::contains)) {
            return false;
        }
        if ("1".equals(call.get("is_friends")) && (call.user == null || !Store.hasId(call.user, "_following", user.get("id").getAsInt()))) {
            return false;
        }
        List<Integer> ages = call.ids("ages");
        if (!ages.isEmpty()) {
            int id = user.get("id").getAsInt();
            boolean any = false;
            for (JsonObject kid : call.store.find("kids", k -> k.get("parent_id").getAsInt() == id)) {
                any |= ages.contains(ageGroup(kid.get("birthday").getAsLong()));
            }
            if (!any) {
                return false;
            }
        }
        List<Integer> days = call.ids("days");
        List<Integer> times = call.ids("times");
        if (!days.isEmpty() || !times.isEmpty()) {
            // One available time must meet both the days and the times asked for.
            boolean any = false;
            if (user.has("available_time") && user.get("available_time").isJsonArray()) {
                for (JsonElement element : user.getAsJsonArray("available_time")) {
                    JsonObject time = element.getAsJsonObject();
                    any |= (days.isEmpty() || Store.ids(time, "days").stream().anyMatch(days::contains))
                            && (times.isEmpty() || times.stream().anyMatch(t -> overlaps(time, t)));
                }
            }
            return any;
        }
        return true;
    }

    /** The age group id of a child born then (seconds); 0 for one not yet born. */
    private static int ageGroup(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday * 1000);
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return 0;
        }
        int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH)
                - (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
        int group = 0;
        for (int i = 0; i < AGE_GROUP_MONTHS.length; i++) {
            if (months >= AGE_GROUP_MONTHS[i]) {
                group = i + 1;
            }
        }
        return group;
    }

    /** Whether the available time's hours (start_time and end_time of a day, in seconds) meet the time of day. */
    private static boolean overlaps(JsonObject time, int timeId) {
        if (timeId < 1 || timeId > TIME_HOURS.length) {
            return false;
        }
        double start = hourOfDay(time.get("start_time").getAsLong());
        double end = hourOfDay(time.get("end_time").getAsLong());
        if (end <= start) {
            end = 24;
        }
        return start < TIME_HOURS[timeId - 1][1] && end > TIME_HOURS[timeId - 1][0];
    }

    private static double hourOfDay(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
    }
}
