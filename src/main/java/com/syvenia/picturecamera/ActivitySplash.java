/*
 * Splash screen that requests permissions on create and acts on the result code. Codes 4 and 5
 * show the camera or storage warning alert, and code 3 starts a countdown timer built with id 0.
 * Dialog id 0 with choice 0 then moves on to ActivityStylize.
 */
package com.syvenia.picturecamera;

import android.os.Bundle;

import app.ads.AdActivity;
import app.ads.PermissionUtils;

import app.util.CountdownTimer;

public class ActivitySplash extends AdActivity implements PermissionUtils.PermissionCallback {


    @Override
    public void onPermissionResult(int code) {
        switch (code) {

            case 4:
                showAlert(R.string.str_app_name, R.string.str_msg_war_camera, R.string.str_btn_name_end, 1);
                break;

            case 5:
                showAlert(R.string.str_app_name, R.string.str_msg_war_storage, R.string.str_btn_name_end, 1);
                break;

            case 3:
                // Timer id 0 is the same number as the dialog id handled in onDialogResult below.
                CountdownTimer timer = new CountdownTimer(this, 0);
                timer.start(3);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        requestPermissions(this);
    }

    @Override
    public void onDialogResult(int id,int choice){
        switch (id) {
            case 0:
                if (choice == 0)
                    startActivityOf(ActivityStylize.class);
                break;
        }

    }
}
