/*
 * Runs a step machine over one text field and an OK button. The step decides whether the input is
 * checked against the saved hash (STEP_ENTER), kept as a new passcode (STEP_NEW) or compared with
 * that new passcode (STEP_CONFIRM). onCreate picks the first step from the intent type and from
 * whether a passcode is saved. onClick clears the field, then acts on the current step and either
 * moves to another step or finishes. Passcodes are stored as Encryptor.getSHA1 strings, and saving
 * one also sets the has-passcode flag that AppLocker checks.
 */
package com.norrotia.locker.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrotia.locker.R;
import com.norrotia.locker.main.SaveData_lib;
import com.norrotia.locker.utils.Constance;
import com.norrotia.locker.utils.Encryptor;

/**
 * Passcode screen. Type 0 sets a passcode when none is saved, else asks for it; type 2 changes it
 * (old, new, confirm) and returns RESULT_OK with "key" = "success".
 */
public class LockActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int TYPE_UNLOCK = 0;
    public static final int TYPE_CHANGE = 2;

    private static final int STEP_ENTER = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int type;
    private int step;
    /**
     * Holds the first entry only between STEP_NEW and STEP_CONFIRM.
     */
    private String newPasscode;
    private TextView lock_message_TV;
    private EditText lock_passcode_ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constance.setStatusBarColor(this);
        }
        setContentView(R.layout.activity_pattern_lock);
        lock_message_TV = (TextView) findViewById(R.id.lock_message_TV);
        lock_passcode_ET = (EditText) findViewById(R.id.lock_passcode_ET);
        Button lock_ok_BTN = (Button) findViewById(R.id.lock_ok_BTN);
        lock_ok_BTN.setOnClickListener(this);
        // A missing extra is read as TYPE_UNLOCK.
        type = getIntent().getIntExtra("type", TYPE_UNLOCK);
        // Change mode always starts by checking the old passcode. Its prompt comes from the
        // caller's "message" extra, not from a string resource.
        if (type == TYPE_CHANGE) {
            step = STEP_ENTER;
            lock_message_TV.setText(getIntent().getStringExtra("message"));
        } else if (SaveData_lib.getIsHavePasscode(this)) {
            showStep(STEP_ENTER, R.string.enter_passcode);
        } else {
            showStep(STEP_NEW, R.string.enter_new_passcode);
        }
    }

    /**
     * The parameter shadows the field, so this.step is the field.
     */
    private void showStep(int step, int message) {
        this.step = step;
        lock_message_TV.setText(message);
    }

    @Override
    public void onClick(View view) {
        String passcode = lock_passcode_ET.getText().toString();
        // The field is cleared before any check, so a rejected entry never stays on screen. An
        // empty entry only shows a snackbar and keeps the step.
        lock_passcode_ET.setText("");
        if (TextUtils.isEmpty(passcode)) {
            Encryptor.snackPeak(this, getString(R.string.empty_passcode));
        } else if (step == STEP_ENTER) {
            // The input's hash is compared with the stored hash, not with any plain text.
            if (!Encryptor.getSHA1(passcode).equals(SaveData_lib.getPASSWORD(this))) {
                Encryptor.snackPeak(this, getString(R.string.wrong_passcode));
            } else if (type == TYPE_CHANGE) {
                showStep(STEP_NEW, R.string.enter_new_passcode);
            } else {
                // In unlock mode a correct passcode simply finishes, revealing the screen
                // underneath.
                finish();
            }
        } else if (step == STEP_NEW) {
            // The first entry is accepted as is; it is checked only against the confirmation that
            // follows.
            newPasscode = passcode;
            showStep(STEP_CONFIRM, R.string.confirm_passcode);
        } else if (!passcode.equals(newPasscode)) {
            Encryptor.snackPeak(this, getString(R.string.passcode_not_match));
            showStep(STEP_NEW, R.string.enter_new_passcode);
        } else {
            // The hash is saved before the flag, so the flag never claims a passcode whose hash is
            // missing.
            SaveData_lib.setPassword(this, Encryptor.getSHA1(passcode));
            SaveData_lib.setIsHavePasscode(this, true);
            if (type == TYPE_CHANGE) {
                // Only change mode reports a result; the set and unlock flows just finish.
                setResult(RESULT_OK, new Intent().putExtra("key", "success"));
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Without the passcode the app stays closed; changing it may be given up.
        if (type == TYPE_UNLOCK) {
            // finishAffinity closes the screens below as well, not just the lock screen.
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
