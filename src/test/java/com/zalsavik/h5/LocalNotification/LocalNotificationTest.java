/*
 * Checks LocalNotification's scheduling through AlarmManager. A one-off registration replaces any
 * earlier one and sets an RTC_WAKEUP alarm days, hours and minutes ahead. Firing it posts a
 * notification with the texts, the app icon, the vibration default and a tap intent to
 * AppActivity. A repeating registration starts today at the given time and interval, and
 * unregistering cancels it.
 */
package com.zalsavik.h5.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.neowiz.games.gostop2018.R;
import com.zalsavik.h5.BridgeTest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class LocalNotificationTest extends BridgeTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void registeredNotificationFiresWithItsTexts() throws Exception {
        LocalNotification.SetSound(false);
        LocalNotification.SetVibration(true);
        long before = System.currentTimeMillis();
        // Registering again replaces this alarm, so only one stays scheduled.
        LocalNotification.RegisterNotification(3, 9, 0, 0, "old", "old", "old");
        LocalNotification.RegisterNotification(7, 1, 2, 30, "Ticker", "Title", "Message");

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 1 day, 2 hours and 30 minutes ahead is (24+2)*60+30 = 1590 minutes, or 95,400,000 ms; 7
        // is the id the notification is posted under.
        long offset = ((24 + 2) * 60 + 30) * 60_000L;
        assertTrue(alarm.getTriggerAtMs() >= before + offset && alarm.getTriggerAtMs() <= System.currentTimeMillis() + offset);

        alarm.operation.send();
        // The alarm's PendingIntent is delivered through the main looper, which must be idled
        // before the notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Ticker", n.tickerText.toString());
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.icon, n.getSmallIcon().getResId());
        // With sound off and vibration on, defaults holds only DEFAULT_VIBRATE.
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // Turns sound back on for later tests.
        LocalNotification.SetSound(true);
    }

    @Test
    public void repeatingNotificationStartsTodayAndUnregisterCancelsIt() {
        LocalNotification.RegisterNotificationRepeat(8, 20, 15, 86_400_000, "t", "T", "M");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(86_400_000, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger is today at 20:15 rather than a day ahead, and the 86,400,000 ms
        // interval is one day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));

        LocalNotification.UnregisterNotification();
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
