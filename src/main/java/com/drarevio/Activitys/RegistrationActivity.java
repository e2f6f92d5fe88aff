/*
 * Handles sign-up. The form is checked field by field, Firebase Auth creates the account, and
 * writeNewUser then stores a User record under Constance.firebaseUser, keyed by the new uid,
 * before moving on to MainActivity. The progress dialog shown before account creation is dismissed
 * on an account-creation failure, on a cancelled read and after a first-time write. An anonymous
 * sign-in starts as soon as the screen opens, separately from the form.
 */
package com.drarevio.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.drarevio.Model.User;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Utility.Constance;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    private TextView sign_in_TV;
    private Button sign_up_BTN;
    private Activity mActivity;
    private Context mContext;
    private EditText name_registration_ET;
    private EditText email_registration_ET;
    private EditText password_registration_ET;
    private EditText conform_password_registration_ET;
    private FirebaseAuth firebaseAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = RegistrationActivity.this;
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constance.setStatusBarColor(mActivity);
        }
        setContentView(R.layout.activity_registration);
        firebaseAuth = FirebaseAuth.getInstance();
        name_registration_ET = (EditText) findViewById(R.id.name_registration_ET);
        email_registration_ET = (EditText) findViewById(R.id.email_registration_ET);
        password_registration_ET = (EditText) findViewById(R.id.password_registration_ET);
        conform_password_registration_ET = (EditText) findViewById(R.id.conform_password_registration_ET);
        sign_up_BTN = (Button) findViewById(R.id.sign_up_BTN);
        sign_in_TV = (TextView) findViewById(R.id.sign_in_TV);
        sign_up_BTN.setOnClickListener(this);
        sign_in_TV.setOnClickListener(this);
        signInAnonymously();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sign_up_BTN:
                // Checks run in the order name, email, password, confirmation, then match, and
                // only the first failing check shows its error. TextUtils.isEmpty does not trim,
                // so a field holding only spaces passes.
                if (TextUtils.isEmpty(name_registration_ET.getText().toString()))
                    showErrorDialog(mContext, getString(R.string.nameError));
                else if (TextUtils.isEmpty(email_registration_ET.getText().toString()))
                    showErrorDialog(mContext, getString(R.string.emailError));
                else if (TextUtils.isEmpty(password_registration_ET.getText().toString()))
                    showErrorDialog(mContext, getString(R.string.passwordError));
                else if (TextUtils.isEmpty(conform_password_registration_ET.getText().toString()))
                    showErrorDialog(mContext, getString(R.string.conformPasswordError));
                else if (password_registration_ET.getText().toString().equals(conform_password_registration_ET.getText().toString()))
                    registrationFirebase(email_registration_ET.getText().toString(), password_registration_ET.getText().toString(), name_registration_ET.getText().toString());
                else
                    showErrorDialog(mContext, getString(R.string.passwordNotMatch));

                break;

            case R.id.sign_in_TV:
                showLogin();
                break;
        }

    }

    private void registrationFirebase(String email, String password, final String
            name) {
        // The dialog stays open across the asynchronous calls; the failure branch below or
        // writeNewUser closes it.
        showProgressDialog(mContext);


        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful create signs the new account in, so getCurrentUser
                            // returns that account here.
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            User userData = new User();
                            userData.setEmail(user.getEmail());
                            userData.setName(name);
                            userData.setUid(user.getUid());
                            writeNewUser(userData);
                        } else {
                            // Firebase's own failure message is shown as it is, and the dialog is
                            // closed so the form can be retried.
                            showErrorDialog(mContext, task.getException().getMessage());
                            dismissProgrssDialog();
                        }
                    }
                });
    }

    private void showLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the registration form.
        finish();
    }

    /**
     * Root database reference, assigned by writeNewUser before its listener runs and used there
     * for the write.
     */
    private DatabaseReference mDatabase;

    public void writeNewUser(final User user) {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Reads the uid's node once, and the write happens only if no record exists yet, so an
        // existing record is never overwritten. If the node already exists, nothing in the
        // listener runs: the dialog stays open and the screen does not change.
        FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(user.getUid()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            dismissProgrssDialog();
                            // setValue is not awaited. The local save and the move to MainActivity
                            // happen right away, whatever the write's outcome.
                            mDatabase.child(Constance.firebaseUser).child(user.getUid()).setValue(user);
                            // Stores the email and uid locally; logout calls the same method to
                            // overwrite them.
                            SaveData.userData(mContext, user.getEmail(), user.getUid());
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        dismissProgrssDialog();
                        Log.e("Error ->", error.getMessage());
                        showErrorDialog(mContext, error.getMessage());
                    }
                });
    }


    /**
     * Requests an anonymous Firebase session. The listener is bound to this activity, so it is
     * removed if the activity stops before the task completes.
     */
    public void signInAnonymously() {
        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        task.isSuccessful();
                    }
                });
    }

}
