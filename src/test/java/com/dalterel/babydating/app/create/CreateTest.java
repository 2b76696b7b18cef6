package com.dalterel.babydating.app.create;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends CreateEditTestCase {

    @Test
    public void theCreateTabOpensTheChooserAndAGuestIsAskedToSignUp() {
        signedIn("Ann Lee");
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());
        selectCreateTab(main);
        assertTrue(texts(main).contains("Post a request"));
        click(main, "Post a request");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("type", 0));
        // The chooser is gone once a form is chosen.
        assertFalse(texts(main).contains("Post a request"));

        MyApplication.getInstance().setAccessToken("");
        MyApplication.getInstance().setIsGuest(true);
        Activity guestMain = launchApp();
        selectCreateTab(guestMain);
        assertFalse(texts(guestMain).contains("Create an event"));
        assertTrue(texts(guestMain).contains(guestMain.getString(R.string.map_register_dialog_title)));
    }

    @Test
    public void createAGroup() throws Exception {
        User gil = signedIn("Gil Member");
        User hal = signedIn("Hal Member");
        User cat = signedIn("Cat Group");
        follow(cat, gil, hal);
        List<String> pictures = pictures("cover.png");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Start a group");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        assertEquals("Members (1)", text(root, R.id.text_view_members));
        root.findViewById(R.id.image_view_cover).performClick();
        pickPhotos(form, pictures);
        type(root, R.id.layout_name, "Park parents");
        type(root, R.id.layout_about, "Weekend meetups.");
        root.findViewById(R.id.layout_public).findViewById(R.id.i_switch).performClick();
        root.findViewById(R.id.btn_add_members).performClick();
        slideIn();
        View search = fragmentView(form, "search_parents_fragment");
        RecyclerView followings = search.findViewById(R.id.recycler_view);
        waitFor("the followings", () -> followings.getAdapter() != null && followings.getAdapter().getItemCount() == 2);
        clickItem(followings, 1);
        search.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(root.isShown());
        assertEquals("Members (2)", text(root, R.id.text_view_members));
        assertEquals(Arrays.asList("Cat Group", "Hal Member"), names(root.findViewById(R.id.recycler_view)));

        root.findViewById(R.id.btn_create).performClick();
        Intent opened = waitForStarted(form);
        assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_share", false));
        JsonObject group = server.store.get("groups", opened.getIntExtra("group_id", 0));
        assertEquals(cat.id, group.get("user_id").getAsInt());
        assertEquals("Park parents", group.get("name").getAsString());
        assertEquals("Weekend meetups.", group.get("about").getAsString());
        assertEquals(1, group.get("is_private").getAsInt());
        assertEquals("group_chat", group.get("type").getAsString());
        assertEquals("[" + cat.id + "," + hal.id + "]", group.get("_members").toString());
        String cover = group.get("image_url").getAsString();
        assertArrayEquals(Files.readAllBytes(Paths.get(pictures.get(0))),
                server.store.files.get(cover.substring((server.getHost() + "files/").length())));
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void backAtTheFormsRootAsksBeforeDiscarding() {
        signedIn("Dan Cancel");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);

        // Back from an inner step only closes the step.
        root.findViewById(R.id.layout_interest).findViewById(R.id.button).performClick();
        idle();
        form.onBackPressed();
        idle();
        assertNull(((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("create_interests_fragment"));
        assertFalse(texts(form).contains("Discard this draft?"));

        form.onBackPressed();
        assertTrue(texts(form).contains("Discard this draft?"));
        click(form, "No");
        assertFalse(form.isFinishing());
        form.onBackPressed();
        click(form, "Yes");
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void theRequestAndGroupFormsCheckTheirFieldsInOrder() {
        User fay = signedIn("Fay Checks");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Post a request");
        Activity form = next(main);
        View root = form.findViewById(R.id.fragment_container);
        View create = root.findViewById(R.id.btn_create);

        create.performClick();
        assertEquals("Please choose a type.", text(root, R.id.text_view_type_error));
        clickItem(root.findViewById(R.id.recycler_view_type), 0);
        create.performClick();
        assertEquals("Please enter a title.", error(root, R.id.layout_title));
        type(root, R.id.layout_title, "Playmate wanted");
        create.performClick();
        assertEquals("Please choose when it ends.", error(root, R.id.layout_end_datetime));
        pickDateTime(form, R.id.layout_end_datetime, -1, 12, 0);
        create.performClick();
        assertEquals("The end must be later than now and than the start.", error(root, R.id.layout_end_datetime));
        pickDateTime(form, R.id.layout_end_datetime, 1, 12, 0);
        create.performClick();
        assertEquals("Please write something about it.", error(root, R.id.layout_about));
        assertEquals("", error(root, R.id.layout_end_datetime));

        selectCreateTab(main);
        click(main, "Start a group");
        form = next(main);
        root = form.findViewById(R.id.fragment_container);
        create = root.findViewById(R.id.btn_create);
        create.performClick();
        assertEquals("Please name the group.", error(root, R.id.layout_name));
        type(root, R.id.layout_name, "Toddler club");
        create.performClick();
        assertEquals("Please write something about it.", error(root, R.id.layout_about));
        assertTrue(server.store.find("requests", r -> r.get("user_id").getAsInt() == fay.id).isEmpty());
        assertTrue(server.store.find("groups", g -> g.get("user_id").getAsInt() == fay.id).isEmpty());
    }
}
