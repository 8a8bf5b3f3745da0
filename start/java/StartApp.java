import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.database.FirebaseDatabase;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: builds AppActivity under Robolectric and plays a script of bridge calls as the game's
 * JS makes them with jsb.reflection.callStaticMethod. A script line is
 * {@code <class/with/slashes> <method> <JNI signature> [JSON array of arguments]}; a line starting
 * with '#' is a comment, one starting with '!' a host event (see {@link #host}). Each return value,
 * each script that reaches JS, each stand-in's record and each started activity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ActivityController<AppActivity> controller;
    private int logsSeen;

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
            args[i] = json.isNull(i) ? null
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

    /**
     * Host events: "network on|off" (a connectivity change), "alarm" (the next alarm fires),
     * "pause" and "resume" (the app goes to the background and comes back).
     * "signin CODE ACCOUNT|cancel" (a sign-in popup answers), "services" (started services run),
     * "disconnect" (the Realtime Database's connection ends).
     */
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
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "link": {
                // "link URI": AppActivity is started anew from a link (an intent that views it).
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]))).setup();
                break;
            }
            case "invite": {
                // "invite RESULTCODE [ID...]": the invite activity answers with a result code and the
                // ids of the invitations sent.
                Intent data = new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, Arrays.copyOfRange(words, 2, words.length));
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Integer.parseInt(words[1]), data);
                break;
            }
            case "signin": {
                // "signin CODE ACCOUNT|cancel": the sign-in popup started for CODE answers with the
                // chosen account (an email address), or is cancelled.
                int code = Integer.parseInt(words[1]);
                ShadowActivity.IntentForResult popup;
                do {
                    popup = shadowOf(activity).getNextStartedActivityForResult();
                } while (popup != null && popup.requestCode != code);
                if (popup == null) {
                    System.out.println("   no popup for " + code);
                } else if (words[2].equals("cancel")) {
                    shadowOf(activity).callOnActivityResult(code, Activity.RESULT_CANCELED, null);
                } else {
                    shadowOf(activity).callOnActivityResult(code, Activity.RESULT_OK, new Intent(popup.intent).putExtra(GoogleSignInApi.EXTRA_ACCOUNT, words[2]));
                }
                break;
            }
            case "services": {
                // The services the app started run now (Robolectric only records them).
                Intent service;
                while ((service = shadowOf(activity).getNextStartedService()) != null) {
                    System.out.println("   service: " + service);
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                break;
            }
            case "disconnect":
                // The Realtime Database's connection ends.
                FirebaseDatabase.getInstance().goOffline();
                break;
            default:
                throw new IllegalArgumentException("unknown host event: " + words[0]);
        }
    }

    /** Lets the main looper run, then prints what reached JS, the stand-ins and the host. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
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
