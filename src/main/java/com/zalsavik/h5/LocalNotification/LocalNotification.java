/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast comes
 * back to this same receiver. The Register methods store the id, ticker, title and message as
 * intent extras and set a one-shot or a repeating alarm. onReceive reads those extras back and
 * posts the notification. Sound and vibration flags live in static fields that are read at display
 * time.
 */
package com.zalsavik.h5.LocalNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neowiz.games.gostop2018.R;

import java.util.Calendar;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotification extends BroadcastReceiver {

    private static final String TAG = "H5 LocalNotification";
    private static final String PACKAGE = "H5.LocalNotification.LocalNotification";

    private static final String LOCAL_NOTI_ID = "local_noti_id";
    private static final String LOCAL_NOTI_TICKER = "local_noti_ticker";
    private static final String LOCAL_NOTI_TITLE = "local_noti_title";
    private static final String LOCAL_NOTI_MESSAGE = "local_noti_message";

    /**
     * Statics last only as long as the process. If it has been restarted by the time the alarm
     * fires, onReceive sees the defaults again, with both sound and vibration on.
     */
    private static int m_nSound = Notification.DEFAULT_SOUND;
    private static int m_nVibration = Notification.DEFAULT_VIBRATE;

    public static void SetSound(boolean bRet)
    {
        if(bRet)
            m_nSound = Notification.DEFAULT_SOUND;
        else
            m_nSound = 0;
    }

    public static void SetVibration(boolean bRet)
    {
        if(bRet)
            m_nVibration = Notification.DEFAULT_VIBRATE;
        else
            m_nVibration = 0;
    }

    public static void UnregisterNotification()
    {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        AlarmManager nAlarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, LocalNotification.class);

        // Extras take no part in PendingIntent matching, so this intent, with request code 0 and
        // the same target class, finds the alarm set by either Register method.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        nAlarmManager.cancel(pendingIntent);
    }

    public static void RegisterNotification(int notiID, int duration_date, int duration_hour, int duration_min, String ticker, String title, String message)
    {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        AlarmManager nAlarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotification.class);
        intent.putExtra(LOCAL_NOTI_ID, notiID);
        intent.putExtra(LOCAL_NOTI_TICKER, ticker);
        intent.putExtra(LOCAL_NOTI_TITLE, title);
        intent.putExtra(LOCAL_NOTI_MESSAGE, message);

        // Every registration shares this one PendingIntent, so a new set() replaces any earlier
        // alarm and only one is pending at a time; FLAG_UPDATE_CURRENT gives it this call's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Each field is added in turn starting from now, so (1, 2, 30) fires one day, two hours
        // and thirty minutes later; negative values move the time back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, duration_date);
        cal.add(Calendar.HOUR, duration_hour);
        cal.add(Calendar.MINUTE, duration_min);

        nAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    public static void RegisterNotificationRepeat(int notiID, int hour, int minute, int nDurationTime, String ticker, String title, String message)
    {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        AlarmManager nAlarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotification.class);
        intent.putExtra(LOCAL_NOTI_ID, notiID);
        intent.putExtra(LOCAL_NOTI_TICKER, ticker);
        intent.putExtra(LOCAL_NOTI_TITLE, title);
        intent.putExtra(LOCAL_NOTI_MESSAGE, message);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        // Today's date and the current seconds are kept and only the hour and minute are replaced,
        // so a time already past today is handed to the alarm as a start in the past.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        // nDurationTime is the repeat interval in milliseconds, e.g. 86400000 for daily. Inexact
        // repeating lets the system shift each delivery.
        nAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), nDurationTime, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id falls back to 1. The id both keys the notification and is shown as its
        // number.
        int nNotiId = intent.getIntExtra(LOCAL_NOTI_ID, 1);
        String strTicker = intent.getStringExtra(LOCAL_NOTI_TICKER);
        String strTitle = intent.getStringExtra(LOCAL_NOTI_TITLE);
        String strMessage = intent.getStringExtra(LOCAL_NOTI_MESSAGE);
        Log.d(TAG, "onReceive intent: notiID: " + nNotiId);
        Log.d(TAG, "onReceive intent: ticker: " + strTicker);
        Log.d(TAG, "onReceive intent: title: " + strTitle);
        Log.d(TAG, "onReceive intent: message: " + strMessage);

        // Tapping the notification opens AppActivity, and setAutoCancel removes the notification
        // afterwards.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon)
                .setWhen(System.currentTimeMillis())
                .setNumber(nNotiId)
                .setTicker(strTicker)
                .setContentTitle(strTitle)
                .setContentText(strMessage)
                .setDefaults(m_nSound | m_nVibration)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        nManager.notify(nNotiId, builder.build());
    }
}
