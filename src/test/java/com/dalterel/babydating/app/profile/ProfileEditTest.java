/*
 * Robolectric tests that drive the profile About, edit and available-times screens against the
 * in-process server store. They check what each screen shows and what the store holds after Save.
 * Each test seeds rows, opens the profile tab, then About, then edit, in that order through the
 * ProfileTestCase helpers. returnResult hands activity results back the way the system would
 * deliver them. Dialogs are reached through ShadowDialog, and the main looper is idled so their
 * callbacks run before the next assertion. All times are seconds since the epoch, built from
 * today's date.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1280dp")
public class ProfileEditTest extends ProfileTestCase {

    /** Today at this time, in seconds. */
    private static long time(int hour, int minute) {
        // Only hour and minute are set, so seconds and milliseconds keep the current clock's
        // values; dividing by 1000 drops the milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Builds one entry of the stored available_time array: a single day id, starting at
     * startHour:00 today and ending an hour later. For example ("t1", 1, 9) gives days [1] and
     * 9:00 to 10:00. A startHour of 23 asks for hour 24, which the lenient default Calendar rolls
     * to tomorrow's midnight.
     */
    private static JsonObject availableTime(String identity, int day, int startHour) {
        JsonObject time = new JsonObject();
        time.addProperty("identity", identity);
        time.add("days", ids(day));
        time.addProperty("start_time", time(startHour, 0));
        time.addProperty("end_time", time(startHour + 1, 0));
        return time;
    }

    @Test
    public void aboutMeShowsMyDetailsAndOpensEdit() {
        // The setup runs on the stored row before the app fetches "me", so the returned user
        // already has these fields. Day 1 gets three ranges and day 3 gets one, which sets up the
        // Mon/Wed dialog check below.
        User me = signedIn("Ivy Ma", row -> {
            row.add("user_interest_ids", ids(1, 2));
            row.add("language_ids", ids(1));
            row.addProperty("work_status", 1);
            row.addProperty("about", "We love parks");
            JsonArray times = new JsonArray();
            times.add(availableTime("t1", 1, 9));
            times.add(availableTime("t2", 1, 13));
            times.add(availableTime("t3", 1, 17));
            times.add(availableTime("t4", 3, 9));
            row.add("available_time", times);
        });
        // Two kids make the About header read "Children (2)"; the last number is the birthday in
        // seconds.
        kid(me.id, "Mia", 2, 1600000000L);
        kid(me.id, "Leo", 1, 1650000000L);

        Activity main = openProfileTab(me);
        Activity about = openAbout(main, me).get();
        // Kids load after the page opens, so the test waits for the second one inserted.
        waitFor("my children", () -> viewWithText(about, "Leo") != null);
        // Stored ids come back as labels: interests 1 and 2 as Outdoor and Hiking, language 1 as
        // Cantonese, and work_status 1 as the Full-time line.
        assertTrue(texts(about).containsAll(Arrays.asList("Children (2)", "Mia", "Outdoor", "Hiking", "Cantonese",
                "Working Full-time, free at these times", "Mon", "Wed", "We love parks")));

        // A day with more than two ranges lists them in a dialog; other days open nothing.
        tap(about, "Mon");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog puts each range on its own line in 12-hour form, in the order the ranges were
        // stored.
        assertTrue(texts(about).contains("9:00 am-10:00 am\n1:00 pm-2:00 pm\n5:00 pm-6:00 pm"));
        click(about, "OK");
        tap(about, "Wed");
        // Wed has only one range, so the latest dialog is still the dismissed Mon one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(about).clickMenuItem(R.id.action_edit);
        assertEquals(ProfileEditActivity.class, next(about).getClass());
    }

    @Test
    public void editMeSavesPhotosAndDetailsAndTheProfileShowsThem() throws Exception {
        User me = signedIn("Gus Tam");
        // The pictures go into the Pictures folder so the picker screens list them by file name.
        // Their sizes, 300x200 and 400x200, make the square crop checkable.
        picture("avatar.png", 300, 200);
        picture("cover.png", 400, 200);
        Activity main = openProfileTab(me);
        // The controller is kept so About can be paused and resumed after the save.
        ActivityController<?> aboutController = openAbout(main, me);
        Activity edit = openEdit(aboutController.get());
        View page = page(edit, ProfileMeFragment.class);

        // The avatar: the cropper stand-in crops the picked picture to its centred square.
        page.findViewById(R.id.image_view_avatar).performClick();
        Activity crop = next(edit);
        tap(crop, "avatar.png");
        // returnResult asserts that the cropper has finished before passing its parcelled result
        // to the edit screen.
        returnResult(edit, crop);
        // The cover: picked with the PhotoPicker stand-in.
        page.findViewById(R.id.image_view_cover).performClick();
        Activity picker = next(edit);
        click(picker, "cover.png");
        click(picker, "Done");
        returnResult(edit, picker);

        type(page, R.id.layout_name, "Gus Tam Jr");
        tapField(page, R.id.layout_role);
        // Item 1 is stored as role_id 2 ("Dad"), and work item 2 below as work_status 3 ("Stay at
        // home"): stored ids are the list index plus one.
        pickItem(1);
        tapField(page, R.id.layout_work);
        pickItem(2);
        tapField(page, R.id.layout_address);
        // The address field starts the place screen instead of opening a dialog. The test never
        // builds that screen and feeds its result straight back.
        Intent place = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.dalterel.babydating.app.place.PlaceActivity", place.getComponent().getClassName());
        AutoCompletePlace victoriaPark = new AutoCompletePlace("p1", "Victoria Park", "Causeway Bay", "Victoria Park, Causeway Bay");
        victoriaPark.longitude = 114.19;
        victoriaPark.latitude = 22.28;
        // The picked place travels under "auto_complete_place"; its longitude is what is saved as
        // "long".
        shadowOf(edit).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("auto_complete_place", victoriaPark));
        type(page, R.id.layout_about, "Dad of two");
        assertTrue(texts(edit).containsAll(Arrays.asList("Dad", "Stay at home", "Victoria Park")));

        click(edit, "Save");
        // Save posts to the server asynchronously and finishes the screen only once it succeeds,
        // so the test waits for that.
        waitFor("the edit screen to close", edit::isFinishing);
        JsonObject row = server.store.get("users", me.id);
        assertEquals("Gus Tam Jr", row.get("username").getAsString());
        assertEquals(2, row.get("role_id").getAsInt());
        assertEquals(3, row.get("work_status").getAsInt());
        assertEquals("Victoria Park", row.get("address").getAsString());
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(114.19, row.get("long").getAsDouble(), 1e-9);
        assertEquals("Dad of two", row.get("about").getAsString());
        String avatar = row.get("image_url").getAsString();
        assertTrue(avatar.startsWith(server.getHost() + "files/"));
        assertTrue(row.get("cover_image_url").getAsString().startsWith(server.getHost() + "files/"));
        // The uploaded file's store key is the URL minus host + "files/".
        byte[] avatarBytes = server.store.files.get(avatar.substring((server.getHost() + "files/").length()));
        Bitmap square = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
        // The 300x200 avatar is cropped to its centred square, whose side is the shorter edge:
        // 200.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        // Back on About, the page asks for me again and shows the change.
        aboutController.pause().resume();
        // Pausing and resuming About makes it ask for the profile again, so the saved text appears
        // without reopening it.
        waitFor("the saved profile", () -> viewWithText(aboutController.get(), "Dad of two") != null);
        assertNotNull(viewWithText(aboutController.get(), "Working Stay at home, free at these times"));
    }

    @Test
    public void editMeChoosesBirthdayInterestsLanguagesProfilesAndTimes() {
        // Role and address are preset so Save's checks (see the next-but-one test) pass without
        // picking them.
        User me = signedIn("Joy Lam", row -> {
            row.addProperty("role_id", 1);
            row.addProperty("address", "Home");
        });
        Activity main = openProfileTab(me);
        Activity edit = openEdit(openAbout(main, me).get());
        View page = page(edit, ProfileMeFragment.class);

        tapField(page, R.id.layout_birthday);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(1990, Calendar.MAY, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback that fills the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 15, 1990", ((TextView) page.findViewById(R.id.layout_birthday).findViewById(R.id.text_view_detail)).getText().toString());

        // At most four interests: the fifth tap is ignored.
        tapField(page, R.id.layout_interests);
        Activity interests = next(edit);
        // Taps go in list order and map to ids 1 to 4; the fifth, "Arts", is over the limit of
        // four.
        for (String interest : Arrays.asList("Outdoor", "Hiking", "Beach", "Parks", "Arts")) {
            click(interests, interest);
        }
        // The save menu sets the result and finishes the screen, which returnResult needs.
        shadowOf(interests).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList(1, 2, 3, 4), shadowOf(interests).getResultIntent().getIntegerArrayListExtra("interests"));
        returnResult(edit, interests);
        assertNotNull(viewWithText(edit, "Outdoor, Hiking, Beach, Parks"));

        // The language grid lists the spoken languages, the list the taps and About use.
        assertNotNull(viewWithText(edit, "Bilingual"));
        assertNull(viewWithText(edit, "French"));
        // Bilingual is saved as language id 4, and "Working parent" as parent profile id 2.
        tap(edit, "Bilingual");
        tap(edit, "Working parent");

        tapField(page, R.id.layout_available);
        Activity times = next(edit);
        // The added row already has Mon chosen, so tapping Wed makes the days "Mon, Wed", stored
        // as [1, 3].
        shadowOf(times).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        tap(times, "Wed");
        // The times button asks for the start and then the end, so the two setTime calls give 9:00
        // to 11:30.
        times.findViewById(R.id.btn_times).performClick();
        setTime(9, 0);
        setTime(11, 30);
        assertNotNull(viewWithText(times, "Mon, Wed"));
        // Back sets the result and finishes the screen, which returnResult checks for.
        times.onBackPressed();
        returnResult(edit, times);
        // The edit screen summarises each time as its days plus a 24-hour range.
        assertNotNull(viewWithText(edit, "Mon, Wed 09:00-11:30"));

        click(edit, "Save");
        waitFor("the edit screen to close", edit::isFinishing);
        JsonObject row = server.store.get("users", me.id);
        Calendar birthday = Calendar.getInstance();
        // The birthday is stored in seconds; it is multiplied by 1000 so Calendar gets
        // milliseconds.
        birthday.setTimeInMillis(row.get("birthday").getAsLong() * 1000);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(ids(1, 2, 3, 4), row.get("user_interest_ids"));
        assertEquals(ids(4), row.get("language_ids"));
        assertEquals(ids(2), row.get("parent_profile_ids"));
        JsonObject time = row.getAsJsonArray("available_time").get(0).getAsJsonObject();
        assertEquals(ids(1, 3), time.get("days"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time.get("start_time").getAsLong() * 1000);
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
    }

    private static void setTime(int hour, int minute) {
        // The cast assumes the newest dialog is a TimePickerDialog; anything else throws
        // ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveChecksNameRoleAndAddressInOrder() {
        User me = signedIn("Kay Ip");
        Activity main = openProfileTab(me);
        Activity edit = openEdit(openAbout(main, me).get());
        View page = page(edit, ProfileMeFragment.class);

        // Save checks fields in order and stops at the first that fails, so the role error stays
        // empty while the name is missing.
        type(page, R.id.layout_name, "");
        click(edit, "Save");
        assertEquals("Please enter your name.", error(page, R.id.layout_name));
        assertEquals("", error(page, R.id.layout_role));

        type(page, R.id.layout_name, "Kay Ip");
        click(edit, "Save");
        assertEquals("", error(page, R.id.layout_name));
        assertEquals("Please choose your role.", error(page, R.id.layout_role));
        // Until the address is the failing field, its line shows the helper text instead of an
        // error.
        assertEquals("Only your district is shown to others.", error(page, R.id.layout_address));

        tapField(page, R.id.layout_role);
        pickItem(0);
        click(edit, "Save");
        assertEquals("", error(page, R.id.layout_role));
        assertEquals("Please choose your address.", error(page, R.id.layout_address));
        assertFalse(edit.isFinishing());
        // The store still has role_id 0 although role item 0 was picked, which shows no failed
        // Save reached the server.
        assertEquals(0, server.store.get("users", me.id).get("role_id").getAsInt());
    }

    @Test
    public void availableTimesAddShowsTheNewRowAndDeleteAsksFirst() {
        signedIn("Lin Ko");
        AvailableTime existing = new AvailableTime();
        existing.identity = "existing";
        ArrayList<AvailableTime> list = new ArrayList<>();
        list.add(existing);
        // One existing time is passed in as the parcelable list under "available_times", the key
        // the result also uses.
        Activity times = start(new Intent(MyApplication.getInstance(), ProfileAvailableTimesActivity.class)
                .putParcelableArrayListExtra("available_times", list));
        RecyclerView recyclerView = times.findViewById(R.id.recycler_view);
        assertEquals(1, recyclerView.getChildCount());

        // The added row is the last one, shown open with its days; the others close.
        shadowOf(times).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recyclerView.getChildCount());
        // Adapter position 1 is the newly added row.
        View added = recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, added.findViewById(R.id.layout_select).getVisibility());
        assertEquals(View.GONE, recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_select).getVisibility());

        // Delete asks first: Cancel keeps the row, Yes removes it.
        recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        click(times, "Cancel");
        // The adapter count, rather than the child count, shows that Cancel removed nothing.
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        assertTrue(texts(times).contains("Delete this time?"));
        // Yes deletes position 0, the existing row, so only the new one is returned.
        click(times, "Yes");
        times.onBackPressed();
        ArrayList<AvailableTime> result = shadowOf(times).getResultIntent().getParcelableArrayListExtra("available_times");
        assertEquals(1, result.size());
        assertFalse("existing".equals(result.get(0).identity));
    }
}
