/*
 * Runs the game's screen. On creation it hands the notification icon to NotificationService and
 * starts that service. On every pause and resume it tells the native game through
 * naInvoke.setPauseMode: 1 while paused, and 0 once back in front.
 */
package com.norvavo.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.NotificationService;

/**
 * The game's activity, opened by SplashActivity. The game's view is its native engine's.
 */
public class AppActivity extends Activity {
    static {
        // naInvoke's natives live in the game's library
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AppActivity", "AppActivity created");
        // setInfo before the service starts, so its onCreate finds the channel id
        NotificationService.setInfo(this, R.drawable.ic_stat_notify);
        startService(new Intent(this, NotificationService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppTest expects this 1 and then the 0 from onResume, in that order.
        naInvoke.setPauseMode(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        naInvoke.setPauseMode(0);
    }
}
