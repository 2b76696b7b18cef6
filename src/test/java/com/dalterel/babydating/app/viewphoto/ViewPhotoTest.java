package com.dalterel.babydating.app.viewphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Photo;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPhotoTest extends AppTestCase {

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** Photos the stand-in serves, as an event or a chat message holds them. */
    private static ArrayList<Photo> served(int count) throws Exception {
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Photo photo = new Photo(server.saveFile(png(200 + i, 100), ".png"));
            photo.id = i + 1;
            photos.add(photo);
        }
        return photos;
    }

    /** Photos picked on the device, as a create or edit form holds them. */
    private static ArrayList<Photo> picked(int count) throws Exception {
        ArrayList<Photo> photos = new ArrayList<>();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "picked" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png(100, 100 + i));
            }
            photos.add(new Photo(file.getAbsolutePath()));
        }
        return photos;
    }

    private static CharSequence title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
    }

    private static boolean menuShows(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    /**
     * Like waitFor, but lets the clock run too: Picasso hands its finished loads to the screen in
     * batches after a delay on its own looper.
     */
    private static void waitForImages(String what, java.util.function.BooleanSupplier condition) {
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
        PhotoView[] found = new PhotoView[1];
        waitForImages("the photo", () -> {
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
        return matrix[0];
    }

    private static void touch(View view, int action, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, long time) {
        touch(view, MotionEvent.ACTION_DOWN, time, time);
        touch(view, MotionEvent.ACTION_UP, time, time + 20);
    }

    private static void swipeToNext(ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeTapAndZoomAsTheEventScreenOpensTheViewer() throws Exception {
        signedIn("Vera Viewer");
        Activity main = launchApp();
        Activity activity = start(ViewPhotoActivity.makeIntent(main, served(3), 0, false));
        assertEquals("1/3", title(activity));
        assertFalse(menuShows(activity, R.id.action_delete));
        assertFalse(menuShows(activity, R.id.action_download));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        swipeToNext(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title(activity));

        PhotoView photo = photoOfWidth(activity, 201);
        float fitted = scale(photo);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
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
        tap(photo, time + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("zooming hides the bar", View.GONE, toolbar.getVisibility());
        assertEquals("a double tap zooms in", 2 * fitted, scale(photo), 0.01f);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void deleteAPhotoAsTheFormOpensTheViewerThenGoBack() throws Exception {
        signedIn("Fiona Former");
        Activity main = launchApp();
        ArrayList<Photo> photos = picked(3);
        List<String> pics = Arrays.asList(photos.get(0).pic, photos.get(1).pic, photos.get(2).pic);
        Intent intent = new Intent(main, ViewPhotoActivity.class);
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putExtra("position", 2);
        Activity activity = start(intent);
        assertEquals("3/3", title(activity));
        assertTrue(menuShows(activity, R.id.action_delete));
        assertFalse(menuShows(activity, R.id.action_download));
        waitForImages("the photos", () -> ((PhotoView) activity.findViewById(R.id.photo)).getDrawable() != null);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        click(activity, "Delete");
        assertEquals("2/2", title(activity));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<Photo> left = result.getParcelableArrayListExtra("photos");
        assertEquals(Arrays.asList(pics.get(0), pics.get(1)), Arrays.asList(left.get(0).pic, left.get(1).pic));
        assertEquals(1, result.getIntExtra("position", -1));
    }

    @Test
    public void deletingTheLastPhotoClosesTheViewer() throws Exception {
        signedIn("Lou Last");
        Activity main = launchApp();
        Activity activity = start(ViewPhotoActivity.makeIntent(main, picked(1)));
        assertEquals("", title(activity).toString());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        click(activity, "Delete");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getParcelableArrayListExtra("photos").isEmpty());
    }

    /** Native graphics: the media store decodes the saved file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadAPhotoAsTheChatOpensTheViewer() throws Exception {
        signedIn("Dan Downloader");
        Activity main = launchApp();
        Activity activity = start(new ViewPhotoActivity.IntentBuilder(main)
                .photos(served(1)).canEdit(false).canDownload(true).backIcon(R.drawable.ic_close).buildIntent());
        assertTrue(menuShows(activity, R.id.action_download));
        assertFalse(menuShows(activity, R.id.action_delete));

        shadowOf(activity).clickMenuItem(R.id.action_download);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitForImages("the saved toast", () -> "The photo is saved to your pictures.".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BabyDating").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(saved[0].length() > 0);
    }
}
