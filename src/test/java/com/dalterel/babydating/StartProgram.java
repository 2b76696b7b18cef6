package com.dalterel.babydating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalterel.babydating.app.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the backend stand-in, then the app from its launcher, as a new user.
 * Each screen that opens is printed with the texts it shows; the last one is saved as
 * target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + server.getHost());
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        print(activity);
        while (true) {
            Intent[] started = new Intent[1];
            Activity from = activity;
            try {
                waitFor("the next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
            } catch (AssertionError e) {
                break;
            }
            activity = start(started[0]);
            print(activity);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }
}
