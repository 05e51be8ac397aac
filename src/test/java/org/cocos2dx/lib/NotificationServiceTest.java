/*
 * Robolectric tests of NotificationService's static message queue. It is fed JSON strings, and a
 * timer in the service posts the due ones to the shadow notification manager. Each test starts the
 * service with the intent AppActivity sends, after AppActivity has handed over its icon. Teardown
 * empties the queue, unpauses and destroys the service, because the queue and the pause flag are
 * static and would otherwise leak into the next test.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvavo.pix.AppActivity;
import com.norvavo.pix.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private ServiceController<NotificationService> service;
    private ShadowNotificationManager manager;

    @Before
    public void startService() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(NotificationService.class, intent).create();
        manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void destroyService() {
        NotificationService.clearMessage();
        NotificationService.setPause(false);
        service.destroy();
    }

    /**
     * The body goes in unescaped, so it must not hold quotes or backslashes. A gapTime of 0 makes
     * the message due at once.
     */
    private static String message(int id, int gapTime, String body) {
        return "{\"id\":" + id + ",\"gapTime\":" + gapTime + ",\"cancelPre\":true,\"title\":\"T\","
                + "\"subject\":\"Pix\",\"body\":\"" + body + "\"}";
    }

    /** Polls, with a bound, until the timer has posted count notifications. */
    private List<Notification> awaitPosted(int count) throws InterruptedException {
        // Waits at most 50 times 100 ms, about five seconds. It returns what is posted even if
        // that is fewer, so the caller's size check reports the shortfall.
        for (int i = 0; i < 50 && manager.getAllNotifications().size() < count; i++) {
            Thread.sleep(100);
        }
        return manager.getAllNotifications();
    }

    @Test
    public void dueMessageIsPostedAndLaterOneWaits() throws Exception {
        NotificationService.addMessage(message(1, 0, "now"));
        NotificationService.addMessage(message(2, 3600, "later"));
        List<Notification> posted = awaitPosted(1);
        assertEquals(1, posted.size());
        // The queue is keyed by the id as text, and the 3600 message is still held because it is
        // not yet due.
        assertTrue(NotificationService._msgMap.containsKey("2"));
        Notification n = posted.get(0);
        assertEquals("now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pix", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("com.norvavo.pix", n.getChannelId());
        assertEquals(R.drawable.ic_stat_notify, n.getSmallIcon().getResId());
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void queueReplacesRemovesAndClears() throws Exception {
        // Pausing holds the timer, so every change below is made before any message can post.
        NotificationService.setPause(true);
        NotificationService.addMessage(message(1, 0, "first"));
        NotificationService.addMessage(message(1, 0, "replaced"));
        NotificationService.addMessage(message(2, 0, "removed"));
        NotificationService.removeMessage(2);
        // This JSON is cut off and is expected to add nothing and throw nothing.
        NotificationService.addMessage("{\"id\":3,");
        NotificationService.setPause(false);
        List<Notification> posted = awaitPosted(1);
        // There is only one post: id 1's second add replaced the first, id 2 was removed and id 3
        // never parsed.
        assertEquals(1, posted.size());
        assertEquals("replaced", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationService.setPause(true);
        NotificationService.addMessage(message(4, 0, "cleared"));
        NotificationService.clearMessage();
        NotificationService.addMessage(message(5, 0, "held"));
        // While paused, 1.5 s passes with no new post; id 4 was dropped by clearMessage and id 5
        // waits.
        Thread.sleep(1500);
        assertEquals(1, manager.getAllNotifications().size());
        NotificationService.setPause(false);
        // The count is two because the earlier post stays in the manager's list alongside the
        // released id 5.
        assertEquals(2, awaitPosted(2).size());
    }
}
