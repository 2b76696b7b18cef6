/*
 * Drives the account flows of the app end to end against the BackendServer that AppTestCase
 * starts: the launch and its config, email sign-in, the local field checks, sign-up, forgotten
 * password, guest browsing and Facebook sign-in. Each test seeds accounts straight into the server
 * with account(), opens the app with launchApp(), finds the login or register form by its fragment
 * tag through page(), types into its fields and submits through a toolbar menu item. Checks made
 * on the device are asserted right after the click, while anything that needs a server reply goes
 * through waitFor or next, because replies arrive on OkHttp threads. Assertions read both the
 * app's MyApplication state and the server's store tables.
 */
package com.dalterel.babydating.app;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.forgotpassword.ForgotPasswordActivity;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Calls the server's register handler directly, with no HTTP and no screens, so a test can
     * start with an existing account; unlike signedIn it leaves the account unverified and does
     * not sign the app in, and the reply is dropped.
     */
    private static void account(String name, String email, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("email", email);
        fields.put("password", password);
        server.api.handle("register", server.store, server.getHost(), fields, new HashMap<>());
    }

    /** The form the landing opened, once its fragment is on screen. */
    private static View page(Activity activity, String tag) {
        // The assert carries the tag as its message, so a form that never opened fails under its
        // own name instead of with a NullPointerException on getView.
        Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    @Test
    public void launchLoadsConfigAndOpensTheLanding() {
        Activity landing = launchApp();
        assertEquals(LoginRegisterActivity.class, landing.getClass());
        // The config served by BackendServer is expected to hold six interests and three regions;
        // the districts of the three regions must add up to 18, which checks that the districts
        // came through split across the regions.
        assertEquals(6, MyApplication.getInstance().getInterests().size());
        assertFalse(MyApplication.getInstance().getDistricts().isEmpty());
        assertEquals(3, MyApplication.getInstance().getRegions().size());
        assertEquals(18, MyApplication.getInstance().getRegions().get(0).districts.size()
                + MyApplication.getInstance().getRegions().get(1).districts.size()
                + MyApplication.getInstance().getRegions().get(2).districts.size());

        // Offline, the launch goes on with the options that it has.
        String host = System.getProperty("babydating.host");
        // Port 0 asks the system for a free port; the socket is closed when the try ends, so the
        // host points at a port where nothing listens and every request of the second launch fails
        // to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("babydating.host", "http://localhost:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The finally puts the real host back even if the assert fails, since the later tests of
        // the class share the one server.
        try {
            assertEquals(LoginRegisterActivity.class, launchApp().getClass());
        } finally {
            System.setProperty("babydating.host", host);
        }
    }

    @Test
    public void signInOpensTheMainScreenAndAWrongPasswordShowsTheServersMessage() {
        // Amy's account exists before the launch, so both the wrong and the right password reach a
        // real account.
        account("Amy", "amy@example.com", "secret1");
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.login));
        View login = page(landing, "login_fragment");

        type(login, R.id.layout_email, "amy@example.com");
        type(login, R.id.layout_password, "wrong12");
        // The form is submitted through the toolbar's next item, not through a button on the form.
        shadowOf(landing).clickMenuItem(R.id.action_next);
        // The message comes from the server's reply and is shown in a dialog, so the test waits
        // for it rather than asserting at once.
        waitFor("the error", () -> viewWithText(landing, "The email or the password is incorrect.") != null);
        // The dialog is closed with OK so that the later viewWithText lookups do not find its
        // texts.
        click(landing, landing.getString(R.string.ok));

        // Only the password is retyped; the email field keeps what was typed above.
        type(login, R.id.layout_password, "secret1");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        Activity main = next(landing);
        assertEquals(MainActivity.class, main.getClass());
        // A successful sign-in leaves the user's name, a non-empty access token and a non-guest
        // flag in MyApplication.
        assertEquals("Amy", MyApplication.getInstance().getUser_2().name);
        assertFalse(MyApplication.getInstance().getAccessToken().isEmpty());
        assertFalse(MyApplication.getInstance().getIsGuest());
    }

    @Test
    public void signInChecksTheFieldsInOrderBeforeAnyRequest() {
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.login));
        View login = page(landing, "login_fragment");

        // With both fields empty only the email error shows, which shows that the checks stop at
        // the first field that fails.
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(landing.getString(R.string.error_email), error(login, R.id.layout_email));
        assertEquals("", error(login, R.id.layout_password));

        type(login, R.id.layout_email, "amy@example");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(landing.getString(R.string.error_email_format), error(login, R.id.layout_email));

        type(login, R.id.layout_email, "amy@example.family");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals("", error(login, R.id.layout_email));

        type(login, R.id.layout_email, "amy@example.com");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(landing.getString(R.string.error_password_empty), error(login, R.id.layout_password));

        // "12345" is refused on format, while "secret1" and "wrong12" pass in the other tests.
        type(login, R.id.layout_password, "12345");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(landing.getString(R.string.error_password_format), error(login, R.id.layout_password));
        // None of the five submits started a screen.
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void signUpMakesTheAccountAndATakenEmailGetsAnError() {
        account("Ben", "ben@example.com", "secret1");
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.sign_up));
        View form = page(landing, "register_fragment");
        assertTrue(texts(landing).contains("I agree to the Terms and Conditions and Privacy Policy."));
        type(form, R.id.layout_name, "Cat");
        type(form, R.id.layout_email, "ben@example.com");
        type(form, R.id.layout_password, "secret1");
        type(form, R.id.layout_confirm_password, "secret2");

        // The mismatched confirmation is reported before the unticked agreement.
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(landing.getString(R.string.error_password_confirm), error(form, R.id.layout_confirm_password));
        type(form, R.id.layout_confirm_password, "secret1");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        // The agreement error is read straight from its TextView, so unlike error() its visibility
        // is not checked.
        TextView agreementError = form.findViewById(R.id.layout_agreement).findViewById(R.id.text_view_error);
        assertEquals(landing.getString(R.string.error_agreement), agreementError.getText().toString());

        ((CheckBox) form.findViewById(R.id.checkbox_agreement)).setChecked(true);
        // With every local check passing, the request goes out and the server refuses the taken
        // email.
        shadowOf(landing).clickMenuItem(R.id.action_next);
        waitFor("the error", () -> viewWithText(landing, "This email is already registered.") != null);
        click(landing, landing.getString(R.string.ok));

        // Only the email changes; name, password, confirmation and the ticked box keep their
        // values.
        type(form, R.id.layout_email, "cat@example.com");
        shadowOf(landing).clickMenuItem(R.id.action_next);
        // The expected dialog text is the resource string formatted with the new email.
        String message = landing.getString(R.string.register_dialog_message, "cat@example.com");
        waitFor("the check-your-email dialog", () -> viewWithText(landing, message) != null);
        click(landing, landing.getString(R.string.ok));
        assertEquals(MainActivity.class, next(landing).getClass());
        // The server stored the name as typed and queued at least one mail to the new address in
        // its mails table.
        JsonObject stored = server.store.findOne("users", u -> u.get("email").getAsString().equals("cat@example.com"));
        assertEquals("Cat", stored.get("username").getAsString());
        assertTrue(server.store.find("mails", m -> m.get("to").getAsString().equals("cat@example.com")).size() > 0);
    }

    @Test
    public void forgotPasswordMailsAKnownEmailAndRefusesAnUnknownOne() {
        account("Dan", "dan@example.com", "secret1");
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.login));
        // The forgotten-password link sits on the login form, so the login form is opened first.
        click(landing, landing.getString(R.string.forgot_password));
        Activity forgot = next(landing);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        View form = page(forgot, "forgot_password_fragment");

        type(form, R.id.layout_email, "nobody@example.com");
        // This screen submits through its action_submit item rather than action_next.
        shadowOf(forgot).clickMenuItem(R.id.action_submit);
        waitFor("the error", () -> viewWithText(forgot, "No account uses this email.") != null);
        click(forgot, forgot.getString(R.string.ok));

        type(form, R.id.layout_email, "dan@example.com");
        shadowOf(forgot).clickMenuItem(R.id.action_submit);
        waitFor("the dialog", () -> viewWithText(forgot, forgot.getString(R.string.forgot_password_dialog_title)) != null);
        click(forgot, forgot.getString(R.string.ok));
        // OK on the success dialog finishes the screen.
        assertTrue(forgot.isFinishing());
        // Exactly one reset mail to Dan: one submit with a known email sends one mail.
        assertEquals(1, server.store.find("mails", m -> m.get("subject").getAsString().equals("Reset your password")
                && m.get("to").getAsString().equals("dan@example.com")).size());
    }

    @Test
    public void aGuestBrowsesTheMainScreenWithItsTabBar() {
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.browse_as_guest));
        Activity main = next(landing);
        assertEquals(MainActivity.class, main.getClass());
        // Browsing as a guest sets both the guest flag and the running flag.
        assertTrue(MyApplication.getInstance().getIsGuest());
        assertTrue(MyApplication.getInstance().getIsRunning());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The main screen has five tabs and opens on the Discover tab.
        assertEquals(5, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_discover), tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }

    @Test
    public void facebookSignUpOnceThenSignsInAndCancelDoesNothing() {
        Activity landing = launchApp();
        click(landing, landing.getString(R.string.continue_with_facebook));
        // With no facebook.token property set, the click starts no screen; stopServer clears that
        // property after the class.
        assertNull(shadowOf(landing).getNextStartedActivity());

        // These properties supply the token, name and email of the Facebook account for this run.
        System.setProperty("facebook.token", "fb-token-eve");
        System.setProperty("facebook.name", "Eve");
        System.setProperty("facebook.email", "eve@example.com");
        click(landing, landing.getString(R.string.continue_with_facebook));
        // The Facebook sign-up form appears only after a reply, so its fragment tag is polled;
        // idling the looper next lets its view be filled before it is read.
        waitFor("the Facebook sign-up form", () -> ((AppCompatActivity) landing).getSupportFragmentManager()
                .findFragmentByTag("register_facebook_fragment") != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = page(landing, "register_facebook_fragment");
        // The name and email fields come filled from the Facebook account.
        assertEquals("Eve", ((EditText) form.findViewById(R.id.layout_name).findViewById(R.id.edit_text)).getText().toString());
        assertEquals("eve@example.com", ((EditText) form.findViewById(R.id.layout_email).findViewById(R.id.edit_text)).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkbox_agreement)).setChecked(true);
        shadowOf(landing).clickMenuItem(R.id.action_next);
        assertEquals(MainActivity.class, next(landing).getClass());
        assertTrue(MyApplication.getInstance().getIsFacebook());

        // The app is closed and opened again, signed out.
        MyApplication.getInstance().setIsRunning(false);
        // Clearing the token and the running flag plays a signed-out restart; a second Facebook
        // click then signs in the account made above instead of showing the form again.
        MyApplication.getInstance().setAccessToken("");
        Activity again = launchApp();
        click(again, again.getString(R.string.continue_with_facebook));
        assertEquals(MainActivity.class, next(again).getClass());
        assertEquals("Eve", MyApplication.getInstance().getUser_2().name);
    }
}
