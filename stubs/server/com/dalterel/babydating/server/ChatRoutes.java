// Part of the backend stand-in (the app's REST and chat server, not available here): the chats and
// notifications lists, and the chat itself over socket.io under /api/chat. A chat is a row of the
// groups table: a group ("group_chat") or a one-to-one chat ("one_to_one", made when one member
// first opens it with the other), its messages in the messages table. The last message a member
// has seen is kept in the group's "_read" object, from which the unread counts come.
package com.dalterel.babydating.server;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoutes {
    private static final ObjectMapper JSON = new ObjectMapper();

    static void register(BackendServer server) {
        Api api = server.api;
        api.register("chats", call -> {
            int me = call.requireUser().get("id").getAsInt();
            List<JsonObject> chats = call.store.find("groups", g -> Store.hasId(g, "_members", me));
            // The chat with the newest message first; chats without messages last, newest first.
            chats.sort((a, b) -> Integer.compare(lastMessageId(call.store, b, b.get("id").getAsInt() - 1_000_000),
                    lastMessageId(call.store, a, a.get("id").getAsInt() - 1_000_000)));
            JsonArray groups = new JsonArray();
            for (JsonElement row : call.page(chats)) {
                JsonObject group = chat(call, row.getAsJsonObject());
                JsonArray last = new JsonArray();
                List<JsonObject> messages = messages(call.store, row.getAsJsonObject().get("id").getAsInt(), 0);
                if (!messages.isEmpty()) {
                    last.add(message(call.store, messages.get(0)));
                }
                group.add("chat_messages", last);
                groups.add(group);
            }
            JsonObject data = new JsonObject();
            data.add("groups", groups);
            return data;
        });
        api.register("notifications", call -> {
            int me = call.requireUser().get("id").getAsInt();
            List<JsonObject> rows = call.store.find("notifications", n -> n.get("user_id").getAsInt() == me);
            Collections.reverse(rows);
            JsonArray notifications = new JsonArray();
            for (JsonElement row : call.page(rows)) {
                notifications.add(Store.publicCopy(row.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("notifications", notifications);
            return data;
        });

        SocketIOServer io = server.getSocketServer();
        io.addConnectListener(client -> enterRoom(server, client));
        io.addEventListener("message", Map.class, (client, data, ack) -> message(server, client, data));
        io.addEventListener("loadMessage", Map.class, (client, data, ack) -> loadMessage(server, client, data));
    }

    /** The one-to-one chat of two users, made on first use. */
    public static JsonObject oneToOne(Store store, int userId, int otherId) {
        JsonObject chat = store.findOne("groups", g -> "one_to_one".equals(g.get("type").getAsString())
                && Store.hasId(g, "_members", userId) && Store.hasId(g, "_members", otherId));
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("user_id", userId);
            chat.addProperty("name", "");
            chat.addProperty("image_url", "");
            chat.addProperty("about", "");
            chat.addProperty("is_private", 1);
            chat.addProperty("type", "one_to_one");
            Store.addId(chat, "_members", userId);
            Store.addId(chat, "_members", otherId);
            store.insert("groups", chat);
        }
        return chat;
    }

    /**
     * Stores a message of a user (senderId 0: the app's own) in a chat and sends it to everyone in
     * the chat's room; type "user" with content, or "user_image" with the image's URL.
     */
    public static JsonObject post(BackendServer server, int groupId, int senderId, String type, String content, String image) {
        JsonObject row = new JsonObject();
        JsonObject view;
        synchronized (server.store) {
            row.addProperty("group_id", groupId);
            row.addProperty("sender_id", senderId);
            row.addProperty("chat_message_type", type);
            row.addProperty("content", content);
            row.addProperty("image", image);
            row.addProperty("is_system", senderId == 0 ? 1 : 0);
            server.store.insert("messages", row);
            if (senderId != 0) {
                markRead(server.store.get("groups", groupId), senderId, row.get("id").getAsInt());
            }
            view = message(server.store, row);
        }
        JsonObject event = new JsonObject();
        event.add("message", view);
        // The new message goes to every client that joined the chat's room, the sender's own
        // socket included, besides the messageSuccess reply that the sender gets.
        server.getSocketServer().getRoomOperations(room(groupId)).sendEvent("newMessage", map(event));
        return row;
    }

    /** The messages that the user has not seen in the chats that the user is in. */
    public static int totalUnread(Store store, int userId) {
        int total = 0;
        for (JsonObject group : store.find("groups", g -> Store.hasId(g, "_members", userId))) {
            total += unread(store, group, userId);
        }
        return total;
    }

    private static void enterRoom(BackendServer server, SocketIOClient client) {
        Store store = server.store;
        JsonObject data;
        int code = 0;
        String error = "";
        synchronized (store) {
            data = new JsonObject();
            try {
                Api.Call call = call(server, client.getHandshakeData().getSingleUrlParam("access_token"));
                int me = call.requireUser().get("id").getAsInt();
                JsonObject group;
                String groupId = client.getHandshakeData().getSingleUrlParam("group_id");
                if (groupId != null && !groupId.isEmpty()) {
                    group = store.get("groups", Integer.parseInt(groupId));
                    if (group == null) {
                        throw new Api.ApiException(4404, "This chat no longer exists.");
                    }
                    if (!Store.hasId(group, "_members", me)) {
                        throw new Api.ApiException(4403, "Join the group to chat with its members.");
                    }
                } else {
                    String otherId = client.getHandshakeData().getSingleUrlParam("user_id");
                    int other = otherId == null || otherId.isEmpty() ? 0 : Integer.parseInt(otherId);
                    if (store.get("users", other) == null || other == me) {
                        throw new Api.ApiException(4404, "This parent can not be found.");
                    }
                    group = oneToOne(store, me, other);
                }
                int id = group.get("id").getAsInt();
                List<JsonObject> messages = messages(store, id, 0);
                JsonArray page = new JsonArray();
                for (int i = 0; i < messages.size() && i < Api.PAGE_SIZE; i++) {
                    page.add(message(store, messages.get(i)));
                }
                if (!messages.isEmpty()) {
                    markRead(group, me, messages.get(0).get("id").getAsInt());
                }
                JsonObject chat = chat(call, group);
                chat.add("chat_messages", page);
                data.add("group", chat);
                client.set("user_id", me);
                client.set("group_id", id);
                client.joinRoom(room(id));
            } catch (Api.ApiException e) {
                code = e.code;
                error = e.getMessage();
            }
        }
        client.sendEvent("enterRoom", map(Api.reply(code, error, data)));
    }

    @SuppressWarnings("rawtypes")
    private static void message(BackendServer server, SocketIOClient client, Map data) {
        if (!client.has("group_id")) {
            return;
        }
        int groupId = client.get("group_id");
        int me = client.get("user_id");
        Object text = data.get("message");
        Object image = data.get("image");
        JsonObject reply = new JsonObject();
        JsonObject row;
        if (image instanceof String && !((String) image).isEmpty()) {
            // Images arrive as base64 text in the socket event; the MIME decoder skips any line
            // breaks in that text.
            String url = server.saveFile(Base64.getMimeDecoder().decode((String) image), ".jpg");
            row = post(server, groupId, me, "user_image", "", url);
        } else if (text instanceof String && !((String) text).trim().isEmpty()) {
            row = post(server, groupId, me, "user", (String) text, "");
        } else {
            client.sendEvent("messageSuccess", map(Api.reply(4400, "The message is empty.", reply)));
            return;
        }
        synchronized (server.store) {
            reply.add("message", message(server.store, row));
        }
        client.sendEvent("messageSuccess", map(Api.reply(0, "", reply)));
    }

    /** The page of messages older than "timestamp" (0: the newest), newest first. */
    @SuppressWarnings("rawtypes")
    private static void loadMessage(BackendServer server, SocketIOClient client, Map data) {
        if (!client.has("group_id")) {
            return;
        }
        int groupId = client.get("group_id");
        // A timestamp that is missing or not a number counts as 0, which loads the newest page.
        long before = data.get("timestamp") instanceof Number ? ((Number) data.get("timestamp")).longValue() : 0;
        JsonObject reply = new JsonObject();
        synchronized (server.store) {
            JsonArray page = new JsonArray();
            List<JsonObject> messages = messages(server.store, groupId, before);
            for (int i = 0; i < messages.size() && i < Api.PAGE_SIZE; i++) {
                page.add(message(server.store, messages.get(i)));
            }
            reply.add("chat_messages", page);
        }
        client.sendEvent("loadMessageSuccess", map(Api.reply(0, "", reply)));
    }

    private static Api.Call call(BackendServer server, String token) throws Api.ApiException {
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", token == null ? "" : token);
        return new Api.Call(server.store, server.getHost(), fields, new HashMap<>());
    }

    /** A chat as its member sees it: the group, with the count of messages not seen. */
    private static JsonObject chat(Api.Call call, JsonObject row) {
        JsonObject chat = Views.group(call, row);
        chat.addProperty("unread_count", unread(call.store, row, call.userId()));
        return chat;
    }

    /** The chat's messages older than before (seconds; 0: all), newest first. */
    private static List<JsonObject> messages(Store store, int groupId, long before) {
        List<JsonObject> rows = store.find("messages", m -> m.get("group_id").getAsInt() == groupId
                && (before == 0 || m.get("created_at").getAsLong() < before));
        rows.sort((a, b) -> a.get("created_at").getAsLong() != b.get("created_at").getAsLong()
                ? Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong())
                : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return rows;
    }

    private static JsonObject message(Store store, JsonObject row) {
        JsonObject message = Store.publicCopy(row);
        for (String key : new String[]{"content_en", "content_tc"}) {
            if (!message.has(key)) {
                message.add(key, row.get("content"));
            }
        }
        JsonObject sender = store.get("users", row.get("sender_id").getAsInt());
        if (sender == null) {
            message.add("sender", JsonNull.INSTANCE);
        } else {
            JsonObject from = new JsonObject();
            from.add("id", sender.get("id"));
            from.add("image_url", sender.get("image_url"));
            from.add("username", sender.get("username"));
            message.add("sender", from);
        }
        return message;
    }

    private static int lastMessageId(Store store, JsonObject group, int none) {
        List<JsonObject> messages = messages(store, group.get("id").getAsInt(), 0);
        return messages.isEmpty() ? none : messages.get(0).get("id").getAsInt();
    }

    private static int unread(Store store, JsonObject group, int userId) {
        int read = group.has("_read") && group.getAsJsonObject("_read").has(String.valueOf(userId))
                ? group.getAsJsonObject("_read").get(String.valueOf(userId)).getAsInt() : 0;
        int groupId = group.get("id").getAsInt();
        return store.find("messages", m -> m.get("group_id").getAsInt() == groupId
                && m.get("id").getAsInt() > read && m.get("sender_id").getAsInt() != userId).size();
    }

    private static void markRead(JsonObject group, int userId, int messageId) {
        if (!group.has("_read")) {
            group.add("_read", new JsonObject());
        }
        group.getAsJsonObject("_read").addProperty(String.valueOf(userId), messageId);
    }

    private static String room(int groupId) {
        return "chat_" + groupId;
    }

    /** The object as socket.io sends it (netty-socketio writes maps as JSON objects). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject object) {
        try {
            return JSON.readValue(object.toString(), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
