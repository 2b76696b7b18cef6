/*
 * Robolectric tests of editing a parent's children, reached from the profile tab through About,
 * Edit and the edit screen's Children page. The page's add/save button checks name, gender and
 * birthday in that order before saving. The saved rows are read back from the server's "kids"
 * table through kids(). The tests also cover deleting with a confirmation, the separate add-child
 * screen, and the kid-interests screen keeping its choices when it is recreated.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1280dp")
public class ProfileChildrenTest extends ProfileTestCase {

    /** From the profile tab, About, Edit and its Children tab: the edit screen. */
    private Activity openChildren(Activity about) {
        Activity edit = openEdit(about);
        ((ViewPager) edit.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /**
     * Opens the date dialog from the birthday field, sets the date and presses the positive
     * button; month is the zero-based Calendar constant, so Calendar.JUNE is 5.
     */
    private static void pickBirthday(View page, int year, int month, int day) {
        tapField(page, R.id.layout_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<JsonObject> kids(int parentId) {
        // Filters the stored kid rows by parent_id, so kids of other accounts are left out.
        return server.store.find("kids", kid -> kid.get("parent_id").getAsInt() == parentId);
    }

    @Test
    public void addMyFirstChildAfterTheChecksInOrder() {
        User me = signedIn("Max Au");
        Activity main = openProfileTab(me);
        Activity edit = openChildren(openAbout(main, me).get());
        View page = page(edit, ProfileChildFragment.class);
        // With no children yet, delete and the extra add button are hidden, and the one add/save
        // button does the saving.
        assertEquals(View.GONE, page.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_add_child).getVisibility());
        View add = page.findViewById(R.id.btn_add_save);

        add.performClick();
        // Only the first failing field shows an error; fixing it clears that error to "" and the
        // next press reports the next field.
        assertEquals("Please enter your name.", error(page, R.id.layout_name));
        type(page, R.id.layout_name, "Nina");
        add.performClick();
        assertEquals("", error(page, R.id.layout_name));
        assertEquals("Please choose a gender.", error(page, R.id.layout_gender));
        tap(edit, "Girl");
        add.performClick();
        assertEquals("", error(page, R.id.layout_gender));
        assertEquals("Please choose the birthday.", error(page, R.id.layout_birthday));
        pickBirthday(page, 2021, Calendar.JUNE, 1);

        tapField(page, R.id.layout_interests);
        Activity interests = next(edit);
        tap(interests, "Outdoor");
        tap(interests, "Learning");
        shadowOf(interests).clickMenuItem(R.id.action_save);
        // The interests are chosen on another screen, and its result is passed back; the field
        // then lists the names joined with ", ".
        returnResult(edit, interests);
        assertNotNull(viewWithText(edit, "Outdoor, Learning"));
        type(page, R.id.layout_about, "Loves the swings");

        add.performClick();
        waitFor("the edit screen to close", edit::isFinishing);
        JsonObject kid = kids(me.id).get(0);
        assertEquals("Nina", kid.get("name").getAsString());
        assertEquals(2, kid.get("gender").getAsInt());
        // The test expects Outdoor and Learning to be saved as ids 1 and 5.
        assertEquals(ids(1, 5), kid.get("kid_interest_ids"));
        assertEquals("Loves the swings", kid.get("about").getAsString());
        Calendar birthday = Calendar.getInstance();
        // The birthday is stored in seconds, so it is multiplied by 1000 before going into
        // Calendar.
        birthday.setTimeInMillis(kid.get("birthday").getAsLong() * 1000);
        assertEquals(2021, birthday.get(Calendar.YEAR));
    }

    @Test
    public void editDeleteAndAddAnotherChild() {
        User me = signedIn("Oda Fu");
        kid(me.id, "Oli", 1, 1600000000L);
        kid(me.id, "Pia", 2, 1650000000L);
        Activity main = openProfileTab(me);
        Activity about = openAbout(main, me).get();
        waitFor("my children", () -> viewWithText(about, "Pia") != null);

        Activity edit = openChildren(about);
        View page = page(edit, ProfileChildFragment.class);
        // The first page shows Oli, the first seeded child, in its name field.
        assertEquals("Oli", ((android.widget.TextView) page.findViewById(R.id.layout_name).findViewById(R.id.edit_text)).getText().toString());
        type(page, R.id.layout_name, "Oliver");
        page.findViewById(R.id.btn_add_save).performClick();
        waitFor("the edit screen to close", edit::isFinishing);
        assertTrue(kids(me.id).stream().anyMatch(kid -> kid.get("name").getAsString().equals("Oliver")));

        // Delete asks first; after it the pages are made again for the children left.
        Activity again = openChildren(about);
        View first = page(again, ProfileChildFragment.class);
        first.findViewById(R.id.btn_delete).performClick();
        assertTrue(texts(again).contains("Delete this child?"));
        // Answering No keeps both children; only Yes deletes one, after which the screen stays
        // open and rebuilds its pages for Pia.
        click(again, "No");
        assertEquals(2, kids(me.id).size());
        first.findViewById(R.id.btn_delete).performClick();
        click(again, "Yes");
        waitFor("the child to go", () -> kids(me.id).size() == 1);
        waitFor("the pages for the children left", () -> viewWithText(again, "Pia") != null);
        assertFalse(again.isFinishing());

        // Another child, from the add button of a child's page.
        page(again, ProfileChildFragment.class).findViewById(R.id.btn_add_child).performClick();
        Activity addChild = next(again);
        assertEquals(ProfileAddChildActivity.class, addChild.getClass());
        assertEquals(me.id, ((User) addChild.getIntent().getParcelableExtra("parent")).id);
        // The add-child screen has no page fragment, so its form is reached through the activity's
        // content view.
        type(addChild.findViewById(android.R.id.content), R.id.layout_name, "Quin");
        tap(addChild, "Bump");
        pickBirthday(addChild.findViewById(android.R.id.content), 2024, Calendar.JANUARY, 10);
        click(addChild, "Add");
        waitFor("the add screen to close", addChild::isFinishing);
        // Choosing Bump is expected to save gender 3.
        assertTrue(kids(me.id).stream().anyMatch(kid -> kid.get("name").getAsString().equals("Quin")
                && kid.get("gender").getAsInt() == 3));
    }

    @Test
    public void kidInterestsKeepTheirChoicesWhenTheScreenIsMadeAgain() {
        signedIn("Ray Ho");
        launchApp();
        // The screen starts with interest 1 already chosen; tapping Learning adds another before
        // the screen is torn down.
        Intent intent = new Intent(MyApplication.getInstance(), ProfileKidInterestsActivity.class)
                .putExtra("title", "My child's interests").putIntegerArrayListExtra("interests", new ArrayList<>(Arrays.asList(1)));
        ActivityController<ProfileKidInterestsActivity> controller = Robolectric.buildActivity(ProfileKidInterestsActivity.class,
                parcelled(intent)).setup();
        tap(controller.get(), "Learning");
        // The system makes the screen again from its saved state and the intent it was started with.
        Bundle saved = new Bundle();
        // Saving state, then pausing, stopping and destroying, and finally building a new activity
        // from the same intent and bundle, is how the screen is made again.
        controller.saveInstanceState(saved).pause().stop().destroy();
        ProfileKidInterestsActivity again = Robolectric.buildActivity(ProfileKidInterestsActivity.class, parcelled(intent))
                .setup(saved).get();
        // After restore there is a single fragment, so recreating the screen does not stack a
        // second copy.
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        shadowOf(again).clickMenuItem(R.id.action_save);
        // The result holds the preset 1 and Learning's 5, which shows the tap survived the
        // recreation.
        assertEquals(Arrays.asList(1, 5), shadowOf(again).getResultIntent().getIntegerArrayListExtra("interests"));
    }
}
