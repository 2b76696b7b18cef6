/*
 * Builds JSON rows for users, events, requests and groups, and inserts each into the given Store
 * under its table name. Each builder returns what insert returns, so tests can read the "id" and
 * the other fields from it. Keys that start with an underscore ("_following", "_members",
 * "_verify_code") sit beside the ordinary columns.
 */
package com.dalterel.babydating.app.discover;

import com.dalterel.babydating.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Rows put straight into the stand-in's store, under the keys of the shared tables.
 */
class Rows {

    static JsonObject user(Store store, String name, String about) {
        JsonObject user = new JsonObject();
        user.addProperty("username", name);
        user.addProperty("email", name.toLowerCase().replace(' ', '.') + "@example.com");
        user.addProperty("is_verified", 1);
        user.addProperty("image_url", "");
        user.addProperty("district", 2);
        user.addProperty("address", "Wan Chai Road");
        user.addProperty("lat", 22.298785);
        user.addProperty("long", 114.1721535);
        user.addProperty("about", about);
        JsonArray profiles = new JsonArray();
        profiles.add(2);
        user.add("parent_profile_ids", profiles);
        // The user starts out following nobody; tests add followed ids with Store.addId.
        user.add("_following", new JsonArray());
        user.addProperty("_verify_code", name);
        return store.insert("users", user);
    }

    /** An event that starts in the given number of hours and lasts two. */
    static JsonObject event(Store store, int hostId, String name, int startsInHours) {
        // Times are seconds since the epoch, and the 3600L literal makes the product a long. For
        // example, 3 hours gives now + 10800, and the end is 7200 s after that.
        long start = System.currentTimeMillis() / 1000 + startsInHours * 3600L;
        JsonObject event = new JsonObject();
        event.addProperty("user_id", hostId);
        event.addProperty("name", name);
        event.add("image_url", new JsonArray());
        event.addProperty("start_time", start);
        event.addProperty("end_time", start + 7200);
        event.addProperty("district", 2);
        event.addProperty("venue", "Victoria Park");
        event.addProperty("address", "Causeway Bay");
        event.addProperty("interest", 1);
        JsonArray ages = new JsonArray();
        ages.add(1);
        ages.add(2);
        event.add("age_groups", ages);
        event.addProperty("price", 1);
        event.addProperty("about", "Bring a picnic");
        event.addProperty("notes", "");
        return store.insert("events", event);
    }

    static JsonObject request(Store store, int userId, String name) {
        JsonObject request = new JsonObject();
        request.addProperty("user_id", userId);
        request.addProperty("name", name);
        request.add("image_url", new JsonArray());
        // The request ends 86400 s, one day, from now.
        request.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
        request.addProperty("district", 5);
        request.addProperty("request_type", 1);
        request.addProperty("about", "Anyone around?");
        return store.insert("requests", request);
    }

    static JsonObject group(Store store, int userId, String name) {
        JsonObject group = new JsonObject();
        group.addProperty("user_id", userId);
        group.addProperty("name", name);
        group.addProperty("image_url", "");
        group.addProperty("about", "Weekly meet-ups");
        group.addProperty("is_private", 0);
        group.addProperty("type", "group_chat");
        JsonArray members = new JsonArray();
        // The owner is the group's first and only member.
        members.add(userId);
        group.add("_members", members);
        return store.insert("groups", group);
    }
}
