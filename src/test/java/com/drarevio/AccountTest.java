/*
 * Robolectric tests that drive the registration, login and main screens by typing into fields and
 * clicking. They then check the dialog text, the next activity started, the database record and
 * the values SaveData holds. Each test gets a fresh random email, so an account made in one test
 * never collides with another's. Looper idling from AppTestSupport runs callbacks posted to the
 * main thread before the assertions read their results.
 */
package com.drarevio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.drarevio.Activitys.LoginActivity;
import com.drarevio.Activitys.MainActivity;
import com.drarevio.Activitys.RegistrationActivity;
import com.drarevio.Pref.SaveData;
import com.drarevio.Utility.AppData;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;

import static com.drarevio.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit creates a new instance for each test method, so every test has its own random address.
     */
    private final String email = UUID.randomUUID() + "@example.com";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles first so that an activity started from an async completion callback has been recorded.
     * getNextStartedActivity removes the intent it returns, so a later call sees only newer
     * starts; null means nothing was started.
     */
    private static String openedBy(Activity activity) {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void register() {
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(screen, R.id.name_registration_ET, "Ann");
        type(screen, R.id.email_registration_ET, email);
        // Name and email are filled but no password, and the expected dialog is passwordError.
        screen.findViewById(R.id.sign_up_BTN).performClick();
        assertEquals(screen.getString(R.string.passwordError), dialogMessage());

        type(screen, R.id.password_registration_ET, "secret1");
        // Different password and confirmation give passwordNotMatch, and no screen may open.
        type(screen, R.id.conform_password_registration_ET, "secret2");
        screen.findViewById(R.id.sign_up_BTN).performClick();
        assertEquals(screen.getString(R.string.passwordNotMatch), dialogMessage());
        assertNull(openedBy(screen));

        type(screen, R.id.conform_password_registration_ET, "secret1");
        screen.findViewById(R.id.sign_up_BTN).performClick();
        // Matching passwords create the account and open MainActivity.
        assertEquals(MainActivity.class.getName(), openedBy(screen));
        String uid = SaveData.getUserUid(screen);
        // The stored record comes back as a Map under Users/<uid>, with email, name and uid as
        // keys.
        Map<String, Object> user = (Map<String, Object>) read("Users/" + uid);
        assertEquals(email, user.get("email"));
        assertEquals("Ann", user.get("name"));
        assertEquals(uid, user.get("uid"));
        assertEquals(email, SaveData.getEmail(screen));

        // The same email can't make a second account.
        RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(again, R.id.name_registration_ET, "Bob");
        type(again, R.id.email_registration_ET, email);
        type(again, R.id.password_registration_ET, "other1");
        type(again, R.id.conform_password_registration_ET, "other1");
        again.findViewById(R.id.sign_up_BTN).performClick();
        assertNull(openedBy(again));
        // Auth's own error text is shown for a duplicate email.
        assertEquals("The email address is already in use by another account.", dialogMessage());

        // The sign-in link on registration leads to LoginActivity.
        again.findViewById(R.id.sign_in_TV).performClick();
        assertEquals(LoginActivity.class.getName(), openedBy(again));
    }

    @Test
    public void logIn() {
        // The next line reads the current user without idling, so the test relies on account
        // creation having taken effect by then.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // All fields empty give emailError, the first check.
        screen.findViewById(R.id.sign_in_BTN).performClick();
        assertEquals(screen.getString(R.string.emailError), dialogMessage());
        type(screen, R.id.email_login_ET, "not-an-email");
        screen.findViewById(R.id.sign_in_BTN).performClick();
        assertEquals(screen.getString(R.string.emailInvalid), dialogMessage());
        type(screen, R.id.email_login_ET, email);
        screen.findViewById(R.id.sign_in_BTN).performClick();
        assertEquals(screen.getString(R.string.passwordError), dialogMessage());

        type(screen, R.id.password_login_ET, "wrong");
        screen.findViewById(R.id.sign_in_BTN).performClick();
        assertNull(openedBy(screen));
        assertEquals("The password is invalid.", dialogMessage());
        // A failed sign-in saves nothing, so the stored email stays empty.
        assertEquals("", SaveData.getEmail(screen));

        type(screen, R.id.password_login_ET, "secret1");
        screen.findViewById(R.id.sign_in_BTN).performClick();
        assertEquals(MainActivity.class.getName(), openedBy(screen));
        // Login finishes itself after a successful sign-in.
        assertTrue(screen.isFinishing());
        assertEquals(email, SaveData.getEmail(screen));
        assertEquals(uid, SaveData.getUserUid(screen));

        // A second screen is built because the first is already finishing.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.findViewById(R.id.sign_up_TV).performClick();
        assertEquals(RegistrationActivity.class.getName(), openedBy(other));
    }

    @Test
    public void logOut() {
        // With isAccess true, MainActivity opens no lock screen first; LockTest's appLock shows
        // that it does when the flag is false.
        AppData.isAccess = true;
        // A saved user gives MainActivity a uid, and the anonymous sign-in gives logout a current
        // user to clear.
        signedInUser();
        FirebaseAuth.getInstance().signInAnonymously();
        SaveData.setInAppPurchas(app(), true);
        // The passcode flag is set so its reset by logout can be checked below.
        SaveData.setIsHavePasscode(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.logout_IV).performClick();
        assertEquals(main.getString(R.string.logoutMessage), dialogMessage());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), openedBy(main));
        assertEquals("", SaveData.getEmail(main));
        assertEquals("", SaveData.getUserUid(main));
        assertFalse(SaveData.getIsHavePasscode(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
    }
}
