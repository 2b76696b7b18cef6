/*
 * Builds and sends every request to the backend through one shared OkHttpClient. Each public
 * method names a route and lists alternating field names and values. post() enqueues the call that
 * request() builds; request() adds the account and device fields, flattens each value into form
 * parts, and collects local image files found by withUploads() as extra parts. Filters take their
 * own path through addFilter() and selectedIds(), sending only the ids of selected options.
 * Callbacks run on OkHttp's threads, and getAll() alone runs synchronously.
 */
package com.dalterel.babydating.utils;

import com.dalterel.babydating.BuildConfig;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The REST backend. Every call is a multipart POST to getHost() + "api/" + route, carrying the
 * access token, device id, app version and language beside its own fields. Models go as one field
 * per JSON key (objects and arrays as JSON text); a local file path anywhere in them is sent as a
 * file part named "upload_N" and replaced by that name in the text.
 */
public class NetWorkHelper {

    /**
     * Created on first use; getInstance is synchronized, so two threads cannot each build one.
     */
    private static NetWorkHelper ourInstance;

    /**
     * One client for every call, so all requests share its connection pool and the 30-second
     * connect and read timeouts.
     */
    private final OkHttpClient okHttpClient;
    private final Gson gson = new Gson();

    public static synchronized NetWorkHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new NetWorkHelper();
        }
        return ourInstance;
    }

    private NetWorkHelper() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * BuildConfig.END_POINT, unless the system property "babydating.host" names another base.
     */
    public String getHost() {
        // A base missing its trailing slash gets one, so joining "api/" + route never runs two
        // path segments together.
        String host = System.getProperty("babydating.host", BuildConfig.END_POINT);
        return host.endsWith("/") ? host : host + "/";
    }

    //region Account
    public void configGetApp(Callback callback) {
        post("config", callback);
    }

    public void updatePushToken(String pushToken, Callback callback) {
        // Fields go as alternating name, value pairs; request() reads them two at a time.
        post("push_token", callback, "push_token", pushToken, "platform", "android");
    }

    public void login(String email, String password, Callback callback) {
        // Email and password travel as plain form fields of the multipart body.
        post("login", callback, "email", email, "password", password);
    }

    public void loginFacebook(String facebookAccessToken, Callback callback) {
        post("login_facebook", callback, "facebook_access_token", facebookAccessToken);
    }

    public void register(String name, String email, String password, Callback callback) {
        post("register", callback, "username", name, "email", email, "password", password);
    }

    public void registerFacebook(String facebookAccessToken, String name, String email, Callback callback) {
        post("register_facebook", callback, "facebook_access_token", facebookAccessToken, "username", name, "email", email);
    }

    public void forgotPassword(String email, Callback callback) {
        post("forgot_password", callback, "email", email);
    }

    public void changePassword(String currentPassword, String newPassword, Callback callback) {
        post("change_password", callback, "current_password", currentPassword, "new_password", newPassword);
    }

    public void resendVerifyEmail(Callback callback) {
        post("resend_verify_email", callback);
    }
    //endregion

    //region Discover, map and search
    public void getDiscover(Callback callback) {
        post("discover", callback);
    }

    public void getMap(double longitude, double latitude, Callback callback) {
        // The server keys come as "long" then "lat", matching the parameter order; doubles are
        // sent through String.valueOf, e.g. 114.17 becomes "114.17".
        post("map", callback, "long", longitude, "lat", latitude);
    }

    /**
     * Runs at once on the calling thread and returns the response; the caller closes it.
     */
    public Response getAll(String keyword) throws IOException {
        // Unlike every other call it blocks on execute(), so it must run off Android's main
        // thread, where network calls are refused.
        return okHttpClient.newCall(request("search", "keyword", keyword)).execute();
    }
    //endregion

    //region Users
    public void getMe(Callback callback) {
        post("me", callback);
    }

    public void getUser(int userId, Callback callback) {
        post("user", callback, "user_id", userId);
    }

    public void getUsers(FilterParent filter, double longitude, double latitude, Callback callback) {
        // A filter's own field name is not sent; addFilter writes its option lists as separate
        // fields such as districts and days.
        post("users", callback, "filter", filter, "long", longitude, "lat", latitude);
    }

    public void getUsers(String keyword, int userId, FilterParent filter, int page, Callback callback) {
        post("users", callback, "keyword", keyword, "user_id", userId, "filter", filter, "page", page);
    }

    public void getFollowings(String keyword, int userId, int page, Callback callback) {
        post("followings", callback, "keyword", keyword, "user_id", userId, "page", page);
    }

    public void followUser(int userId, Callback callback) {
        post("follow_user", callback, "user_id", userId);
    }

    public void unfollowUser(int userId, Callback callback) {
        post("unfollow_user", callback, "user_id", userId);
    }

    public void updateAddress(String address, double latitude, double longitude, Callback callback) {
        post("update_address", callback, "address", address, "lat", latitude, "long", longitude);
    }

    public void updateProfile(User user, Callback callback) {
        // The user object is flattened: each of its JSON keys becomes a top-level field, and the
        // name "user" itself is not sent.
        post("update_profile", callback, "user", user);
    }

    public void addKid(Child child, Callback callback) {
        post("add_kid", callback, "kid", child);
    }

    public void editKid(Child child, Callback callback) {
        post("edit_kid", callback, "kid", child);
    }

    public void deleteKid(int kidId, Callback callback) {
        post("delete_kid", callback, "kid_id", kidId);
    }

    public void reportUser(int userId, String content, Callback callback) {
        post("report_user", callback, "user_id", userId, "content", content);
    }
    //endregion

    //region Events
    public void getEvent(int eventId, Callback callback) {
        post("event", callback, "event_id", eventId);
    }

    public void getEvents(int userId, Callback callback) {
        post("events", callback, "user_id", userId, "is_user", 1);
    }

    public void getEvents(FilterEvent filter, double longitude, double latitude, Callback callback) {
        post("events", callback, "filter", filter, "long", longitude, "lat", latitude);
    }

    public void getEvents(String keyword, int userId, FilterEvent filter, int page, Callback callback) {
        post("events", callback, "keyword", keyword, "user_id", userId, "filter", filter, "page", page);
    }

    public void getBookmarkedEvents(int page, Callback callback) {
        post("bookmarked_events", callback, "page", page);
    }

    public void createEvent(Event event, Callback callback) {
        // The object from eventFields is flattened like any model, its keys becoming top-level
        // fields.
        post("create_event", callback, "event", eventFields(event));
    }

    public void editEvent(Event event, Callback callback) {
        post("edit_event", callback, "event", eventFields(event));
    }

    /** The event's fields, with max_people null for no limit (noLimit is transient, so Gson leaves it out). */
    private JsonObject eventFields(Event event) {
        JsonObject fields = gson.toJsonTree(event).getAsJsonObject();
        if (event.noLimit) {
            fields.add("max_people", JsonNull.INSTANCE);
        }
        return fields;
    }

    public void deleteEvent(int eventId, Callback callback) {
        post("delete_event", callback, "event_id", eventId);
    }

    public void joinEvent(int eventId, int adults, List<Integer> kids, int infants, Callback callback) {
        // kids is a list, so it goes as one field of JSON array text, e.g. ids 3 and 5 give
        // kids=[3,5].
        post("join_event", callback, "event_id", eventId, "adults", adults, "kids", kids, "infants", infants);
    }

    public void updateJoinEvent(int eventId, Participant participant, Callback callback) {
        post("update_join_event", callback, "event_id", eventId, "participant", participant);
    }

    public void bookmarkEvent(int eventId, Callback callback) {
        post("bookmark_event", callback, "event_id", eventId);
    }

    public void unbookmarkEvent(int eventId, Callback callback) {
        post("unbookmark_event", callback, "event_id", eventId);
    }

    public void contactHostEvent(int eventId, Callback callback) {
        post("contact_host_event", callback, "event_id", eventId);
    }

    public void shareEvent(int eventId, List<Integer> userIds, List<Integer> groupIds, Callback callback) {
        // An empty list still sends its field, as []; a null list is skipped because request()
        // ignores null values.
        post("share_event", callback, "event_id", eventId, "user_ids", userIds, "group_ids", groupIds);
    }

    public void reportEvent(int eventId, String content, Callback callback) {
        post("report_event", callback, "event_id", eventId, "content", content);
    }
    //endregion

    //region Requests
    public void getRequest(int requestId, Callback callback) {
        post("request", callback, "request_id", requestId);
    }

    public void getRequests(String keyword, int userId, FilterRequest filter, int page, Callback callback) {
        post("requests", callback, "keyword", keyword, "user_id", userId, "filter", filter, "page", page);
    }

    public void getBookmarkedRequests(int page, Callback callback) {
        post("bookmarked_requests", callback, "page", page);
    }

    public void createRequest(Request request, Callback callback) {
        // Any local file path inside the request model is swapped for an upload_N name and sent as
        // a file part.
        post("create_request", callback, "request", request);
    }

    public void editRequest(Request request, Callback callback) {
        post("edit_request", callback, "request", request);
    }

    public void deleteRequest(int requestId, Callback callback) {
        post("delete_request", callback, "request_id", requestId);
    }

    public void bookmarkRequest(int requestId, Callback callback) {
        post("bookmark_request", callback, "request_id", requestId);
    }

    public void unbookmarkRequest(int requestId, Callback callback) {
        post("unbookmark_request", callback, "request_id", requestId);
    }

    public void contactHostRequest(int requestId, Callback callback) {
        post("contact_host_request", callback, "request_id", requestId);
    }

    public void shareRequest(int requestId, List<Integer> userIds, List<Integer> groupIds, Callback callback) {
        post("share_request", callback, "request_id", requestId, "user_ids", userIds, "group_ids", groupIds);
    }

    public void reportRequest(int requestId, String content, Callback callback) {
        post("report_request", callback, "request_id", requestId, "content", content);
    }
    //endregion

    //region Groups and chats
    public void getGroup(int groupId, Callback callback) {
        post("group", callback, "group_id", groupId);
    }

    public void getGroups(String keyword, int userId, int page, Callback callback) {
        post("groups", callback, "keyword", keyword, "user_id", userId, "page", page);
    }

    public void createGroup(Group group, Callback callback) {
        post("create_group", callback, "group", group);
    }

    public void editGroup(Group group, Callback callback) {
        post("edit_group", callback, "group", group);
    }

    public void deleteGroup(int groupId, Callback callback) {
        post("delete_group", callback, "group_id", groupId);
    }

    public void joinGroup(int groupId, Callback callback) {
        post("join_group", callback, "group_id", groupId);
    }

    public void quitGroup(int groupId, Callback callback) {
        post("quit_group", callback, "group_id", groupId);
    }

    public void addMemberGroup(int groupId, int userId, Callback callback) {
        post("add_member_group", callback, "group_id", groupId, "user_id", userId);
    }

    public void removeMemberGroup(int groupId, int userId, Callback callback) {
        post("remove_member_group", callback, "group_id", groupId, "user_id", userId);
    }

    public void shareGroup(int groupId, List<Integer> userIds, List<Integer> groupIds, Callback callback) {
        post("share_group", callback, "group_id", groupId, "user_ids", userIds, "group_ids", groupIds);
    }

    public void reportGroup(int groupId, String content, Callback callback) {
        post("report_group", callback, "group_id", groupId, "content", content);
    }

    public void getChats(int userId, int page, Callback callback) {
        post("chats", callback, "user_id", userId, "page", page);
    }

    public void getNotifications(int page, Callback callback) {
        post("notifications", callback, "page", page);
    }
    //endregion

    private void post(String route, Callback callback, Object... fields) {
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not
        // Android's main thread, so UI work there must be posted back.
        okHttpClient.newCall(request(route, fields)).enqueue(callback);
    }

    private okhttp3.Request request(String route, Object... fields) {
        // The four common fields come first and are read fresh from MyApplication on each call, so
        // a new token or language takes effect on the next request.
        MyApplication app = MyApplication.getInstance();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", app.getAccessToken())
                .addFormDataPart("device_id", String.valueOf(app.getAndroidId()))
                .addFormDataPart("app_version", app.getAppVersion())
                .addFormDataPart("language", app.getAppLanguageValue());
        // Shared by every value of this request, so upload numbering continues across models
        // instead of restarting at 0 for each.
        List<File> uploads = new ArrayList<>();
        // Pairs are read two at a time; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            Object value = fields[i + 1];
            // A filter is matched before the other cases and sent through addFilter, whatever its
            // field name.
            if (value instanceof Filter) {
                addFilter(body, (Filter) value);
            } else if (value instanceof String || value instanceof Number) {
                body.addFormDataPart((String) fields[i], String.valueOf(value));
            } else if (value != null) {
                JsonElement json = withUploads(gson.toJsonTree(value), uploads);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                        JsonElement item = entry.getValue();
                        // Primitive entries go as their plain text; nested objects, arrays and
                        // JSON nulls go as their JSON text, e.g. a photo list becomes one field of
                        // array text.
                        body.addFormDataPart(entry.getKey(), item.isJsonPrimitive() ? item.getAsString() : item.toString());
                    }
                } else {
                    // Arrays and non-object values keep the given field name; a boolean true, for
                    // instance, becomes "true".
                    body.addFormDataPart((String) fields[i], json.toString());
                }
            }
        }
        for (int i = 0; i < uploads.size(); i++) {
            body.addFormDataPart("upload_" + i, uploads.get(i).getName(),
                    RequestBody.create(MediaType.parse("image/*"), uploads.get(i)));
        }
        // Always a POST, e.g. route "login" goes to getHost() + "api/login".
        return new okhttp3.Request.Builder().url(getHost() + "api/" + route).post(body.build()).build();
    }

    /**
     * Replaces each string in the tree that names a local file with "upload_N", N its index in
     * uploads.
     */
    private JsonElement withUploads(JsonElement element, List<File> uploads) {
        // Only string primitives can be file paths; numbers, booleans and nulls fall through to
        // the final return unchanged.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            // Strings starting with "http" are server URLs and stay as they are, as do empty
            // strings and paths that are not an existing regular file on the device.
            if (!value.isEmpty() && !value.startsWith("http") && new File(value).isFile()) {
                uploads.add(new File(value));
                // Worked example: a Photo made from a device path serializes with image_url set to
                // that path; as the first file found it is added at index 0 and image_url becomes
                // "upload_0", while a server photo's URL is kept.
                return new JsonPrimitive("upload_" + (uploads.size() - 1));
            }
        } else if (element.isJsonArray()) {
            // Arrays and objects are rebuilt element by element, so paths nested at any depth,
            // such as photos inside a model list, are found; the order of discovery sets each N.
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(withUploads(item, uploads));
            }
            return array;
        } else if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), withUploads(entry.getValue(), uploads));
            }
            return object;
        }
        return element;
    }

    /**
     * A filter goes as the ids of its selected options, one comma-separated field a list.
     */
    private void addFilter(MultipartBody.Builder body, Filter filter) {
        // districts is sent for every filter; the subtype checks below add the remaining lists,
        // and a filter of another kind sends districts only.
        body.addFormDataPart("districts", selectedIds(filter.districts));
        if (filter instanceof FilterEvent) {
            FilterEvent f = (FilterEvent) filter;
            body.addFormDataPart("days", selectedIds(f.days));
            body.addFormDataPart("times", selectedIds(f.times));
            body.addFormDataPart("interests", selectedIds(f.interests));
            body.addFormDataPart("ages", selectedIds(f.ages));
            body.addFormDataPart("prices", selectedIds(f.prices));
        } else if (filter instanceof FilterParent) {
            FilterParent f = (FilterParent) filter;
            body.addFormDataPart("days", selectedIds(f.days));
            body.addFormDataPart("times", selectedIds(f.times));
            body.addFormDataPart("ages", selectedIds(f.ages));
            body.addFormDataPart("profiles", selectedIds(f.profiles));
            body.addFormDataPart("is_friends", f.isShow ? "1" : "0");
        } else if (filter instanceof FilterRequest) {
            body.addFormDataPart("types", selectedIds(((FilterRequest) filter).types));
        }
    }

    private String selectedIds(List<Option> options) {
        StringBuilder ids = new StringBuilder();
        // List order is kept and unselected options are skipped, so options with ids 3, 5 and 7
        // where 3 and 7 are selected give "3,7", and none selected gives a field with no ids.
        for (Option option : options) {
            if (option.isSelected) {
                // The comma goes before every id but the first, so there is never a leading or
                // trailing comma.
                ids.append(ids.length() == 0 ? "" : ",").append(option.id);
            }
        }
        return ids.toString();
    }
}
