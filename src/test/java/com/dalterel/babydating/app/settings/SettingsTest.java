/*
 * Robolectric tests that drive the guest tab, the settings screen, the change-password form and
 * the about screen against an in-process server, checking the intents each row starts and the
 * session state left in MyApplication. Two private helpers give the starting points: openGuestTab
 * marks the app as a guest and selects the tab at position 4 of the main screen, and openSettings
 * signs a user in and opens SettingActivity from that tab's menu. Each test then taps rows, types
 * into fields, hands activity results back by hand with receiveResult, and reads MyApplication or
 * the server's store to confirm the outcome.
 */
package com.dalterel.babydating.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.Switch;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MainActivity;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.guest.GuestFragment;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.profile.ProfileFragment;
import com.dalterel.babydating.app.setting.AboutActivity;
import com.dalterel.babydating.app.setting.SettingActivity;
import com.dalterel.babydating.app.webview.WebviewActivity;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SettingsTestCase {


    /**
     * The guest flag is set before launchApp so that MainActivity builds the guest variant of the
     * tab at position 4. The class check fails at once if the launch landed on some other
     * activity.
     */
    private Activity openGuestTab() {
        MyApplication.getInstance().setIsGuest(true);
        Activity main = launchApp();
        assertEquals(MainActivity.class, main.getClass());
        selectTab(main, 4);
        return main;
    }

    /**
     * Returns the SettingActivity reached through the action_setting menu item of the tab at
     * position 4, with the named user signed in.
     */
    private Activity openSettings(String name) {
        // A guest before leaves that state by signing in.
        MyApplication.getInstance().setAccessToken("");
        signedIn(name);
        Activity main = launchApp();
        selectTab(main, 4);
        // clickMenuItem goes through Robolectric's shadow, so no toolbar view has to be found.
        // next(main) then picks up the activity that the menu handler started.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Activity settings = next(main);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /**
     * First registers a Facebook account on the server, so that a later Facebook sign-in finds an
     * existing user. The test then walks four guest-tab paths in turn: e-mail sign-in, e-mail
     * sign-up, Facebook sign-in with a known token, and Facebook sign-up with a new one.
     */
    @Test
    public void guestTabSignsUpOrInWithFacebookAndTheMainScreenBecomesTheUsers() {
        // signedIn creates the account. Clearing the access token then leaves the device signed
        // out while the account stays on the server for the e-mail sign-in below.
        signedIn("Gina");
        MyApplication.getInstance().setAccessToken("");
        Map<String, String> fields = new HashMap<>();
        fields.put("facebook_access_token", "fb-token-1");
        fields.put("username", "Faye");
        fields.put("email", "faye@example.com");
        // Calls the server's register_facebook handler directly, tying fb-token-1 to an account.
        // This makes the third section take the sign-in branch instead of showing the sign-up
        // form.
        server.api.handle("register_facebook", server.store, server.getHost(), fields, new HashMap<>());

        Activity main = openGuestTab();
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("profile_fragment") instanceof GuestFragment);

        tap(main, "Sign up");
        ShadowActivity.IntentForResult signUp = startedForResult(main);
        assertEquals(LoginRegisterActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // A plain sign-up from the guest tab uses request code 1 with the Facebook flag false. The
        // Facebook button sets the flag true, which is checked further down.
        assertEquals(1, signUp.requestCode);
        assertFalse(signUp.intent.getBooleanExtra("is_facebook_login", true));
        Activity landing = start(signUp.intent);
        click(landing, "Log in");
        type(landing.getWindow().getDecorView(), R.id.layout_email, "gina@example.com");
        type(landing.getWindow().getDecorView(), R.id.layout_password, "secret1");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        // Polls until the landing finishes, because the sign-in request to the server completes
        // asynchronously.
        waitFor("the sign-in", landing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
        // Robolectric does not route a finished activity's result back to its caller, so the test
        // delivers RESULT_OK to MainActivity itself. That delivery is what replaces GuestFragment
        // with ProfileFragment.
        shadowOf(main).receiveResult(signUp.intent, Activity.RESULT_OK, null);
        assertFalse(MyApplication.getInstance().getIsGuest());
        assertEquals("Gina", MyApplication.getInstance().getUser_2().name);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("profile_fragment") instanceof ProfileFragment);

        // A new account made from the guest tab: the form, then the check-your-email dialog.
        main = openGuestTab();
        tap(main, "Sign up");
        signUp = startedForResult(main);
        Activity form = start(signUp.intent);
        // The landing opens in log-in mode; clicking the sign-up label switches it to the
        // registration form with its name and confirm-password fields.
        click(form, form.getString(R.string.sign_up));
        type(form.getWindow().getDecorView(), R.id.layout_name, "Cal");
        type(form.getWindow().getDecorView(), R.id.layout_email, "cal@example.com");
        type(form.getWindow().getDecorView(), R.id.layout_password, "secret1");
        type(form.getWindow().getDecorView(), R.id.layout_confirm_password, "secret1");
        ((CheckBox) form.findViewById(R.id.checkbox_agreement)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.action_next);
        // The expected dialog text is built from the same string resource, filled with the typed
        // address, so the check does not hang on the exact wording.
        String checkEmail = form.getString(R.string.register_dialog_message, "cal@example.com");
        waitFor("the check-your-email dialog", () -> viewWithText(form, checkEmail) != null);
        click(form, form.getString(R.string.ok));
        // Pressing OK on the dialog is what finishes the form with RESULT_OK.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(signUp.intent, Activity.RESULT_OK, null);
        assertEquals("Cal", MyApplication.getInstance().getUser_2().name);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("profile_fragment") instanceof ProfileFragment);

        // Facebook: the landing starts the Facebook flow at once.
        main = openGuestTab();
        // The Facebook login reads its token from this system property under test. fb-token-1
        // matches the account registered at the start, so the landing signs in and finishes
        // without showing a form.
        System.setProperty("facebook.token", "fb-token-1");
        tap(main, "Continue with Facebook");
        ShadowActivity.IntentForResult facebook = startedForResult(main);
        assertTrue(facebook.intent.getBooleanExtra("is_facebook_login", false));
        landing = start(facebook.intent);
        Activity facebookLanding = landing;
        waitFor("the Facebook sign-in", facebookLanding::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
        // No result has been handed to MainActivity here, so the user and the Facebook flag must
        // already have been set in MyApplication by the landing itself.
        assertEquals("Faye", MyApplication.getInstance().getUser_2().name);
        assertTrue(MyApplication.getInstance().getIsFacebook());

        // A new Facebook account fills in the sign-up form (1414) first.
        main = openGuestTab();
        // An unregistered token, together with a name and e-mail, makes the landing show
        // register_facebook_fragment instead of signing in; the name given here becomes the new
        // user's name.
        System.setProperty("facebook.token", "fb-token-2");
        System.setProperty("facebook.name", "Finn");
        System.setProperty("facebook.email", "finn@example.com");
        tap(main, "Continue with Facebook");
        facebook = startedForResult(main);
        AppCompatActivity facebookForm = (AppCompatActivity) start(facebook.intent);
        waitFor("the Facebook sign-up form", () -> facebookForm.getSupportFragmentManager().findFragmentByTag("register_facebook_fragment") != null);
        // Idling the main looper lets the fragment's view be created after its transaction, so
        // that the agreement checkbox can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CheckBox) facebookForm.findViewById(R.id.checkbox_agreement)).setChecked(true);
        shadowOf(facebookForm).clickMenuItem(R.id.action_next);
        waitFor("the Facebook sign-up", facebookForm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(facebookForm).getResultCode());
        shadowOf(main).receiveResult(facebook.intent, Activity.RESULT_OK, null);
        assertEquals("Finn", MyApplication.getInstance().getUser_2().name);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("profile_fragment") instanceof ProfileFragment);
    }

    /**
     * Picking an entry in the language list stores a language code and restarts the app. Here item
     * 0 gives "tc" and item 1 gives "en". The first half starts from the guest tab and the second
     * from settings; both check screen labels and district names in the chosen language.
     */
    @Test
    public void languageFromTheGuestTabAndFromSettingsRestartsTheAppInThatLanguage() {
        Activity main = openGuestTab();
        tap(main, "Language");
        pickItem(0);
        assertEquals("tc", MyApplication.getInstance().getAppLanguage());
        assertTrue(main.isFinishing());
        // The restart goes through an intermediate activity, so two next calls are needed to reach
        // the new MainActivity. next(next(settings)) below follows the same chain.
        Activity launch = next(main);
        main = next(launch);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(texts(main).contains("探索"));
        // The stand-in named the options in the language the app sent.
        assertEquals("中西區", MyApplication.getInstance().getDistricts().get(0).name);
        selectTab(main, 4);
        assertTrue(texts(main).contains("語言"));

        // openSettings ends the guest state by signing a user in. The settings labels must still
        // come out in the language picked above.
        Activity settings = openSettings("Lena");
        assertTrue(texts(settings).contains("設定"));
        tap(settings, "語言");
        pickItem(1);
        assertEquals("en", MyApplication.getInstance().getAppLanguage());
        main = next(next(settings));
        assertTrue(texts(main).contains("Discover"));
        assertEquals("Central and Western", MyApplication.getInstance().getDistricts().get(0).name);
    }

    @Test
    public void settingsRowsOpenTheirPagesAndSignOutClearsTheSession() {
        Activity settings = openSettings("Sam");
        assertTrue(texts(settings).contains("Change password"));

        // The switch starts checked. Tapping the row, not the switch, flips both the stored
        // notification flag and the switch.
        Switch notifications = settings.findViewById(R.id.i_switch);
        assertTrue(notifications.isChecked());
        tap(settings, "Notifications");
        assertFalse(MyApplication.getInstance().getIsNotification());
        assertFalse(((Switch) settings.findViewById(R.id.i_switch)).isChecked());

        tap(settings, "Our Facebook page");
        // started() takes the next intent off Robolectric's list, so each tap below is checked
        // only against the intent it started.
        Intent web = started(settings);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MyApplication.getInstance().getFacebookUrl(), web.getStringExtra("url"));

        tap(settings, "Share the app");
        Intent chooser = started(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share row wraps an ACTION_SEND intent in a chooser; the inner intent is read back
        // from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MyApplication.getInstance().getShareUrl(), send.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, "About");
        assertEquals(AboutActivity.class.getName(), started(settings).getComponent().getClassName());

        // A Facebook access token is set first so the sign-out can be seen to clear it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "Sam", "sam@example.com"));
        // Sign out starts the login landing, finishes settings, empties the app's access token,
        // leaves the user with id 0 and clears the Facebook token.
        tap(settings, "Sign out");
        Intent landing = started(settings);
        assertEquals(LoginRegisterActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", MyApplication.getInstance().getAccessToken());
        assertEquals(0, MyApplication.getInstance().getUser_2().id);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /**
     * Submits the form repeatedly, changing one field each time, so each message shows in turn:
     * empty, bad format, mismatch, the server's wrong-password reply, and finally success.
     */
    @Test
    public void changePasswordChecksTheFieldsAndTheCurrentPassword() {
        Activity settings = openSettings("Pat");
        tap(settings, "Change password");
        assertTrue(texts(settings).contains("Current password"));

        // With every field empty, the first check that fails is the empty-password one.
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertTrue(texts(settings).contains(settings.getString(R.string.error_password_empty)));

        type(settings.getWindow().getDecorView(), R.id.layout_current_password, "secret1");
        // A current password is now given, so the check moves on to the new password; "short"
        // fails the format check.
        type(settings.getWindow().getDecorView(), R.id.layout_password, "short");
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertTrue(texts(settings).contains(settings.getString(R.string.error_password_format)));

        type(settings.getWindow().getDecorView(), R.id.layout_password, "newpass1");
        type(settings.getWindow().getDecorView(), R.id.layout_confirm_password, "newpass2");
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        assertTrue(texts(settings).contains(settings.getString(R.string.error_password_confirm)));

        // All fields now pass the local checks, so this wrong current password is the first case
        // to reach the server. Its error shows in a dialog that is closed with OK.
        type(settings.getWindow().getDecorView(), R.id.layout_current_password, "wrong1");
        type(settings.getWindow().getDecorView(), R.id.layout_confirm_password, "newpass1");
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        waitFor("the stand-in's error", () -> texts(settings).contains("The current password is incorrect."));
        click(settings, "OK");

        type(settings.getWindow().getDecorView(), R.id.layout_current_password, "secret1");
        shadowOf(settings).clickMenuItem(R.id.action_submit);
        waitFor("the success dialog", () -> texts(settings).contains("Your password has been changed."));
        click(settings, "OK");
        assertTrue(texts(settings).contains("Settings"));
        // Reads the stored user row back from the server to prove the new password was saved, not
        // only that the dialog appeared.
        JsonObject user = server.store.findOne("users", u -> u.get("username").getAsString().equals("Pat"));
        assertEquals("newpass1", user.get("_password").getAsString());

        // A Facebook account has no password to change.
        MyApplication.getInstance().setIsFacebook(true);
        // Starting SettingActivity again after setting the Facebook flag shows that the rows are
        // chosen when the screen is built: notifications stays and change password is gone.
        settings.startActivity(new Intent(settings, SettingActivity.class));
        Activity facebookSettings = next(settings);
        assertTrue(texts(facebookSettings).contains("Notifications"));
        assertFalse(texts(facebookSettings).contains("Change password"));
    }

    /**
     * Opens the about screen from the guest tab, checks the version line, then taps every row and
     * checks the intent it starts.
     */
    @Test
    public void aboutRowsOpenTheirPagesAndShowTheVersion() {
        Activity main = openGuestTab();
        tap(main, "About");
        Activity about = next(main);
        assertTrue(texts(about).contains("Version 1.6.7"));
        MyApplication app = MyApplication.getInstance();
        // rows and urls are parallel arrays: the row label at each index must open WebviewActivity
        // with the URL at that same index.
        String[] rows = {"What we are", "FAQ", "Community rules", "Safety tips", "Terms and conditions", "Privacy policy"};
        String[] urls = {app.getAboutUsUrl(), app.getFaqUrl(), app.getCommunityRulesUrl(), app.getSafetyUrl(), app.getTncUrl(), app.getPrivacyUrl()};
        for (int i = 0; i < rows.length; i++) {
            tap(about, rows[i]);
            Intent web = started(about);
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
        tap(about, "Contact us");
        Intent mail = started(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Contact us builds a mailto URI from the app's contact address and sends it with
        // ACTION_SENDTO.
        assertEquals("mailto:" + app.getContactEmail(), mail.getDataString());
    }
}
