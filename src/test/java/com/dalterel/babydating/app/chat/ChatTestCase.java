package com.dalterel.babydating.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.models.User;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat part's tests share.
 */
public abstract class ChatTestCase extends AppTestCase {


    /** The class name of a screen of the app, such as "event.EventActivity". */
    protected static String screen(String name) {
        return "com.dalterel.babydating.app." + name;
    }

    /** Checks the screen that the activity started last and an int extra of it. */
    protected static void assertStarted(Activity from, String screen, String key, int value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen(screen), intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(key, 0));
    }

    /** The access token of a user that signedIn made. */
    protected static String token(User user) {
        return server.store.tokens.entrySet().stream().filter(e -> e.getValue() == user.id).findFirst().get().getKey();
    }

    /** Sets the device's clock (Robolectric's starts near 0) to the time of day, as the server's is. */
    protected static void clockAtTimeOfDay() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
    }
}
