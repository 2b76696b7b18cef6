/*
 * Tests the chat screens against BackendServer's socket.io chat: a one-to-one chat between two
 * signed-in parents, sending a photo, and a group chat whose history is paged. ChatActivity runs
 * as the user signed in last; the other side is played either by a second socket.io client from
 * connect() or by rows inserted straight into the server's store. Each test waits for the
 * RecyclerView's adapter to know the room has loaded, then checks the texts on screen, the stored
 * messages and the intents that taps start.
 */
package com.dalterel.babydating.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.SchemeActivity;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.server.ChatRoutes;
import com.dalterel.babydating.server.Store;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

public class ChatTest extends ChatTestCase {

    /** A second user's chat client, the same socket.io client the app uses. */
    private static Socket connect(String token, String query, List<JSONObject> received) throws Exception {
        // The socket uses the /api/chat path with the token and an extra query; the tests pass
        // user_id of the other parent, which puts the client in the one-to-one room with that
        // parent.
        IO.Options options = new IO.Options();
        options.path = "/api/chat";
        options.query = "access_token=" + token + "&" + query;
        Socket socket = IO.socket(server.getHost(), options);
        // Both event kinds go into one list in arrival order, so its size tells how far things
        // got: 1 after entering the room, 2 after one message. The callbacks run on the client's
        // threads while waitFor reads the list on the test thread, so callers pass a
        // CopyOnWriteArrayList.
        socket.on("enterRoom", args -> received.add((JSONObject) args[0]))
                .on("newMessage", args -> received.add((JSONObject) args[0]));
        socket.connect();
        return socket;
    }

