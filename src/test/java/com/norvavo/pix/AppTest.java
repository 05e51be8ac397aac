/*
 * Robolectric tests of the launch path. The splash must start AppActivity and finish. AppActivity
 * must start NotificationService and pass its pause, resume and callbacks to the game, which the
 * second test reads back from log lines under the tag game.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void splashHandsOverToAppActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main-looper tasks due within three seconds of fake time, such as the splash's
        // delayed handover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appActivityStartsNotificationsAndTellsTheGame() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        Intent service = shadowOf(app.get()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // Drops the lines logged during setup, so the list below holds only what pause, resume and
        // the callback produce.
        ShadowLog.clear();
        app.pause().resume();
        naInvoke.doCallback("{\"event\":1}");
        List<String> game = ShadowLog.getLogsForTag("game").stream().map(log -> log.msg)
                .collect(Collectors.toList());
        assertEquals(List.of("setPauseMode 1", "setPauseMode 0", "doCallback {\"event\":1}"), game);
    }
}
