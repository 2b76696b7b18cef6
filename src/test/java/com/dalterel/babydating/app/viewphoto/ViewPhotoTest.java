/*
 * Robolectric tests of ViewPhotoActivity as it is opened from an event screen, the create-event
 * form and a chat. Each test reaches the opening screen, copies the launch intent through a Parcel
 * with delivered, and starts the viewer. It then checks the title counter, which menu items show,
 * and what the viewer hands back. Results are passed to the opener by hand with receiveResult,
 * again through delivered. Served photos are PNGs of distinct widths, so photoOfWidth can find a
 * page by the width of the image Picasso put in. waitForImages advances the main looper's clock
 * while it polls.
 */
package com.dalterel.babydating.app.viewphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.create.CreateEditTestCase;
import com.dalterel.babydating.app.event.EventTest;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.ChatRoutes;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPhotoTest extends CreateEditTestCase {

    /**
     * Encodes a blank RGB image of the given size as PNG bytes with ImageIO. Only the size
     * matters, since the tests tell photos apart by width.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** Photos the stand-in serves, as an event or a chat message holds them. */
    private static ArrayList<Photo> served(int count) throws Exception {
        // Each photo is 200+i pixels wide and 100 high with id i+1. For count 3 this gives widths
        // 200, 201 and 202 with ids 1, 2 and 3.
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Photo photo = new Photo(server.saveFile(png(200 + i, 100), ".png"));
            photo.id = i + 1;
            photos.add(photo);
        }
        return photos;
    }


    /**
     * The intent as another activity gets it: through a Parcel, as the system hands it on (here
     * the form and the viewer would otherwise share one list of photos).
     */
    private static Intent delivered(Intent intent) {
        // Writes the intent into a parcel and rewinds to position 0 so the read starts at the
        // first byte. It then reads a new Intent from the parcel. The parcel is recycled in
        // finally even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The copy needs Photo's class loader to unmarshal its parcelable photo extras when
            // they are read.
            copy.setExtrasClassLoader(Photo.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private static CharSequence title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
    }

    /**
     * Like waitFor, but lets the clock run too: Picasso hands its finished loads to the screen in
     * batches after a delay on its own looper.
     */
    private static void waitForImages(String what, java.util.function.BooleanSupplier condition) {
        // Polls for up to 10000 ms of wall time. Each round advances the main looper's clock by 50
        // ms so that delayed messages run, then sleeps 10 ms so work on other threads can go on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The page whose image Picasso has put in with this width (the served photos differ in width). */
    private static PhotoView photoOfWidth(Activity activity, int width) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // A one-element array lets the lambda hand the found view out, since a lambda cannot
        // assign a local variable.
        PhotoView[] found = new PhotoView[1];
        waitForImages("the photo", () -> {
            // Only the pages the ViewPager currently holds as children are searched.
            for (int i = 0; i < pager.getChildCount(); i++) {
                PhotoView page = (PhotoView) pager.getChildAt(i);
                if (page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == width) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static float scale(PhotoView photo) {
        float[] matrix = new float[9];
        photo.getImageMatrix().getValues(matrix);
        // Index 0 of the 3x3 image matrix is its x scale, so a double zoom shows here as twice the
        // fitted value.
        return matrix[0];
    }

    private static void touch(View view, int action, long downTime, long time) {
        // Every event lands at (100, 100) with no meta state; passing the same downTime ties an up
        // event to its down.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, long time) {
        touch(view, MotionEvent.ACTION_DOWN, time, time);
        // The up comes 20 ms after the down, so the pair reads as a tap.
        touch(view, MotionEvent.ACTION_UP, time, time + 20);
    }

    private static void swipeToNext(ViewPager pager) {
        pager.beginFakeDrag();
        // Dragging left by 70% of the pager's width goes past the halfway point, so endFakeDrag
        // settles on the next page. idle then lets the settling run.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An event of the host's with these photos, as the stand-in keeps it. */
    private static JsonObject event(User host, String name, List<Photo> photos) {
        // The event's image_url is replaced with an array of objects, each holding a photo's id
        // and URL.
        JsonObject event = EventTest.event(host.id, name, 1, 10);
        JsonArray images = new JsonArray();
        for (Photo photo : photos) {
            JsonObject image = new JsonObject();
            image.addProperty("id", photo.id);
            image.addProperty("image_url", photo.pic);
            images.add(image);
        }
        event.add("image_url", images);
        return event;
    }


    /**
     * A viewer user opens the host's three-photo event through search. The test swipes to the
     * second photo, toggles the toolbar with single taps, zooms with a double tap, and checks that
     * Up brings the event's pager to the same photo.
     */
    @Test
    public void swipeTapAndZoomAsTheEventScreenOpensTheViewer() throws Exception {
        User host = signedIn("Eva Host");
        event(host, "Zoo picnic", served(3));
        signedIn("Vera Viewer");

        // Search (the map tab's menu) finds the event, whose screen opens the viewer on its first photo.
        Activity main = launchApp();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Idling lets the tab switch finish, so the map tab's menu, with its search item, is in
        // place.
        idle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = start(nextScreenIntent(main));
        ((EditText) search.findViewById(R.id.search_src_text)).setText("zoo");
        waitFor("the event found", () -> viewWithText(search, "Zoo picnic") != null);
        tap(search, "Zoo picnic");
        Activity screen = start(nextScreenIntent(search));
        ViewPager photos = screen.findViewById(R.id.view_pager);
        // The pager's pages carry their position as a tag. Waiting for tag 0 makes sure the first
        // photo's page exists before it is clicked.
        waitFor("the event's photos", () -> photos.findViewWithTag(0) != null);
        photos.findViewWithTag(0).performClick();
        Intent open = nextScreenIntent(screen);
        Activity activity = start(delivered(open));
        // The title is position+1 over the count: "1/3" for the first of three photos. Opened from
        // another user's event, the viewer shows neither delete nor download.
        assertEquals("1/3", title(activity));
        assertFalse(menuShows(activity, R.id.action_delete));
        assertFalse(menuShows(activity, R.id.action_download));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        swipeToNext(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title(activity));

        // After the swipe, the current page holds the second served photo, which is 201 pixels
        // wide.
        PhotoView photo = photoOfWidth(activity, 201);
        float fitted = scale(photo);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Robolectric's paused clock moves only as the looper is idled. Each 500 ms idle therefore
        // lets the single-tap timeout pass before the toolbar is checked.
        long time = SystemClock.uptimeMillis();
        tap(photo, time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("a tap hides the bar", View.GONE, toolbar.getVisibility());
        time = SystemClock.uptimeMillis();
        tap(photo, time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("another shows it", View.VISIBLE, toolbar.getVisibility());

        time = SystemClock.uptimeMillis();
        tap(photo, time);
        // Two taps 100 ms apart count as a double tap, which zooms instead of toggling the bar.
        tap(photo, time + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("zooming hides the bar", View.GONE, toolbar.getVisibility());
        assertEquals("a double tap zooms in", 2 * fitted, scale(photo), 0.01f);

        // Up returns the position, and the event's pager shows that photo.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up finishes the viewer with RESULT_OK and puts the current page, 1, in the position
        // extra.
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("position", -1));
        // The result reaches the event screen as a parcel copy, just as the launch intent did.
        shadowOf(screen).receiveResult(open, shadow.getResultCode(), delivered(shadow.getResultIntent()));
        idle();
        assertEquals(1, photos.getCurrentItem());
    }

    /**
     * Adds three pictures on the event form, opens the second in the viewer and deletes it. The
     * viewer is then rebuilt from saved state as on rotation, and the test checks that back
     * returns the two remaining photos to the form.
     */
    @Test
    public void deleteAPhotoFromTheEventFormThenGoBackToTheForm() throws Exception {
        signedIn("Fiona Former");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        RecyclerView photos = form.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view_photo);
        List<String> pics = pictures("first.png", "second.png", "third.png");
        addPhotos(form, photos, pics);
        // Three pictures plus the form's add cell make four items.
        assertEquals(4, photos.getAdapter().getItemCount());

        // Item 1 is the second picture. The viewer counts only photos, so it opens at "2/3".
        clickItem(photos, 1);
        Intent open = shadowOf(form).getNextStartedActivity();
        // Built with an ActivityController instead of start, so this same viewer can later be
        // saved, stopped and destroyed as on rotation.
        ActivityController<ViewPhotoActivity> viewer = Robolectric.buildActivity(ViewPhotoActivity.class, delivered(open)).setup();
        Activity shown = viewer.get();
        assertEquals("2/3", title(shown));
        assertTrue(menuShows(shown, R.id.action_delete));
        assertFalse(menuShows(shown, R.id.action_download));
        waitForImages("the photos", () -> ((PhotoView) shown.findViewById(R.id.photo)).getDrawable() != null);

        shadowOf(shown).clickMenuItem(R.id.action_delete);
        assertTrue(texts(shown).contains("Delete this photo?"));
        click(shown, "Delete");
        // Deleting the second of three photos leaves two, and the viewer shows the second of
        // those, "2/2".
        assertEquals("2/2", title(shown));

        // Turned, the viewer is made again from its intent and its saved state, and back still
        // returns the two left.
        Bundle state = new Bundle();
        // The rebuilt viewer gets the original intent, which still lists three photos, together
        // with the saved bundle. It can only return two photos if it restores its list from that
        // state.
        viewer.saveInstanceState(state).pause().stop().destroy();
        Activity activity = Robolectric.buildActivity(ViewPhotoActivity.class, delivered(open)).setup(state).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent result = delivered(shadowOf(activity).getResultIntent());
        // Back reports position 1 along with the photo list. Given this result, the form then
        // shows the two photos plus its add cell, 3 items in all.
        assertEquals(1, result.getIntExtra("position", -1));
        shadowOf(form).receiveResult(open, shadowOf(activity).getResultCode(), result);
        idle();
        assertEquals("the form shows the two left and its add cell", 3, photos.getAdapter().getItemCount());
        ArrayList<Photo> left = result.getParcelableArrayListExtra("photos");
        // The photos left are the first and third pictures, in their original order.
        assertEquals(Arrays.asList(pics.get(0), pics.get(2)), Arrays.asList(left.get(0).pic, left.get(1).pic));
    }

    /**
     * Opens the viewer on the form's only photo and deletes it. The viewer must close by itself,
     * and the form must end up with only its add cell.
     */
    @Test
    public void deletingTheLastPhotoClosesTheViewerAndEmptiesTheForm() throws Exception {
        signedIn("Lou Last");
        Activity main = launchApp();
        selectCreateTab(main);
        click(main, "Create an event");
        Activity form = next(main);
        RecyclerView photos = form.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view_photo);
        addPhotos(form, photos, pictures("only.png"));
        clickItem(photos, 0);
        Intent open = shadowOf(form).getNextStartedActivity();
        Activity activity = start(delivered(open));
        // With a single photo the title is empty rather than "1/1".
        assertEquals("", title(activity).toString());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        click(activity, "Delete");
        // Deleting the only photo finishes the viewer at once, with RESULT_OK and an empty photo
        // list.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = delivered(shadowOf(activity).getResultIntent());
        assertTrue(result.getParcelableArrayListExtra("photos").isEmpty());
        shadowOf(form).receiveResult(open, Activity.RESULT_OK, result);
        idle();
        assertEquals("only the add cell is left", 1, photos.getAdapter().getItemCount());
    }

    /** Native graphics: the media store decodes the saved file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadAPhotoThatTheChatShows() throws Exception {
        // Two users are signed in, and a one-to-one chat is made directly in the server store. Its
        // image message uses a served PNG, so the viewer opened from the chat loads a real file.
        User bea = signedIn("Bea Sender");
        User abe = signedIn("Abe Saver");
        int chatId = ChatRoutes.oneToOne(server.store, bea.id, abe.id).get("id").getAsInt();
        ChatRoutes.post(server, chatId, bea.id, "user_image", "", served(1).get(0).pic);

        Activity main = launchApp();
        tap(main, "Messages");
        tap(main, "Chats");
        waitFor("the chats", () -> viewWithText(main, "Bea Sender") != null);
        tap(main, "Bea Sender");
        Activity chat = next(main);
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        waitFor("the photo in the chat", () -> messages.findViewById(R.id.message_photo) != null);
        messages.findViewById(R.id.message_photo).performClick();
        Activity activity = start(delivered(shadowOf(chat).getNextStartedActivity()));
        // Opened from a chat, the viewer offers download and not delete.
        assertTrue(menuShows(activity, R.id.action_download));
        assertFalse(menuShows(activity, R.id.action_delete));

        shadowOf(activity).clickMenuItem(R.id.action_download);
        // Download first asks for WRITE_EXTERNAL_STORAGE. The test grants it on the application's
        // shadow and then calls onRequestPermissionsResult itself with the request's own code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // waitForImages is used instead of waitFor because the save waits on a load that needs the
        // looper's clock to move.
        waitForImages("the saved toast", () -> "The photo is saved to your pictures.".equals(ShadowToast.getTextOfLatestToast()));
        // The photo is written to a subfolder of the public Pictures directory, which must then
        // hold exactly one non-empty .png.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BabyDating").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(saved[0].length() > 0);
    }
}