    @Test
    public void twoParentsChatThroughTheServer() throws Exception {
        // Ann signs in last, so the app runs as Ann; from Bob only his token is kept, for his own
        // socket.
        User bob = signedIn("Bob");
        String bobToken = token(bob);
        User ann = signedIn("Ann");
        Activity main = launchApp();

        // The chat opens directly with Bob as the other parent instead of being reached through
        // the screens.
        Activity chat = start(new Intent(main, ChatActivity.class)
                .putExtra("other", bob));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The adapter is set only once the room has arrived from the server.
        waitFor("the room", () -> list.getAdapter() != null);
        assertTrue(texts(chat).contains("Bob"));

        List<JSONObject> bobGot = new CopyOnWriteArrayList<>();
        Socket bobSocket = connect(bobToken, "user_id=" + ann.id, bobGot);
        // Bob's first event is entering the room.
        waitFor("Bob in the room", () -> bobGot.size() == 1);

        // Blank text is not sent, but the box is cleared.
        ((EditText) chat.findViewById(R.id.edit_text)).setText("  \n ");
        // Text of only spaces and a newline is not sent, yet the box is still cleared.
        click(chat, "Send");
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) chat.findViewById(R.id.edit_text)).setText("Hello Bob");
        click(chat, "Send");
        waitFor("Ann's message on her screen", () -> texts(chat).contains("Hello Bob"));
        // Two events at Bob's are the entry plus one message, so the blank text above never
        // reached him.
        waitFor("Ann's message at Bob's", () -> bobGot.size() == 2);
        // The message's text sits under message.content in the payload.
        assertEquals("Hello Bob", bobGot.get(1).getJSONObject("message").getString("content"));

        bobSocket.emit("message", new JSONObject().put("message", "Hi Ann"));
        waitFor("Bob's answer on Ann's screen", () -> texts(chat).contains("Hi Ann"));
        bobSocket.disconnect();

        int chatId = ChatRoutes.oneToOne(server.store, ann.id, bob.id).get("id").getAsInt();
        // The store holds exactly two messages in this chat: Ann's and Bob's.
        assertEquals(2, server.store.find("messages", m -> m.get("group_id").getAsInt() == chatId).size());

        // Ann made the chat, so she has nothing to report.
        assertNull(((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_report));
        // The title opens the other parent's profile.
        chat.findViewById(R.id.toolbar).performClick();
        // Tapping the toolbar title starts the parent profile with Bob's id as parent_id.
        Intent parent = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen("parent.ParentActivity"), parent.getComponent().getClassName());
        assertEquals(bob.id, parent.getIntExtra("parent_id", 0));
    }

    @Test
    public void sendAPhoto() throws Exception {
        User bea = signedIn("Bea");
        User abe = signedIn("Abe");
        Activity main = launchApp();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 64 by 48 PNG written to the public pictures folder is what the app's picker lists as
        // park.png.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "park.png"));

        Activity chat = start(new Intent(main, ChatActivity.class).putExtra("other", bea));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitFor("the room", () -> list.getAdapter() != null);
        click(chat, "Photo");
        // The Photo button starts a picker screen, which is driven like any other screen.
        Activity picker = next(chat);
        click(picker, "park.png");
        click(picker, "Done");
        // The picker's result is not delivered back on its own, so it is handed to the chat with
        // the picker's request intent, result code and result data.
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("the photo in the chat", () -> list.findViewById(R.id.message_photo) != null);
        int chatId = ChatRoutes.oneToOne(server.store, abe.id, bea.id).get("id").getAsInt();
        // The one stored message has the user_image type and an image URL under the server's
        // files/ path; reading one byte from it shows the server serves the upload.
        JsonObject message = server.store.findOne("messages", m -> m.get("group_id").getAsInt() == chatId);
        assertEquals("user_image", message.get("chat_message_type").getAsString());
        String url = message.get("image").getAsString();
        assertTrue(url.startsWith(server.getHost() + "files/"));
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(served.read() >= 0);
        }

        // Tapping the photo opens the viewer with that URL; edit is read with a default of true,
        // so its false value must come from the intent.
        list.findViewById(R.id.message_photo).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen("viewphoto.ViewPhotoActivity"), view.getComponent().getClassName());
        ArrayList<Photo> photos = view.getParcelableArrayListExtra("photos");
        assertEquals(url, photos.get(0).pic);
        assertTrue(view.getBooleanExtra("download", false));
        assertFalse(view.getBooleanExtra("edit", true));
    }

    /**
     * A group chat of 25 messages over three days: the newest ten come with the room, older ones
     * as the top of the list shows, under a header a day, until the server has none left.
     */
    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void groupChatHistoryHeadersAndTaps() throws Exception {
        User carol = signedIn("Carol");
        User dan = signedIn("Dan");
        // The group row is built by hand, with Carol as owner and both users added as members
        // through Store.addId.
        JsonObject group = new JsonObject();
        group.addProperty("user_id", carol.id);
        group.addProperty("name", "Playgroup");
        group.addProperty("image_url", "");
        group.addProperty("about", "");
        group.addProperty("is_private", 0);
        group.addProperty("type", "group_chat");
        Store.addId(group, "_members", carol.id);
        Store.addId(group, "_members", dan.id);
        int groupId = server.store.insert("groups", group).get("id").getAsInt();
        // The Calendar keeps its current milliseconds, but dividing by 1000 drops them, so today
        // is midnight in whole seconds.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis() / 1000;
        // Messages start at 01:00 three days back, 01:00 yesterday and 00:01 today, a minute
        // apart: 8 + 7 + 10 = 25, and the newest is at 00:10 today. No messages fall two days
        // back, so the oldest day's header is a full date rather than Yesterday.
        long[] days = {today - 3 * 86400 + 3600, today - 86400 + 3600, today + 60};
        int[] counts = {8, 7, 10};
        for (int d = 0; d < 3; d++) {
            for (int i = 0; i < counts[d]; i++) {
                JsonObject message = new JsonObject();
                message.addProperty("group_id", groupId);
                // Even indexes are Carol's, odd ones Dan's, so Message 2.8 is Carol's.
                message.addProperty("sender_id", i % 2 == 0 ? carol.id : dan.id);
                message.addProperty("chat_message_type", "user");
                // The oldest message holds an HTML link whose query is written with &amp;.
                message.addProperty("content", d == 0 && i == 0
                        ? "See <a href=\"babydating://share?type=event&amp;id=5\">the picnic</a>" : "Message " + d + "." + i);
                message.addProperty("image", "");
                message.addProperty("is_system", 0);
                message.addProperty("created_at", days[d] + i * 60);
                server.store.insert("messages", message);
            }
        }
        AtomicInteger loads = new AtomicInteger();
        // Counts the loadMessage requests that reach the server, whatever they return.
        server.getSocketServer().addEventListener("loadMessage", Map.class, (client, data, ack) -> loads.incrementAndGet());
        clockAtTimeOfDay();
        Group playgroup = new Group(groupId);
        playgroup.type = "group_chat";
        Activity main = launchApp();

        Activity chat = start(new Intent(main, ChatActivity.class).putExtra("group", playgroup));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // A 4000dp high screen lays out every row, so all 25 messages plus 3 day headers make 28
        // items.
        waitFor("the whole history", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25 + 3);
        // Ten messages come with the room; the loads then return 10, 5 and finally an empty page,
        // which makes three loads.
        waitFor("the end of the history", () -> loads.get() == 3);
        List<String> texts = texts(chat);
        assertTrue(texts.contains("Playgroup"));
        assertTrue(texts.contains("Today"));
        assertTrue(texts.contains("Yesterday"));
        assertTrue(texts.contains(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(days[0] * 1000))));
        assertTrue(texts.contains("Message 0.7"));
        // Nothing more is asked for once an empty page came back.
        list.scrollToPosition(0);
        list.scrollToPosition(27);
        waitFor("a layout", () -> true);
        Thread.sleep(300);
        waitFor("a layout", () -> true);
        assertEquals(3, loads.get());

        // A link in a message opens what it names, through SchemeActivity.
        TextView link = (TextView) viewWithText(chat, "See the picnic");
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        // Clicking the link's span starts an intent that the package manager resolves to
        // SchemeActivity.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(SchemeActivity.class.getName(), chat.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Starting SchemeActivity with that intent starts EventActivity with eventId 5, read from
        // the link.
        Intent event = shadowOf(start(view.setClassName(chat, SchemeActivity.class.getName()))).getNextStartedActivity();
        assertEquals(screen("event.EventActivity"), event.getComponent().getClassName());
        assertEquals(5, event.getIntExtra("eventId", 0));

        // The title opens the group, a sender's picture the sender's profile.
        chat.findViewById(R.id.toolbar).performClick();
        // In a group chat the toolbar title opens the group page with its id.
        Intent groupPage = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen("group.GroupActivity"), groupPage.getComponent().getClassName());
        assertEquals(groupId, groupPage.getIntExtra("group_id", 0));
        View carolsRow = viewWithText(chat, "Message 2.8");
        // Walks up from the text to the row that is a direct child of the list, so the picture
        // found next belongs to that row.
        while (carolsRow.getParent() != list) {
            carolsRow = (View) carolsRow.getParent();
        }
        carolsRow.findViewById(R.id.image_view).performClick();
        Intent parent = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen("parent.ParentActivity"), parent.getComponent().getClassName());
        assertEquals(carol.id, parent.getIntExtra("parent_id", 0));

        // Dan can report Carol's group.
        assertNotNull(((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_report));
        // The app runs as Dan, signed in last, and the group is Carol's, so the report item shows;
        // the report starts with type 3 and the group's id.
        shadowOf(chat).clickMenuItem(R.id.action_report);
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen("report.ReportActivity"), report.getComponent().getClassName());
        assertEquals(3, report.getIntExtra("type", 0));
        assertEquals(groupId, report.getIntExtra("id", 0));
    }
}
