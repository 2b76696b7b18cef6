/*
 * Tests the report and share screens, which both take an item type and id. Types 1 to 4 stand for
 * event, request, group and user on the report screen; types 1 to 3 are shared. Report tests check
 * the per-type hint, the stored report row, the discard prompt on back, and the error for a
 * missing item. Share tests check notifications to the chosen followed parents, messages posted
 * into chosen chats, and case-insensitive search on both tabs. rows() and chat() are helpers for
 * reading and preparing store rows.
 */
package com.dalterel.babydating.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.share.ShareActivity;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportShareTest extends SettingsTestCase {

    private Activity open(Activity from, Class<?> screen, int type, int id) {
        // As the event (1), request (2), group or chat (3) and parent (4) screens open it.
        from.startActivity(new Intent(from, screen).putExtra("type", type).putExtra("id", id));
        return next(from);
    }

    private static List<JsonObject> rows(String table, String key, int value) {
        // has() is checked first so rows without the column are skipped instead of failing on a
        // null get.
        return server.store.find(table, r -> r.has(key) && r.get(key).getAsInt() == value);
    }

    @Test
    public void eachReportTypeIsStoredAndTheSuccessDialogClosesTheScreen() {
        User me = signedIn("Rita");
        int other = account("Olive");
        // Index i holds the item for type i + 1. The user report uses the account id itself as the
        // item.
        int[] ids = {item("events", other, "Picnic"), item("requests", other, "Swap"), item("groups", other, "Walkers"), other};
        String[] types = {"event", "request", "group", "user"};
        int[] hints = {R.string.hint_report_event, R.string.hint_report_request, R.string.hint_report_group, R.string.hint_report_user};
        Activity main = launchApp();
        for (int i = 0; i < 4; i++) {
            Activity report = open(main, ReportActivity.class, i + 1, ids[i]);
            EditText text = report.findViewById(R.id.edit_text);
            // Each type shows its own hint, so the hint changes with type.
            assertEquals(report.getString(hints[i]), text.getHint().toString());
            text.setText("Report " + types[i]);
            shadowOf(report).clickMenuItem(R.id.action_submit);
            waitFor("the report's success dialog", () -> texts(report).contains("Thank you"));
            click(report, "OK");
            // Pressing OK in the success dialog closes the screen.
            assertTrue(report.isFinishing());
            String content = "Report " + types[i];
            JsonObject stored = server.store.findOne("reports", r -> r.get("content").getAsString().equals(content));
            // The stored type is the word from types[i], not the number in the intent.
            assertEquals(types[i], stored.get("type").getAsString());
            assertEquals(ids[i], stored.get("item_id").getAsInt());
            assertEquals(me.id, stored.get("user_id").getAsInt());
        }
    }

    @Test
    public void backAsksBeforeDiscardingAndAGoneItemGetsTheStandInsError() {
        signedIn("Rhea");
        Activity main = launchApp();
        // Event 999 has no row, so submitting it reaches the server's error path.
        Activity report = open(main, ReportActivity.class, 1, 999);
        ((EditText) report.findViewById(R.id.edit_text)).setText("Spam");
        // Back with typed text prompts first; "No" keeps the screen and the text.
        report.onBackPressed();
        assertTrue(texts(report).contains("Discard this report?"));
        click(report, "No");
        assertFalse(report.isFinishing());

        shadowOf(report).clickMenuItem(R.id.action_submit);
        waitFor("the stand-in's error", () -> texts(report).contains("This item does not exist any more."));
        click(report, "OK");
        // Closing the error dialog leaves the screen open so the report can be edited or
        // discarded.
        assertFalse(report.isFinishing());
        // A failed submit stores no report row.
        assertTrue(server.store.find("reports", r -> r.get("content").getAsString().equals("Spam")).isEmpty());

        report.onBackPressed();
        // "Yes" to the discard prompt closes the screen.
        click(report, "Yes");
        assertTrue(report.isFinishing());
    }

    @Test
    public void sharingToFollowedParentsNotifiesEachChosenOne() {
        User me = signedIn("Sara");
        int olga = account("Olga");
        int omar = account("Omar");
        // Both are followed, but only Olga is ever picked, so Omar must get nothing.
        follows(me.id, olga, omar);
        int[] ids = {item("events", me.id, "Picnic"), item("requests", me.id, "Swap"), item("groups", me.id, "Walkers")};
        String[] actions = {"event", "request", "group_detail"};
        String[] titles = {"Event shared", "Request shared", "Group shared"};
        Activity main = launchApp();
        for (int i = 0; i < 3; i++) {
            Activity share = open(main, ShareActivity.class, i + 1, ids[i]);
            waitFor("the followings", () -> texts(share).contains("Olga") && texts(share).contains("Omar"));
            // Only the first round checks that sending with nobody chosen is refused with a
            // message.
            if (i == 0) {
                tap(share, "Send");
                assertTrue(texts(share).contains("Choose at least one parent or chat."));
                click(share, "OK");
            }
            tap(share, "Olga");
            tap(share, "Send");
            String title = titles[i];
            waitFor("the share's success dialog", () -> texts(share).contains(title));
            click(share, "OK");
            assertTrue(share.isFinishing());
            int item = ids[i];
            String action = actions[i];
            List<JsonObject> notices = rows("notifications", "user_id", olga);
            // The notice action word differs by type: event, request and group_detail.
            assertTrue(notices.stream().anyMatch(n -> n.get("action").getAsString().equals(action) && n.get("item_id").getAsInt() == item));
        }
        // One notice per share, three in all, shows no duplicates were sent.
        assertEquals(3, rows("notifications", "user_id", olga).size());
        assertTrue(rows("notifications", "user_id", omar).isEmpty());
    }

    @Test
    public void searchFiltersTheFollowingTab() {
        User me = signedIn("Sid");
        follows(me.id, account("Olly"), account("Omer"), account("Pam"));
        Activity main = launchApp();
        Activity share = open(main, ShareActivity.class, 1, item("events", me.id, "Picnic"));
        waitFor("the followings", () -> texts(share).contains("Pam"));
        SearchView search = (SearchView) ((Toolbar) share.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "om" matches "Omer" though its O is upper-case, so the filter ignores case. "Olly" and
        // "Pam" have no "om" and drop out.
        search.setQuery("om", true);
        waitFor("the filtered list", () -> texts(share).contains("Omer") && !texts(share).contains("Pam"));
        assertFalse(texts(share).contains("Olly"));
        // The close button clears the query, and the full list comes back.
        search.findViewById(R.id.search_close_btn).performClick();
        waitFor("the whole list", () -> texts(share).contains("Pam") && texts(share).contains("Olly"));
    }

    @Test
    public void theChatsTabSearchesAndSharesIntoTheChosenChats() {
        User me = signedIn("Tina");
        int tora = account("Tora");
        int walkers = chat("Walkers", me.id, tora);
        int park = chat("Park mums", me.id, tora);
        Activity main = launchApp();
        Activity share = open(main, ShareActivity.class, 2, item("requests", me.id, "Swap"));
        ((TabLayout) share.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor("the chats", () -> texts(share).contains("Walkers") && texts(share).contains("Park mums"));
        SearchView search = (SearchView) ((Toolbar) share.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "walk" keeps only "Walkers", again ignoring case.
        search.setQuery("walk", true);
        waitFor("the filtered chats", () -> !texts(share).contains("Park mums"));
        tap(share, "Walkers");
        tap(share, "Send");
        waitFor("the share's success dialog", () -> texts(share).contains("Request shared"));
        click(share, "OK");
        assertTrue(share.isFinishing());
        List<JsonObject> messages = rows("messages", "group_id", walkers);
        assertEquals(1, messages.size());
        assertEquals(me.id, messages.get(0).get("sender_id").getAsInt());
        assertTrue(messages.get(0).get("content").getAsString().contains("babydating://share?type=request&id="));
        assertTrue(rows("messages", "group_id", park).isEmpty());
    }

    private static int chat(String name, int... members) {
        // members[0] becomes the owner, so at least one member is required.
        int id = item("groups", members[0], name);
        JsonObject group = server.store.get("groups", id);
        group.addProperty("type", "group_chat");
        group.addProperty("about", "");
        group.addProperty("is_private", 0);
        // Every member, including the owner, is added to "_members" so the chat counts as theirs.
        for (int member : members) {
            com.dalterel.babydating.server.Store.addId(group, "_members", member);
        }
        return id;
    }
}
