/*
 * Shows the launch screen with the app's version, asks Firebase for the instance ID, and after one
 * second opens the main screen if a saved email exists or the login screen if not. An extra under
 * Constance.requestType, such as the "feedback" value that notification taps set, is read in
 * onCreate and passed on to the main screen. Both target screens are started for a result under
 * one request code. When that result comes back the splash finishes, so until then it stays
 * beneath the screen it started.
 */
package com.drarevio.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Utility.Constance;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code used for both target screens; onActivityResult matches it to finish the splash.
     */
    private final int NEXT_ACTIVITY = 101;
    private Context mContext;
    private TextView versionTV;
    /**
     * Stays null unless the launch intent carries extras; then it holds the requestType string,
     * which may itself be null.
     */
    private String feedback=null;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         mActivity=SplashActivity.this;
         // The status bar colour is only applied on API 23 and later.
         if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
             Constance.setStatusBarColor(mActivity);
         }
        setContentView(R.layout.activity_splash);
        mContext = this;
        versionTV = (TextView) findViewById(R.id.versionTV);
        // If the package info is missing, the version label keeps its layout text and the error is
        // only printed.
        try {
            String versionName = mContext.getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
            versionTV.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The token request runs asynchronously and does not hold back the navigation below.
        getDeviceToken();
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            feedback=bundle.getString(Constance.requestType);

        }
        // Navigation runs one second after onCreate, on the looper of the thread that created the
        // Handler.
        new Handler().postDelayed(new Runnable()         {
            @Override
            public void run() {
                changeActivity(NEXT_ACTIVITY);
            }
        }, 1000);
    }

    public void changeActivity(int mRequestCode)
    {
        // An empty saved email means no signed-in user, so the login screen opens; any other value
        // leads to the main screen with the feedback extra.
        if (!SaveData.getEmail(mContext).equalsIgnoreCase("")) {
            Intent mIntent = new Intent(mContext, MainActivity.class);
            mIntent.putExtra(Constance.requestType,feedback);
            startActivityForResult(mIntent, mRequestCode);
        } else {
            startActivityForResult(new Intent(mContext, LoginActivity.class), mRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored.
        switch (requestCode) {
            case NEXT_ACTIVITY:
                finish();
                break;
        }
    }

    public void getDeviceToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task is ignored without logging.
                if (task.isSuccessful())
                {
                    // The token itself is not logged
                    Log.e("Token", "received");
                }
            }
        });
    }



}
