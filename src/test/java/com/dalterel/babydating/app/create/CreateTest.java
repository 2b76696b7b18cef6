package com.dalterel.babydating.app.create;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;

import org.junit.Test;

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
}
