// Part of the backend stand-in (the app's REST and chat server, not available here): the discover
// feed, the keyword search over events, requests, parents and groups, the user's address, and event
// bookmarks.
package com.dalterel.babydating.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class DiscoverRoutes {

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("discover", DiscoverRoutes::discover);
        api.register("search", DiscoverRoutes::search);
        api.register("update_address", call -> {
            JsonObject user = call.requireUser();
            user.addProperty("address", call.get("address"));
            user.addProperty("lat", call.getDouble("lat"));
            user.addProperty("long", call.getDouble("long"));
            JsonObject data = new JsonObject();
            data.add("user", Views.user(call, user));
            return data;
        });
        api.register("bookmark_event", call -> bookmark(call, true));
        api.register("unbookmark_event", call -> bookmark(call, false));
    }

    /**
     * The first page of each row: events not yet ended, soonest first; requests still open, newest
     * first; the other parents, newest first; group chats, newest first.
     */
    private static JsonObject discover(Api.Call call) {
        long now = System.currentTimeMillis() / 1000;
        int me = call.userId();
        JsonObject data = new JsonObject();
        data.add("events", rows(call, "events", e -> e.get("end_time").getAsLong() >= now,
                Comparator.comparingLong(e -> e.get("start_time").getAsLong()), Views::event));
        data.add("requests", rows(call, "requests", r -> !r.has("end_time") || r.get("end_time").getAsLong() >= now,
                newestFirst(), Views::request));
        data.add("users", rows(call, "users", u -> u.get("id").getAsInt() != me, newestFirst(), Views::user));
        data.add("groups", rows(call, "groups", DiscoverRoutes::isGroupChat, newestFirst(), Views::group));
        return data;
    }

    /** Every event, request, parent and group whose words hold the keyword, in any case. */
    private static JsonObject search(Api.Call call) {
        String keyword = call.get("keyword").trim().toLowerCase(Locale.ROOT);
        int me = call.userId();
        JsonObject data = new JsonObject();
        data.add("events", matches(call, "events", keyword, e -> true, Views::event, "name", "about", "venue", "address"));
        data.add("requests", matches(call, "requests", keyword, r -> true, Views::request, "name", "about"));
        data.add("users", matches(call, "users", keyword, u -> u.get("id").getAsInt() != me, Views::user, "username", "about"));
        data.add("groups", matches(call, "groups", keyword, DiscoverRoutes::isGroupChat, Views::group, "name", "about"));
        return data;
    }

    private static JsonObject bookmark(Api.Call call, boolean bookmark) throws Api.ApiException {
        int me = call.requireUser().get("id").getAsInt();
        JsonObject event = call.store.get("events", call.getInt("event_id"));
        if (event == null) {
            throw new Api.ApiException(1404, "This event no longer exists.");
        }
        if (bookmark) {
            Store.addId(event, "_bookmarked_by", me);
        } else {
            Store.removeId(event, "_bookmarked_by", me);
        }
        JsonObject data = new JsonObject();
        data.add("event", Views.event(call, event));
        return data;
    }

    private static boolean isGroupChat(JsonObject group) {
        return "group_chat".equals(group.get("type").getAsString());
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparingLong((JsonObject row) -> row.get("created_at").getAsLong()).reversed();
    }

    private static JsonArray rows(Api.Call call, String table, Predicate<JsonObject> test, Comparator<JsonObject> order,
                                  BiFunction<Api.Call, JsonObject, JsonObject> view) {
        List<JsonObject> found = call.store.find(table, test);
        found.sort(order);
        JsonArray array = new JsonArray();
        for (int i = 0; i < found.size() && i < Api.PAGE_SIZE; i++) {
            array.add(view.apply(call, found.get(i)));
        }
        return array;
    }

    private static JsonArray matches(Api.Call call, String table, String keyword, Predicate<JsonObject> test,
                                     BiFunction<Api.Call, JsonObject, JsonObject> view, String... keys) {
        JsonArray array = new JsonArray();
        for (JsonObject row : call.store.find(table, test)) {
            for (String key : keys) {
                if (row.has(key) && row.get(key).getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    array.add(view.apply(call, row));
                    break;
                }
            }
        }
        return array;
    }
}
