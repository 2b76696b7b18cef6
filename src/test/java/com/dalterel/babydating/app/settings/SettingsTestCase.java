package com.dalterel.babydating.app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of settings, report, share and parent screens share. */
public abstract class SettingsTestCase extends AppTestCase {

    /** Taps the row or button that shows this text: the nearest view up the tree that takes clicks. */
    protected static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        assertNotNull("No view shows \"" + text + "\"", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void selectTab(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog on screen. */
    protected static void pickItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(((android.support.v7.app.AlertDialog) dialog).getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity this one started, not started itself. */
    /** The next activity this one started for a result (taken off both of Robolectric's lists). */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult intent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing for a result", intent);
        shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", intent);
        return intent;
    }
}
