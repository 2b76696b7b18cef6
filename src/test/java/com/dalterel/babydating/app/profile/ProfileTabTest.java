package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.server.Store;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp")
public class ProfileTabTest extends ProfileTestCase {

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 10, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @Test
    public void myProfileFromAnotherScreenHasBackAndNoSettings() {
        User me = signedIn("Eve Yu");
        Activity profile = start(new Intent(MyApplication.getInstance(), ProfileActivity.class));
        waitFor("my profile", () -> viewWithText(profile, "Eve Yu") != null);
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(0, toolbar.getMenu().size());
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }
}
