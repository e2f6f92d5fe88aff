/*
 * Checks the email and password fields, signs in with Firebase Auth, and on success saves the
 * email and uid before opening MainActivity and closing itself. onClick dispatches on the clicked
 * view's id: the sign-in button runs the checks and then loginFirebase, and the sign-up link
 * switches to RegistrationActivity. loginFirebase shows a progress dialog that the completion
 * callback dismisses on either outcome. A failure shows the exception's message in an error dialog
 * and leaves the saved user unchanged.
 */
package com.drarevio.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Utility.Constance;

/**
 * Signs in with email and password, saves the user and then opens the main screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView sign_up_TV;
    private Button sign_in_BTN;
    private Activity mActivity;
    private Context mContext;
    private EditText email_login_ET;
    private EditText password_login_ET;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and mActivity both refer to this activity; they are kept under two types for
        // the helpers that take each.
        mContext = LoginActivity.this;
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constance.setStatusBarColor(mActivity);
        }
        setContentView(R.layout.activity_login);
        firebaseAuth = FirebaseAuth.getInstance();
        email_login_ET = (EditText) findViewById(R.id.email_login_ET);
        password_login_ET = (EditText) findViewById(R.id.password_login_ET);
        sign_in_BTN = (Button) findViewById(R.id.sign_in_BTN);
        sign_up_TV = (TextView) findViewById(R.id.sign_up_TV);
        sign_in_BTN.setOnClickListener(this);
        sign_up_TV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sign_in_BTN:
                // Only the first failing check is reported.
                String email = email_login_ET.getText().toString();
                // Emptiness is checked before format, so an empty field gets emailError. For
                // example, "not-an-email" passes the empty check, fails isEmailValid and gets
                // emailInvalid.
                if (TextUtils.isEmpty(email))
                    showErrorDialog(mContext, getString(R.string.emailError));
                else if (!isEmailValid(email))
                    showErrorDialog(mContext, getString(R.string.emailInvalid));
                else if (TextUtils.isEmpty(password_login_ET.getText().toString()))
                    showErrorDialog(mContext, getString(R.string.passwordError));
                else
                    loginFirebase(email, password_login_ET.getText().toString());
                break;

            case R.id.sign_up_TV:
                // Finishing means back from registration does not come back to this screen.
                startActivity(new Intent(mContext, RegistrationActivity.class));
                finish();
                break;
        }
    }

    private void loginFirebase(String email, String password) {
        showProgressDialog(mContext);
        // Binding the listener to this activity means the Task API drops it when the activity
        // stops, so a late result does not touch a stopped screen.
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Dismissed before the branch so the progress dialog closes on success and
                        // on failure alike.
                        dismissProgrssDialog();
                        if (task.isSuccessful()) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // Must happen before MainActivity starts, because screens such as
                            // DeviceListActivity read the uid back from SaveData.
                            SaveData.userData(mContext, user.getEmail(), user.getUid());
                            startActivity(new Intent(mContext, MainActivity.class));
                            // Finishing keeps login out of the back stack after a successful
                            // sign-in.
                            finish();
                        } else {
                            // Shows the auth exception's own text, for example "The password is
                            // invalid." for a wrong password.
                            showErrorDialog(mContext, task.getException().getMessage());
                        }
                    }
                });
    }
}
