/*
 * When it is not the task's root it just closes, returning to the running task. Otherwise it opens
 * the loading screen and closes, so it stays off the back stack.
 */
package com.dalnevia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
        } else {
            Intent activityIntent = new Intent(this, LoadingActivity.class);
            startActivity(activityIntent);
            finish();
        }
    }

}
