// Part of the backend stand-in (the app's REST and chat server, not available here): events and
// requests. One event or request ("event", "request": an array of one, empty for an id not held),
// the lists (keyword, a user's own, the filters, paging 10 a page when "page" is sent; events by
// distance when long/lat are sent), bookmarks, joining with a party (adults, children's ages,
// infants; adults 0 leaves), deleting by the host, and contacting the host (a one-to-one chat).
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class EventRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("event", call -> one(call, "events", "event_id"));
        api.register("events", EventRoutes::events);
        api.register("bookmarked_events", call -> bookmarked(call, "events"));
        api.register("delete_event", call -> delete(call, "events", "event_id"));
        api.register("join_event", EventRoutes::join);
        api.register("update_join_event", EventRoutes::updateJoin);
        api.register("contact_host_event", call -> contactHost(call, "events", "event_id"));
        api.register("request", call -> one(call, "requests", "request_id"));
        api.register("requests", EventRoutes::requests);
        api.register("bookmarked_requests", call -> bookmarked(call, "requests"));
        api.register("delete_request", call -> delete(call, "requests", "request_id"));
        api.register("bookmark_request", call -> bookmark(call, true));
        api.register("unbookmark_request", call -> bookmark(call, false));
        api.register("contact_host_request", call -> contactHost(call, "requests", "request_id"));
    }

    /** An event or a request as the caller sees it. */
    private static JsonObject view(Api.Call call, String table, JsonObject row) {
        return "events".equals(table) ? Views.event(call, row) : Views.request(call, row);
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    private static JsonArray views(Api.Call call, String table, List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(row -> array.add(view(call, table, row)));
        return array;
    }

    /** Pages only when the app sent a page; the profile and the map ask for the whole list. */
    private static JsonArray paged(Api.Call call, String table, List<JsonObject> rows) {
        if (!call.fields.containsKey("page")) {
            return views(call, table, rows);
        }
        JsonArray array = new JsonArray();
        call.page(rows).forEach(row -> array.add(view(call, table, row.getAsJsonObject())));
        return array;
    }

    /** {"events": [event]} or {"requests": [request]}; an empty array for an id not held. */
    private static JsonObject one(Api.Call call, String table, String idField) {
        JsonObject row = call.store.get(table, call.getInt(idField));
        JsonArray array = new JsonArray();
        if (row != null) {
            array.add(view(call, table, row));
        }
        return data(table, array);
    }

    private static JsonObject existing(Api.Call call, String table, String idField) throws Api.ApiException {
        JsonObject row = call.store.get(table, call.getInt(idField));
        if (row == null) {
            throw new Api.ApiException(2001, "events".equals(table)
                    ? "This event no longer exists." : "This request no longer exists.");
        }
        return row;
    }

    private static int hostId(JsonObject row) {
        return row.get("user_id").getAsInt();
    }

    private static boolean matches(String keyword, JsonObject row, String... keys) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (row.has(key) && !row.get(key).isJsonNull()
                    && row.get(key).getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** A filter list that selects nothing lets every row pass. */
    private static boolean in(List<Integer> selected, int value) {
        return selected.isEmpty() || selected.contains(value);
    }

    private static int getInt(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
    }

    private static long getLong(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0L;
    }

    // Events

    /**
     * keyword; user_id (its hosted events, and with is_user also those it joined); the filter
     * (districts, days 1 Mon to 7 Sun, times 1 morning before 12:00, 2 afternoon before 18:00, 3
     * evening, interests, ages, prices); page. Latest start first, or nearest first with a
     * "distance" in km when long/lat are sent.
     */
    private static JsonObject events(Api.Call call) {
        String keyword = call.get("keyword");
        int userId = call.getInt("user_id");
        boolean isUser = call.getInt("is_user") == 1;
        List<Integer> districts = call.ids("districts");
        List<Integer> days = call.ids("days");
        List<Integer> times = call.ids("times");
        List<Integer> interests = call.ids("interests");
        List<Integer> ages = call.ids("ages");
        List<Integer> prices = call.ids("prices");
        Predicate<JsonObject> test = row -> {
            if (!matches(keyword, row, "name", "about", "venue", "address")) {
                return false;
            }
            if (userId > 0 && hostId(row) != userId && !(isUser && participant(row, userId) != null)) {
                return false;
            }
            ZonedDateTime start = Instant.ofEpochSecond(getLong(row, "start_time")).atZone(ZoneId.systemDefault());
            int hour = start.getHour();
            int time = hour < 12 ? 1 : hour < 18 ? 2 : 3;
            List<Integer> eventAges = Store.ids(row, "age_groups");
            boolean age = ages.isEmpty() || eventAges.isEmpty() || eventAges.stream().anyMatch(ages::contains);
            return in(districts, getInt(row, "district")) && in(days, start.getDayOfWeek().getValue())
                    && in(times, time) && in(interests, getInt(row, "interest")) && age
                    && in(prices, getInt(row, "price"));
        };
        List<JsonObject> rows = call.store.find("events", test);
        boolean near = call.fields.containsKey("long") && call.fields.containsKey("lat");
        if (near) {
            double longitude = call.getDouble("long");
            double latitude = call.getDouble("lat");
            rows.sort(Comparator.comparingDouble(row -> distance(row, longitude, latitude)));
            JsonArray array = paged(call, "events", rows);
            for (JsonElement element : array) {
                JsonObject event = element.getAsJsonObject();
                event.addProperty("distance", Math.round(distance(event, longitude, latitude) * 10) / 10.0);
            }
            return data("events", array);
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> getLong(row, "start_time")).reversed());
        return data("events", paged(call, "events", rows));
    }

    /** Kilometres from the row's long/lat to the given point (haversine). */
    private static double distance(JsonObject row, double longitude, double latitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(row.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLong = Math.toRadians(row.get("long").getAsDouble() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonArray participants(JsonObject event) {
        if (!event.has("_participants")) {
            event.add("_participants", new JsonArray());
        }
        return event.getAsJsonArray("_participants");
    }

    private static JsonObject participant(JsonObject event, int userId) {
        for (JsonElement element : participants(event)) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int total(JsonObject participant) {
        return participant.get("adults").getAsInt() + participant.getAsJsonArray("kids").size()
                + participant.get("infants").getAsInt();
    }

    /** Fills the party from the call; no room left past max_people (null: no limit). */
    private static void setParty(Api.Call call, JsonObject event, JsonObject participant) throws Api.ApiException {
        JsonArray kids = new JsonArray();
        call.ids("kids").forEach(kids::add);
        int others = 0;
        for (JsonElement element : participants(event)) {
            if (element != participant) {
                others += total(element.getAsJsonObject());
            }
        }
        int party = call.getInt("adults") + kids.size() + call.getInt("infants");
        if (event.has("max_people") && !event.get("max_people").isJsonNull()
                && others + party > event.get("max_people").getAsInt()) {
            throw new Api.ApiException(2003, "Only " + Math.max(0, event.get("max_people").getAsInt() - others)
                    + " places are left for this event.");
        }
        participant.addProperty("adults", call.getInt("adults"));
        participant.add("kids", kids);
        participant.addProperty("infants", call.getInt("infants"));
    }

    private static void notOver(JsonObject event) throws Api.ApiException {
        if (getLong(event, "end_time") < System.currentTimeMillis() / 1000) {
            throw new Api.ApiException(2004, "This event has ended.");
        }
    }

    /** event_id, adults, kids (ages), infants: the user goes; the host hears of it. */
    private static JsonObject join(Api.Call call) throws Api.ApiException {
        JsonObject user = call.requireUser();
        JsonObject event = existing(call, "events", "event_id");
        notOver(event);
        if (participant(event, call.userId()) != null) {
            throw new Api.ApiException(2005, "You are already going to this event.");
        }
        if (call.getInt("adults") < 1) {
            throw new Api.ApiException(2006, "At least one adult must go.");
        }
        JsonObject participant = new JsonObject();
        participant.addProperty("user_id", call.userId());
        setParty(call, event, participant);
        participants(event).add(participant);
        if (hostId(event) != call.userId()) {
            JsonArray photos = event.has("image_url") && event.get("image_url").isJsonArray()
                    ? event.getAsJsonArray("image_url") : new JsonArray();
            call.store.notify(hostId(event), "event", event.get("id").getAsInt(),
                    user.get("username").getAsString() + " is going to " + event.get("name").getAsString() + ".",
                    photos.size() > 0 ? photos.get(0).getAsJsonObject().get("image_url").getAsString() : "");
        }
        return data("event", Views.event(call, event));
    }

    /**
     * event_id and a participant (user_id, adults, kids, infants): a guest changes their own
     * party, or the host a guest's; adults 0 leaves (or removes the guest).
     */
    private static JsonObject updateJoin(Api.Call call) throws Api.ApiException {
        call.requireUser();
        JsonObject event = existing(call, "events", "event_id");
        int userId = call.getInt("user_id");
        if (userId != call.userId() && hostId(event) != call.userId()) {
            throw new Api.ApiException(2002, "Only the host can change another guest.");
        }
        JsonObject participant = participant(event, userId);
        if (participant == null) {
            throw new Api.ApiException(2007, "This guest is not going to the event.");
        }
        if (call.getInt("adults") <= 0) {
            participants(event).remove(participant);
        } else {
            notOver(event);
            setParty(call, event, participant);
        }
        return data("event", Views.event(call, event));
    }

    // Requests

    /** keyword; user_id (its requests); the filter (types, districts); page. Newest first. */
    private static JsonObject requests(Api.Call call) {
        String keyword = call.get("keyword");
        int userId = call.getInt("user_id");
        List<Integer> types = call.ids("types");
        List<Integer> districts = call.ids("districts");
        List<JsonObject> rows = call.store.find("requests", row -> matches(keyword, row, "name", "about")
                && (userId <= 0 || hostId(row) == userId)
                && in(types, getInt(row, "request_type")) && in(districts, getInt(row, "district")));
        rows.sort(Comparator.comparingLong((JsonObject row) -> getLong(row, "created_at"))
                .thenComparingInt(row -> row.get("id").getAsInt()).reversed());
        return data("requests", paged(call, "requests", rows));
    }

    /** request_id: {"request": request} with is_bookmarked as now. */
    private static JsonObject bookmark(Api.Call call, boolean add) throws Api.ApiException {
        call.requireUser();
        JsonObject request = existing(call, "requests", "request_id");
        if (add) {
            Store.addId(request, "_bookmarked_by", call.userId());
        } else {
            Store.removeId(request, "_bookmarked_by", call.userId());
        }
        return data("request", Views.request(call, request));
    }

    // Both

    /** {"bookmarked_events"|"bookmarked_requests": [...]}, the latest first, paged. */
    private static JsonObject bookmarked(Api.Call call, String table) throws Api.ApiException {
        call.requireUser();
        String order = "events".equals(table) ? "start_time" : "created_at";
        List<JsonObject> rows = call.store.find(table, row -> Store.hasId(row, "_bookmarked_by", call.userId()));
        rows.sort(Comparator.comparingLong((JsonObject row) -> getLong(row, order)).reversed());
        return data("bookmarked_" + table, paged(call, table, rows));
    }

    /** Only the host deletes; the row, its bookmarks and its guests go with it. */
    private static JsonObject delete(Api.Call call, String table, String idField) throws Api.ApiException {
        call.requireUser();
        JsonObject row = existing(call, table, idField);
        if (hostId(row) != call.userId()) {
            throw new Api.ApiException(2002, "Only the host can delete this.");
        }
        call.store.table(table).remove(row.get("id").getAsInt());
        return new JsonObject();
    }

    /** Opens (or finds) the one-to-one chat between the user and the host. */
    private static JsonObject contactHost(Api.Call call, String table, String idField) throws Api.ApiException {
        call.requireUser();
        JsonObject row = existing(call, table, idField);
        int me = call.userId();
        int host = hostId(row);
        if (host == me) {
            throw new Api.ApiException(2008, "This is your own.");
        }
        ChatRoutes.oneToOne(call.store, me, host);
        return new JsonObject();
    }
}
