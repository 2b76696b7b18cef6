package com.dalterel.babydating.app.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.search.SearchFollowingParentActivity;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.dalterel.babydating.app.discover.Screen.idle;
import static com.dalterel.babydating.app.discover.Screen.item;
import static com.dalterel.babydating.app.discover.Screen.searchView;
import static com.dalterel.babydating.app.discover.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking followed parents: SearchFollowingParentActivity for a one-to-one chat.
 */
public class FollowingTest extends AppTestCase {

    @Test
    public void followedParentsLoadInPagesSearchOnSubmitAndOneIsPicked() {
        User me = signedIn("Ann Follow");
        JsonObject row = server.store.get("users", me.id);
        for (int i = 1; i <= 12; i++) {
            Store.addId(row, "_following", Rows.user(server.store, String.format("Friend %02d", i), "").get("id").getAsInt());
        }
        Rows.user(server.store, "Friend not followed", "");
        launchApp();
        Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), SearchFollowingParentActivity.class));
        View page = ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("search_following_parent_fragment").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);

        // Scrolling down loads the next page; the empty page after it ends the list.
        item(list, 9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        item(list, 11);
        waitFor("the end", () -> names(list).size() == 12);
        assertEquals("Friend 12", names(list).get(11));

        searchView(page).setQuery("friend 1", true);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("[Friend 10, Friend 11, Friend 12]", names(list).toString());
        searchView(page).setQuery("nobody", true);
        waitFor("no match", () -> list.getAdapter().getItemCount() == 0);
        searchView(page).setQuery("friend 0", true);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 9);

        // One parent at a time: a second pick replaces the first; picking it again clears it.
        item(list, 0).performClick();
        item(list, 1).performClick();
        assertEquals(R.drawable.ic_check, check(list, 0));
        assertEquals(R.drawable.ic_check_filled, check(list, 1));
        item(list, 1).performClick();
        assertEquals(R.drawable.ic_check, check(list, 1));
        page.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(item(list, i), R.id.text_view_name));
        }
        return names;
    }

    private static int check(RecyclerView list, int position) {
        return shadowOf(((ImageView) item(list, position).findViewById(R.id.image_view_select)).getDrawable()).getCreatedFromResId();
    }
}
