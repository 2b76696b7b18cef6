package com.dalterel.babydating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.app.LaunchActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dalterel.babydating.server.BackendServer;
import com.dalterel.babydating.utils.NetWorkHelper;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once a class, and drives
 * its screens the way a user does: start at LaunchActivity, follow what each screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("babydating.host", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("babydating.host");
        System.clearProperty("facebook.token");
    }

    @After
    public void resetPicasso() throws Exception {
        // Each test makes a new application, whose onCreate sets Picasso's singleton again; the
        // application is made before @Before runs, so the singleton is dropped after each test.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Makes a verified account on the stand-in (email name@example.com, password "secret1") and
     * signs the app in as it, as a returning user whose session is stored; returns the user.
     */
    protected static User signedIn(String name) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("email", name.toLowerCase().replace(' ', '.') + "@example.com");
        fields.put("password", "secret1");
        JsonObject data = server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>())
                .getAsJsonObject("data");
        server.store.get("users", data.getAsJsonObject("user").get("id").getAsInt()).addProperty("is_verified", 1);
        data.getAsJsonObject("user").addProperty("is_verified", 1);
        User user = new Gson().fromJson(data.get("user"), User.class);
        MyApplication.getInstance().setAccessToken(data.get("access_token").getAsString());
        MyApplication.getInstance().setUser(user);
        return user;
    }

    /** Lets the main looper run until the condition holds, as replies arrive on OkHttp threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Replies are handled on OkHttp's threads, and some change what a screen shows before
            // they post the redraw, so the main looper runs only while no reply is being handled.
            if (((ThreadPoolExecutor) NetWorkHelper.getInstance().getOkHttpClient().dispatcher().executorService()).getActiveCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until every request sent so far has had its reply handled, while the main looper stands still. */
    protected static void repliesHandled() {
        okhttp3.Dispatcher dispatcher = NetWorkHelper.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for the replies");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Does what a pull on the list does: calls the listener that the screen set. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app and returns the first screen it opens after the launch screen. */
    protected Activity launchApp() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        return next(launch.get());
    }

    /** Waits until the activity starts another, then starts that one and returns it. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view whose text is this, looked up on the screen and in the shown dialog. */
    protected static View viewWithText(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    protected static void click(Activity activity, String text) {
        View view = viewWithText(activity, text);
        assertNotNull("No view shows \"" + text + "\"", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows the text, or the nearest view around it that takes taps (a row, a tab). */
    protected static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        assertNotNull("No view shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent of the screen that the activity started, past the location permission request
     * that the map tab makes on the way to search (the system's dialog, not a screen of the app).
     */
    protected static Intent nextScreenIntent(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen that the activity started, which must be of this type. */
    protected static Intent started(Activity from, Class<?> screen) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks an item of the list dialog on screen. */
    protected static void pickItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(((android.support.v7.app.AlertDialog) dialog).getListView()).performItemClick(index);
        idle();
    }

    protected static boolean menuShows(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    /** The error (or hint) that a form field shows under it, "" when it shows none. */
    protected static String error(View root, int fieldId) {
        TextView error = root.findViewById(fieldId).findViewById(R.id.text_view_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /** Types into the form field that the include with this id holds. */
    protected static void type(View root, int fieldId, String text) {
        ((EditText) root.findViewById(fieldId).findViewById(R.id.edit_text)).setText(text);
    }

    /** The texts that the screen and its shown dialog show. */
    protected static List<String> texts(Activity activity) {
        List<View> views = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
