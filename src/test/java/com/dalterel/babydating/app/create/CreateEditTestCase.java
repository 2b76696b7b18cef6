package com.dalterel.babydating.app.create;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ItemTouchHelperAdapter;
import com.dalterel.babydating.utils.SimpleItemTouchHelperCallback;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the create and edit forms, as a user takes them: tabs, pickers, lists, photos.
 */
public abstract class CreateEditTestCase extends AppTestCase {

    /** Lets a page that slides in finish its animation. */
    protected static void slideIn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void selectCreateTab(Activity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle();
    }

    protected static View fragmentView(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String detail(View root, int fieldId) {
        return ((TextView) root.findViewById(fieldId).findViewById(R.id.text_view_detail)).getText().toString();
    }

    protected static void clickItem(View recyclerView, int position) {
        layOut((RecyclerView) recyclerView).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Lays the list out on a screen wide and tall enough that every row has its view. */
    protected static RecyclerView layOut(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getLayoutManager().canScrollHorizontally() ? 20000 : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    protected static void clickListItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        idle();
    }

    /** Taps the field's button and picks the day that many days from now, at that time; returns it in seconds. */
    protected static long pickDateTime(Activity form, int fieldId, int daysAhead, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return pickDateTime(form, fieldId, day);
    }

    /** Taps the field's button, picks the date and then the time; returns the time in seconds. */
    protected static long pickDateTime(Activity form, int fieldId, Calendar day) {
        form.findViewById(fieldId).findViewById(R.id.button).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return day.getTimeInMillis() / 1000;
    }

    /** Images in the device's Pictures folder, where the picker looks. */
    protected static List<String> pictures(String... names) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        List<String> paths = new ArrayList<>();
        int color = 0xFF4CAF50;
        for (String name : names) {
            File file = new File(folder, name);
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color += 0x202020);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Taps the add cell and picks the pictures. */
    protected static void addPhotos(Activity form, RecyclerView photos, List<String> pictures) {
        clickItem(photos, photos.getAdapter().getItemCount() - 1);
        pickPhotos(form, pictures);
    }

    /** Ticks the pictures in the picker that the form has just opened and hands its result back. */
    protected static void pickPhotos(Activity form, List<String> pictures) {
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        for (String path : pictures) {
            ((CheckBox) viewWithText(picker, new File(path).getName())).setChecked(true);
        }
        click(picker, "Done");
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Makes the user follow the others, as their follow buttons do. */
    protected static void follow(User user, User... others) {
        for (User other : others) {
            Store.addId(server.store.get("users", user.id), "_following", other.id);
        }
    }

    /** The names that a list of parents or events shows. */
    protected static List<String> names(View recyclerView) {
        RecyclerView list = (RecyclerView) recyclerView;
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null) {
            return names;
        }
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.text_view_name));
        }
        return names;
    }

    protected static String title(View root, int fieldId) {
        return text(root.findViewById(fieldId), R.id.text_view_title);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Moves the photo at from to to as a drag does: the ItemTouchHelper hands each move to the
     * form's SimpleItemTouchHelperCallback (a touch drag can't be played under Robolectric, whose
     * looper never ends the helper's auto-scroll).
     */
    protected static void dragPhoto(RecyclerView photos, int from, int to) {
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) photos.getAdapter());
        assertTrue(callback.isLongPressDragEnabled());
        layOut(photos);
        callback.onMove(photos, photos.findViewHolderForAdapterPosition(from), photos.findViewHolderForAdapterPosition(to));
        idle();
    }

    /** The bytes that the stand-in serves at the URL of the item's photo. */
    protected static byte[] served(JsonObject item, int index) {
        String url = item.getAsJsonArray("image_url").get(index).getAsJsonObject().get("image_url").getAsString();
        assertTrue(url.startsWith(server.getHost() + "files/"));
        return server.store.files.get(url.substring((server.getHost() + "files/").length()));
    }

    /** The intent as the started activity gets it on a device: its extras through a parcel. */
    protected static Intent asDelivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(CreateEditTestCase.class.getClassLoader());
        return copy;
    }

    /** Waits until the activity starts another, then starts that one as a device delivers it. */
    protected static Activity nextDelivered(Activity from) {
        return start(asDelivered(waitForStarted(from)));
    }

    protected static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }
}
