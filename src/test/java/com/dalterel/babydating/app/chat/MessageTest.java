/*
 * Drives the Messages tab, push messages and incoming links under Robolectric against the server
 * whose store each test fills directly. Each test seeds notifications, one-to-one chats or group
 * chats in server.store, launches the app, opens the tab with tap and waits with waitFor until the
 * lists load. It then checks the shown texts or the intents that taps start. The push test hands a
 * RemoteMessage to the messaging service and replays the notification's intent through the
 * activity it starts, back to MainActivity and on to the chat. The links test resolves each URI
 * through the package manager and checks which screen SchemeActivity starts, with which int extra.
 */
package com.dalterel.babydating.app.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.NotificationActivity;
import com.dalterel.babydating.app.SchemeActivity;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.ChatRoutes;
import com.dalterel.babydating.server.Store;
import com.dalterel.babydating.utils.FirebaseIDService;
import com.dalterel.babydating.utils.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends ChatTestCase {

    /**
     * Inserts a group chat straight into the store and returns its new id. The first member
     * becomes user_id, and every member, the first included, goes into _members through
     * Store.addId. members must hold at least one user, or members[0] throws.
     */
    private static int groupChat(String name, User... members) {
        JsonObject group = new JsonObject();
        group.addProperty("user_id", members[0].id);
        group.addProperty("name", name);
        group.addProperty("image_url", "");
        group.addProperty("about", "");
        group.addProperty("is_private", 0);
        group.addProperty("type", "group_chat");
        for (User member : members) {
            Store.addId(group, "_members", member.id);
        }
        return server.store.insert("groups", group).get("id").getAsInt();
    }

    /**
     * The returned activity is the launched main screen, which later assertions read for texts and
     * started intents.
     */
    private Activity messagesTab() {
        Activity main = launchApp();
        tap(main, "Messages");
        return main;
    }

    /**
     * The eight fillers (ids 100 to 107) are stored before the four notifications of distinct
     * kinds, so those four are the newest and come first. The tall-screen qualifier leaves room to
     * lay out the first page's rows. Reaching all 12 items takes a second page.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void notificationsListAndOpen() throws Exception {
        User ann = signedIn("Ada");
        for (int i = 0; i < 8; i++) {
            server.store.notify(ann.id, "event", 100 + i, "Notice " + i, "");
        }
        server.store.notify(ann.id, "event", 5, "Bob joined Park picnic", "");
        server.store.notify(ann.id, "request", 6, "Bob answered your request", "");
        server.store.notify(ann.id, "group", 7, "Bob wrote in Playgroup", "");
        server.store.notify(ann.id, "group_detail", 8, "Bob let you join Hikers", "");
        Activity main = messagesTab();
        waitFor("the first page", () -> texts(main).contains("Bob let you join Hikers"));
        RecyclerView list = main.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        // Scrolling to the last row on each check is what loads the next page. The wait ends once
        // both pages, 8 + 4 = 12 items, are in the adapter.
        waitFor("the second page, as the list scrolls down", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 12;
        });
        // The rows are scrolled back into view because taps find their views by text.
        list.scrollToPosition(0);
        waitFor("the top of the list", () -> viewWithText(main, "Bob joined Park picnic") != null);

        // Each kind opens its own screen under its own key. event goes to eventId, request to
        // request_id and group_detail to group_id, while group opens ChatActivity with a
        // parcelable Group that carries the id.
        tap(main, "Bob joined Park picnic");
        assertStarted(main, "event.EventActivity", "eventId", 5);
        tap(main, "Bob answered your request");
        assertStarted(main, "request.RequestActivity", "request_id", 6);
        tap(main, "Bob wrote in Playgroup");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(7, ((Group) chat.getParcelableExtra("group")).id);
        tap(main, "Bob let you join Hikers");
        assertStarted(main, "group.GroupActivity", "group_id", 8);

        // Pull to refresh starts again from the newest.
        server.store.notify(ann.id, "event", 9, "Cat joined Park picnic", "");
        // The SwipeRefreshLayout is the list's direct parent. Refreshing must reload from the
        // first page for the newer notification to appear.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitFor("the new notification", () -> texts(main).contains("Cat joined Park picnic"));
    }

    /**
     * As in the other tests, the user signed in last (Amy) is the one the app acts as. She belongs
     * to the chat with Ben and to Playgroup but not to Hikers, whose only member is Cat, so Hikers
     * must stay hidden. The "1" checked below comes with Ben's single post, which Amy has not
     * read.
     */
    @Test
    public void chatsListAndOpen() {
        User bob = signedIn("Ben");
        User cat = signedIn("Cat");
        User ann = signedIn("Amy");
        // oneToOne returns the chat's JSON, and its id is what the opened chat's Group must carry.
        int withBob = ChatRoutes.oneToOne(server.store, bob.id, ann.id).get("id").getAsInt();
        ChatRoutes.post(server, withBob, bob.id, "user", "See you at the park", "");
        groupChat("Playgroup", cat, ann);
        groupChat("Hikers", cat);
        Activity main = messagesTab();
        tap(main, "Chats");
        waitFor("the chats", () -> texts(main).contains("See you at the park"));
        List<String> texts = texts(main);
        assertTrue(texts.contains("Ben"));
        assertTrue(texts.contains("Playgroup"));
        assertFalse(texts.contains("Hikers"));
        assertTrue(texts.contains("1"));

        tap(main, "Ben");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(withBob, ((Group) chat.getParcelableExtra("group")).id);

        // The new-chat dialog's item 0 opens the search of followed parents. Item 1 opens
        // CreateActivity with type 3.
        tap(main, "Start a new chat");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(screen("search.SearchFollowingParentActivity"), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, "Start a new chat");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertStarted(main, "create.CreateActivity", "type", 3);
    }

    /**
     * The tab's label takes its number from total_unread_count in the push data, which is two
     * after Bob's second post. It is checked without waiting, so the label changes while
     * onMessageReceived runs, and the list then reloads to show the new post.
     */
    @Test
    public void pushShowsTheCountAndOpensTheChat() {
        User bob = signedIn("Bob");
        User ann = signedIn("Ann");
        int withBob = ChatRoutes.oneToOne(server.store, bob.id, ann.id).get("id").getAsInt();
        ChatRoutes.post(server, withBob, bob.id, "user", "Hello", "");
        Activity main = messagesTab();
        tap(main, "Chats");
        waitFor("the chats", () -> texts(main).contains("Hello"));

        ChatRoutes.post(server, withBob, bob.id, "user", "Are you coming?", "");
        // action "group" with item_id is what routes a tap on the notification to that chat.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Bob");
        data.put("body", "Are you coming?");
        data.put("action", "group");
        data.put("item_id", String.valueOf(withBob));
        data.put("total_unread_count", String.valueOf(ChatRoutes.totalUnread(server.store, ann.id)));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("server", data, null));
        assertTrue(texts(main).contains("Messages (2)"));
        waitFor("the chats again", () -> texts(main).contains("Are you coming?"));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the notification the first push posted. The second push below leaves the
        // count at one.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap is played by taking the PendingIntent's saved intent and starting it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The app's task is rooted in MainActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Activity router = start(tap);
        Intent back = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(router.isFinishing());
        // Delivering the forwarded intent to the running main screen through onNewIntent makes it
        // open the chat.
        new Instrumentation().callActivityOnNewIntent(main, back);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(withBob, ((Group) chat.getParcelableExtra("group")).id);

        // With notifications turned off in the settings, a push shows none but still counts.
        MyApplication.getInstance().setIsNotification(false);
        // With notifications off, the count 3 still reaches the label, yet no second notification
        // is posted.
        data.put("total_unread_count", "3");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("server", data, null));
        assertTrue(texts(main).contains("Messages (3)"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // A new push token is kept and sent.
        System.setProperty("firebase.token", "token-of-anns-phone");
        // The refresh reads the token set in the property. The app keeps it locally at once, so
        // that is checked directly, while the upload into the user's _push_token is awaited.
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        assertEquals("token-of-anns-phone", MyApplication.getInstance().getPushToken());
        waitFor("the token on the server", () -> server.store.get("users", ann.id).get("_push_token").getAsString()
                .equals("token-of-anns-phone"));
        // The property is cleared so that later tests in the same JVM see no token.
        System.clearProperty("firebase.token");
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each row holds a URI, the expected screen's name under the app package, the extra's key
        // and the id it must carry.
        Object[][] links = {
                {"babydating://share?type=event&id=5", "event.EventActivity", "eventId", 5},
                {"https://api.example/requests/6", "request.RequestActivity", "request_id", 6},
                {"https://api.example/groups/7", "group.GroupActivity", "group_id", 7},
                {"babydating://share?type=group_detail&id=8", "group.GroupActivity", "group_id", 8},
        };
        Context context = MyApplication.getInstance();
        for (Object[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // This checks that the manifest's filter sends VIEW with BROWSABLE to SchemeActivity.
            // Resolving does not start anything, so the next line starts it by explicit class
            // name.
            assertEquals(SchemeActivity.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            Activity scheme = start(view.setClassName(context, SchemeActivity.class.getName()));
            assertStarted(scheme, (String) link[1], (String) link[2], (Integer) link[3]);
            // After forwarding, SchemeActivity finishes itself.
            assertTrue(scheme.isFinishing());
        }
        // The site's root, and an id that is no number, open nothing.
        for (String link : new String[] {"https://api.example/", "babydating://share?type=event&id=five"}) {
            // Neither the bare root nor a non-numeric id makes SchemeActivity start any screen.
            Activity scheme = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(context, SchemeActivity.class.getName()));
            assertNull(shadowOf(scheme).getNextStartedActivity());
        }
    }
}
