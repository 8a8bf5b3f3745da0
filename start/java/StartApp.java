import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import adiscope.server.AdiscopeServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: builds AppActivity under Robolectric and plays a script of bridge calls as the game's
 * JS makes them with jsb.reflection.callStaticMethod. A script line is
 * {@code <class/with/slashes> <method> <JNI signature> [JSON array of arguments]}; a line starting
 * with '#' is a comment, one starting with '!' a host event (see {@link #host}). An Activity
 * parameter gets the running AppActivity. Each return value,
 * each script that reaches JS, each stand-in's record and each started activity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ActivityController<AppActivity> controller;
    private int logsSeen;
    private AdiscopeServer adiscopeServer;

    @Test
    public void play() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        String script = System.getProperty("script", "start/example.script");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("!")) {
                host(line.substring(1).trim().split("\\s+"));
            } else {
                call(line);
            }
            settle();
        }
        controller.pause().stop().destroy();
        if (adiscopeServer != null) {
            adiscopeServer.stop();
        }
    }

    /** A call as jsb.reflection.callStaticMethod makes it. */
    private void call(String line) throws Exception {
        String[] parts = line.split("\\s+", 4);
        Class<?> type = Class.forName(parts[0].replace('/', '.'));
        List<Class<?>> params = new ArrayList<>();
        String sig = parts[2].substring(1, parts[2].indexOf(')'));
        for (int i = 0; i < sig.length(); i++) {
            char c = sig.charAt(i);
            if (c == 'L') {
                int end = sig.indexOf(';', i);
                params.add(Class.forName(sig.substring(i + 1, end).replace('/', '.')));
                i = end;
            } else {
                params.add(c == 'I' ? int.class : c == 'F' ? float.class : c == 'Z' ? boolean.class : c == 'D' ? double.class : long.class);
            }
        }
        JSONArray json = new JSONArray(parts.length > 3 ? parts[3] : "[]");
        Object[] args = new Object[params.size()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = params.get(i);
            args[i] = p == android.app.Activity.class ? controller.get() : json.isNull(i) ? null
                    : p == int.class ? json.getInt(i) : p == float.class ? (float) json.getDouble(i)
                    : p == boolean.class ? json.getBoolean(i) : p == double.class ? json.getDouble(i)
                    : p == long.class ? json.getLong(i) : json.getString(i);
        }
        Method method = type.getMethod(parts[1], params.toArray(new Class<?>[0]));
        Object result = method.invoke(null, args);
        if (method.getReturnType() != void.class) {
            System.out.println("=> " + result);
        }
    }

    /** Host events: "network on|off" (a connectivity change), "alarm" (the next alarm fires),
     *  "adiscope-server <data file>|off" (the Adiscope server stand-in), "tap <id name>" (a tap on
     *  that view of the open dialog). */
    private void host(String[] words) throws Exception {
        AppActivity activity = controller.get();
        switch (words[0]) {
            case "network": {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean on = words[1].equals("on");
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "alarm": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    System.out.println("   no alarm set");
                    break;
                }
                System.out.println("   alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() + " ms" : ""));
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    System.out.println("   notification: " + n.tickerText + " / " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            }
            case "adiscope-server": {
                // The Adiscope server stand-in: started on a free loopback port with a data file
                // (the setting adiscope_server_url, read when the SDK initializes, points at it), or
                // stopped ("off").
                if (adiscopeServer != null) {
                    adiscopeServer.stop();
                    adiscopeServer = null;
                }
                if (!words[1].equals("off")) {
                    adiscopeServer = AdiscopeServer.startFile(words[1]);
                    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                            .applicationInfo.metaData.putString("adiscope_server_url", adiscopeServer.getUrl());
                    System.out.println("   adiscope server at " + adiscopeServer.getUrl());
                }
                break;
            }
            case "tap": {
                // A tap on a view of the open dialog (the cross-promotion popups), found by its id name.
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog == null || !dialog.isShowing() ? null
                        : dialog.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("   no " + words[1] + " on screen");
                    break;
                }
                view.performClick();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown host event: " + words[0]);
        }
    }

    /** Lets the main looper run, then prints what reached JS, the stand-ins and the host. */
    private void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Server answers come back on the main looper later: wait until the log has been quiet a while.
        for (int quiet = 0, seen = -1, i = 0; adiscopeServer != null && quiet < 4 && i < 120; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            int now = ShadowLog.getLogs().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals(Cocos2dxJavascriptJavaBridge.TAG)) {
                System.out.println("   JS: " + item.msg);
            } else if (item.tag.equals("StandIn")) {
                System.out.println("   stand-in: " + item.msg);
            }
        }
        Intent started;
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            System.out.println("   started: " + started);
        }
    }
}
