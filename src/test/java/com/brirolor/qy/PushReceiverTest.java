/*
 * Sends JPush broadcasts to the app under Robolectric and checks what it does with them. Messages
 * become script run in the page, notifications raise an unread count and a launcher badge, and an
 * opened notification starts the main activity. Each broadcast goes through push, which adds the
 * category com.brirolor.qy and calls idle before the test asserts.
 */
package com.brirolor.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushReceiverTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String action, String extra, String json) {
        app.sendBroadcast(new Intent(action).addCategory("com.brirolor.qy").putExtra(extra, json));
        idle();
    }

    @Test
    public void messageInFrontOpensTheAlarmView() {
        start();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"aid\":\"12\",\"device_id\":\"0\"}");
        // An alarm message has a nonzero aid and device_id 0. Here aid 12 becomes
        // alarmStatus.set('12',0), and then the page goes to the alarm view.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("alarmStatus.set('12',0);viewApi.go('#occ_zjbj_cc');"));
    }

    @Test
    public void deviceMessageSendsItsJsonAndNothingGoesOnInTheBackground() {
        start();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"aid\":\"0\",\"device_id\":\"9\"}");
        // A message with aid 0 and device_id 9 is a device message. It has an empty alarm id and
        // mode 1, and the whole JSON is passed as the third argument.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript()
                .endsWith("alarmStatus.set('',1,{\"aid\":\"0\",\"device_id\":\"9\"});viewApi.go('#occ_zjbj_cc');"));

        // After pause the activity is in the background, so an unchanged count of recorded scripts
        // shows the receiver ran no script in the page.
        controller.pause();
        int before = scripts().size();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"aid\":\"13\",\"device_id\":\"0\"}");
        assertEquals(before, scripts().size());
    }

    @Test
    public void notificationCountsAndOpensTheApp() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{}");
        // Two notifications give an unread count of 2 on the application singleton. The last
        // broadcast sent is then the launcher badge update, which carries that count and the main
        // activity's class name.
        assertEquals(2, DrsIntelligentElectricityApp.getInstance().unreadCount);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals(MainDrsUIActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        String alarm = "{\"aid\":\"5\",\"device_id\":\"0\"}";
        // An opened notification starts the main activity from outside an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The notification's JSON is handed on unchanged under
        // EXTRA_EXTRA.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, alarm);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDrsUIActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(alarm, opened.getStringExtra(JPushInterface.EXTRA_EXTRA));
    }
}
