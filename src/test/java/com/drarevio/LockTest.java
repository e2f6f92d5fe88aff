/*
 * Robolectric tests of the lock flow: MainActivity opening LockActivity, setting and confirming a
 * first passcode, unlocking, locking again after the app returns from the background, and changing
 * the passcode with its result. The helpers type into the passcode field and press OK, then read
 * the message line or the snackbar text. lockOpenedBy also asserts that the next started activity
 * is LockActivity. Each test sets the has-passcode flag or AppData.isAccess itself, because
 * MainActivity and AppLocker decide by them.
 */
package com.drarevio;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevio.Activitys.LoginActivity;
import com.drarevio.Activitys.MainActivity;
import com.drarevio.Utility.AppData;
import com.norrotia.locker.main.SaveData_lib;
import com.norrotia.locker.utils.Encryptor;
import com.norrotia.locker.view.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drarevio.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock and changing its passcode. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private static LockActivity lock(Intent intent) {
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private static String message(Activity lock) {
        return ((TextView) lock.findViewById(R.id.lock_message_TV)).getText().toString();
    }

    private static void enter(Activity lock, String passcode) {
        ((EditText) lock.findViewById(R.id.lock_passcode_ET)).setText(passcode);
        lock.findViewById(R.id.lock_ok_BTN).performClick();
        // Idles so the snackbar posted by the click is shown before it is read.
        idle();
    }

    private static String snack(Activity lock) {
        // Reads the text view that the design library's Snackbar puts on screen.
        return ((TextView) lock.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static Intent lockOpenedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails here if nothing was started or if another screen was started.
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void appLock() {
        // With isAccess false and no passcode saved, MainActivity is expected to open LockActivity
        // with type 0, which then asks for a new passcode.
        AppData.isAccess = false;
        SaveData_lib.setIsHavePasscode(app(), false);
        signedInUser();
        Intent first = lockOpenedBy(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(0, first.getIntExtra("type", -1));

        // The same intent builds two lock screens: this one sets the passcode, and the later one
        // must ask for it.
        LockActivity set = lock(first);
        assertEquals("Enter new passcode", message(set));
        enter(set, "");
        assertEquals("Please enter passcode", snack(set));
        enter(set, "1234");
        assertEquals("Confirm passcode", message(set));
        // 4321 does not match 1234, so the prompt returns to "Enter new passcode".
        enter(set, "4321");
        assertEquals("Passcodes do not match", snack(set));
        assertEquals("Enter new passcode", message(set));
        // Two matching entries save the passcode and close the screen.
        enter(set, "1234");
        enter(set, "1234");
        assertTrue(set.isFinishing());
        assertTrue(SaveData_lib.getIsHavePasscode(app()));

        LockActivity unlock = lock(first);
        assertEquals("Enter passcode", message(unlock));
        enter(unlock, "9999");
        assertEquals("Wrong passcode", snack(unlock));
        // A wrong passcode keeps the screen open.
        assertFalse(unlock.isFinishing());
        enter(unlock, "1234");
        assertTrue(unlock.isFinishing());

        // Every byte of a passcode counts, also where one character takes two.
        assertFalse(Encryptor.getSHA1("\u00e91").equals(Encryptor.getSHA1("\u00e92")));
    }

    @Test
    public void appComingBackFromTheBackgroundIsLocked() {
        // With a passcode saved, AppLocker acts on the next return from the background.
        SaveData_lib.setIsHavePasscode(app(), true);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // The first start does not come from the background, so nothing is opened.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // Pausing and stopping the only screen takes the started count to zero, so the following
        // start opens the lock in unlock mode.
        screen.pause().stop();
        screen.start();
        assertEquals(0, lockOpenedBy(screen.get()).getIntExtra("type", -1));
    }

    @Test
    public void changePasscode() {
        // isAccess true keeps MainActivity from opening a lock of its own, so the next started
        // activity is the one from the change-pin control.
        AppData.isAccess = true;
        signedInUser();
        // Two entries of 1234 set the first passcode.
        LockActivity set = lock(new Intent().putExtra("type", 0));
        enter(set, "1234");
        enter(set, "1234");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_change_pin).performClick();
        Intent change = lockOpenedBy(main);
        LockActivity lock = lock(change);
        // This prompt comes from the "message" extra supplied by MainActivity.
        assertEquals("Enter old passcode", message(lock));
        enter(lock, "5678");
        assertEquals("Wrong passcode", snack(lock));
        enter(lock, "1234");
        assertEquals("Enter new passcode", message(lock));
        enter(lock, "5678");
        enter(lock, "5678");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("success", shadowOf(lock).getResultIntent().getStringExtra("key"));

        // After the change, the old 1234 is rejected and the new 5678 unlocks.
        LockActivity unlock = lock(new Intent().putExtra("type", 0));
        enter(unlock, "1234");
        assertEquals("Wrong passcode", snack(unlock));
        enter(unlock, "5678");
        assertTrue(unlock.isFinishing());
    }
}
