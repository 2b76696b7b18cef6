/*
 * Tests the followed-parents picker in two places: SearchFollowingParentActivity, reached from the
 * chats tab to start a one-to-one chat, and the search_parents_fragment opened from the group
 * form. Both tests seed followed users by adding their ids to the signed-in user's "_following"
 * list in server.store. They then drive the picker through its RecyclerView, search view and
 * confirm button. chipViews walks the two-level chip layout that chips and removeChip read, and
 * check tells picked rows from unpicked ones by the drawable resource of their select image.
 */
package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.search.SearchFollowingParentActivity;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking followed parents: for a one-to-one chat from the chats list, and as the members of a
 * new group.
 */
public class FollowingTest extends DiscoverTestCase {

    @Test
    public void followedParentsLoadInPagesSearchOnSubmitAndOneIsPicked() {
        User me = signedIn("Ann Follow");
        JsonObject row = server.store.get("users", me.id);
        // Two-digit names make the searches exact: "friend 1" matches only Friend 10 to 12, and
        // "friend 0" matches Friend 01 to 09.
        for (int i = 1; i <= 12; i++) {
            Store.addId(row, "_following", Rows.user(server.store, String.format("Friend %02d", i), "").get("id").getAsInt());
        }
        // This user is not followed, so the final count of 12 also shows that users who are not
        // followed are left out.
        Rows.user(server.store, "Friend not followed", "");
        Activity main = launchApp();
        tap(main, main.getString(R.string.tab_message));
        tap(main, main.getString(R.string.message_tab_chats));
        tap(main, main.getString(R.string.message_chats_new));
        // The new-chat button asks through a dialog, and item 0 of that dialog leads to the
        // following picker.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(0);
        Activity activity = next(main);
        assertEquals(SearchFollowingParentActivity.class, activity.getClass());
        View page = ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("search_following_parent_fragment").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The first page holds ten rows.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);

        // Scrolling down loads the next page; the empty page after it ends the list.
        item(list, 9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        // Reaching row 11 asks for one more page. The count stays at 12, with Friend 12 last.
        item(list, 11);
        waitFor("the end", () -> names(list).size() == 12);
        assertEquals("Friend 12", names(list).get(11));

        searchView(page).setQuery("friend 1", true);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("[Friend 10, Friend 11, Friend 12]", names(list).toString());
        searchView(page).setQuery("nobody", true);
        waitFor("no match", () -> list.getAdapter().getItemCount() == 0);
        searchView(page).setQuery("friend 0", true);
        // Nine matches, Friend 01 to 09, now in rows 0 to 8.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 9);

        // One parent at a time: a second pick replaces the first; picking it again clears it,
        // and confirm does nothing until one is picked.
        item(list, 0).performClick();
        // Row 0 goes back to ic_check, showing that the picker keeps a single choice.
        item(list, 1).performClick();
        assertEquals(R.drawable.ic_check, check(list, 0));
        assertEquals(R.drawable.ic_check_filled, check(list, 1));
        item(list, 1).performClick();
        assertEquals(R.drawable.ic_check, check(list, 1));
        // With nothing picked, Confirm starts no activity.
        page.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 2 of the "friend 0" results is Friend 03. Confirm starts ChatActivity with that user
        // as the "other" extra and finishes the picker.
        item(list, 2).performClick();
        page.findViewById(R.id.btn_confirm).performClick();
        idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Friend 03", ((User) chat.getParcelableExtra("other")).name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void groupMembersArePickedAsChipsAndConfirmRewritesTheForm() {
        User me = signedIn("Ann Members");
        JsonObject row = server.store.get("users", me.id);
        for (String name : new String[]{"Cat Member", "Dan Member", "Eve Member"}) {
            Store.addId(row, "_following", Rows.user(server.store, name, "").get("id").getAsInt());
        }
        Activity main = launchApp();
        // The group form comes from the create tab's chooser. Add members then shows the picker
        // fragment inside the same form activity.
        tap(main, main.getString(R.string.tab_create));
        click(main, main.getString(R.string.create_chooser_group));
        Activity form = next(main);
        View create = fragment(form, "create_group_fragment");
        create.findViewById(R.id.btn_add_members).performClick();
        idle();
        View page = fragment(form, "search_parents_fragment");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor("the followed parents", () -> list.getAdapter().getItemCount() == 3);

        item(list, 0).performClick();
        item(list, 1).performClick();
        // Chips appear in pick order.
        assertEquals("[Cat Member, Dan Member]", chips(page).toString());
        // Removing a chip also unticks its row in the list.
        removeChip(page, "Dan Member");
        assertEquals("[Cat Member]", chips(page).toString());
        assertEquals(R.drawable.ic_check, check(list, 1));

        // A chip whose parent the search has left out of the list still comes off.
        searchView(page).setQuery("eve", true);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        // Eve is picked from the narrowed list, and then Cat, whose row the search has hidden, is
        // removed through her chip.
        item(list, 0).performClick();
        removeChip(page, "Cat Member");
        assertEquals("[Eve Member]", chips(page).toString());

        page.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(create.isShown());
        // The count is 2 because the form lists the creator first, then Eve.
        assertEquals(form.getString(R.string.create_group_members, 2), text(create, R.id.text_view_members));
        RecyclerView members = create.findViewById(R.id.recycler_view);
        assertEquals("Ann Members", text(item(members, 0), R.id.text_view_name));
        assertEquals("Eve Member", text(item(members, 1), R.id.text_view_name));

        // Opened again, the picker starts from the form's members, the creator left out.
        create.findViewById(R.id.btn_add_members).performClick();
        idle();
        assertEquals("[Eve Member]", chips(fragment(form, "search_parents_fragment")).toString());
    }

    /**
     * Returns the fragment's view directly, so a missing tag ends in a NullPointerException rather
     * than null.
     */
    private static View fragment(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The names on the chips of the picked parents. */
    private static List<String> chips(View page) {
        List<String> names = new ArrayList<>();
        // Each chip's name is read from its text_view_name, in the order chipViews gives.
        for (View chip : chipViews(page)) {
            names.add(text(chip, R.id.text_view_name));
        }
        return names;
    }

    /**
     * layout_parents holds rows of chips. The chips are collected row by row, and left to right
     * inside each row.
     */
    private static List<View> chipViews(View page) {
        List<View> chips = new ArrayList<>();
        ViewGroup rows = page.findViewById(R.id.layout_parents);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup chipRow = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < chipRow.getChildCount(); j++) {
                chips.add(chipRow.getChildAt(j));
            }
        }
        return chips;
    }

    /**
     * Clicks the remove button on the first chip with this name and then idles. If no chip
     * matches, the test fails with an AssertionError.
     */
    private static void removeChip(View page, String name) {
        for (View chip : chipViews(page)) {
            if (name.equals(text(chip, R.id.text_view_name))) {
                chip.findViewById(R.id.btn_remove).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No chip for " + name);
    }

    /**
     * Reads text_view_name at every adapter position through item, in adapter order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(item(list, i), R.id.text_view_name));
        }
        return names;
    }

    /**
     * Returns the resource id the row's select drawable was created from, read through
     * Robolectric's drawable shadow: ic_check_filled when picked, ic_check otherwise.
     */
    private static int check(RecyclerView list, int position) {
        return shadowOf(((ImageView) item(list, position).findViewById(R.id.image_view_select)).getDrawable()).getCreatedFromResId();
    }
}
