package com.norrotia.locker.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrotia.locker.R;

public class PatternLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
    }
}
