/*
 * Makes no assertions. It walks the launch chain a phone would: the splash, then the activity the
 * splash's intent names, then the service that activity starts. Every log line is echoed to
 * standard output.
 */
package com.norvavo.pix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a phone would, in Robolectric, and prints its log:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Set before anything is built, so even the first onCreate's lines are printed.
        ShadowLog.stream = System.out;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        Intent service = shadowOf(game).getNextStartedService();
        // create() runs only the service's onCreate, with the intent the activity sent.
        Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service)
                .create();
    }
}
