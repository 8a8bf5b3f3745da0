/*
 * Drives AppActivity under Robolectric from a script file. play reads each line, sends '!' lines
 * to host and the rest to call, then runs settle after every line. call turns the JNI descriptor
 * into parameter classes, converts the JSON arguments and invokes the static method reflectively.
 * host acts out outside events through Robolectric shadows and the local AdiscopeServer. settle
 * drains the main looper, prints new log lines once each, and keeps the last started activity with
 * a component in lastStarted, which "permissions" and "offerwall open" rebuild later. The fields
 * carry state across lines, so events depend on earlier ones: "offerwall click" and the close step
 * need an earlier "offerwall open", which needs an earlier "offerwall show".
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adiscope.server.AdiscopeServer;

import com.fendabex.adiscope.AdiscopeSdk;
import com.fendabex.adiscope.core.offerwall.OfferwallAdActivity;
import com.fendabex.adiscope.core.offerwall.SponsorshipPagerAdapter;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * The AppActivity in use. "link" replaces it, so every use reads it again through
     * controller.get() rather than keeping the activity.
     */
    private ActivityController<AppActivity> controller;
    /**
     * Index into ShadowLog.getLogs() of the first item settle has not yet printed. It only grows,
     * so each log item is printed at most once over the whole script.
     */
    private int logsSeen;
    private AdiscopeServer adiscopeServer;
    /**
     * The last started activity whose intent names a component, set by settle. It stays null until
     * one starts, and "permissions" dereferences it, so that event needs such an activity first.
     */
    private Intent lastStarted;
    /**
     * Set only by "offerwall open". The click and close steps use it without a null check.
     */
    private ActivityController<OfferwallAdActivity> offerwall;

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // first script line meets a resumed activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The script path comes from the system property "script" (for example
        // -Dscript=my.script), resolved against the working directory.
        String script = System.getProperty("script", "start/example.script");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // Blank and '#' lines are skipped before the echo, so they print nothing and cause no
            // settle.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Echoing first puts each line's output ("=> " results and indented lines) directly
            // under it.
            System.out.println("> " + line);
            if (line.startsWith("!")) {
                // The '!' is cut off before trimming, so "! alarm" and "!alarm" both give words
                // ["alarm"].
                host(line.substring(1).trim().split("\\s+"));
            } else {
                call(line);
            }
            // Settling after every line makes each line's asynchronous effects print under that
            // line and not under the next one.
            settle();
        }
        // The activity is torn down while the server is still running; the server is stopped last,
        // which frees its port.
        controller.pause().stop().destroy();
        if (adiscopeServer != null) {
            adiscopeServer.stop();
        }
    }

    /** A call as jsb.reflection.callStaticMethod makes it. */
    private void call(String line) throws Exception {
        // A limit of 4 keeps the JSON array whole even when it holds spaces. For example, `a/b/C m
        // (Ljava/lang/String;I)V ["x y", 2]` gives parts[3] = `["x y", 2]`.
        String[] parts = line.split("\\s+", 4);
        // JNI-style slashes become dots for Class.forName.
        Class<?> type = Class.forName(parts[0].replace('/', '.'));
        List<Class<?>> params = new ArrayList<>();
        // Only the part between '(' and ')' is read. The return type after ')' plays no part,
        // because the method is found by name and parameter types.
        String sig = parts[2].substring(1, parts[2].indexOf(')'));
        for (int i = 0; i < sig.length(); i++) {
            char c = sig.charAt(i);
            // An object type runs from 'L' to ';'. i jumps to the ';', so the loop's i++ continues
            // with the next type. "Ljava/lang/String;I" gives String then int.
            if (c == 'L') {
                int end = sig.indexOf(';', i);
                params.add(Class.forName(sig.substring(i + 1, end).replace('/', '.')));
                i = end;
            } else {
                // 'I', 'F', 'Z' and 'D' map directly, and every other letter, 'J' among them, gets
                // long.
                params.add(c == 'I' ? int.class : c == 'F' ? float.class : c == 'Z' ? boolean.class : c == 'D' ? double.class : long.class);
            }
        }
        // Without a JSON part the array is empty. isNull is then true at every index, so each
        // argument that is not an Activity becomes null.
        JSONArray json = new JSONArray(parts.length > 3 ? parts[3] : "[]");
        Object[] args = new Object[params.size()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = params.get(i);
            // JSON indexes follow parameter positions, so an Activity parameter uses up a slot.
            // For "(Landroid/app/Activity;Ljava/lang/String;)V" with [0, "x"], args are the
            // activity and "x". Any non-primitive, non-Activity parameter gets getString, which
            // turns a JSON number into its text.
            args[i] = p == android.app.Activity.class ? controller.get() : json.isNull(i) ? null
                    : p == int.class ? json.getInt(i) : p == float.class ? (float) json.getDouble(i)
                    : p == boolean.class ? json.getBoolean(i) : p == double.class ? json.getDouble(i)
                    : p == long.class ? json.getLong(i) : json.getString(i);
        }
        // getMethod finds public methods only, and invoke with a null target works only for static
        // ones.
        Method method = type.getMethod(parts[1], params.toArray(new Class<?>[0]));
        Object result = method.invoke(null, args);
        // Void methods print nothing. A null result prints "=> null".
        if (method.getReturnType() != void.class) {
            System.out.println("=> " + result);
        }
    }

    /** Host events: "network on|off" (a connectivity change), "alarm" (the next alarm fires),
     *  "pause" and "resume" (the app goes to the background and comes back),
     *  "signin CODE ACCOUNT|cancel" (a sign-in popup answers), "services" (started services run),
     *  "disconnect" (the Realtime Database's connection ends),
     *  "adiscope-server <data file>|off" (the Adiscope server stand-in), "tap <id name>" (a tap on
     *  that view of the open dialog), "rewarded-video load <unit>|isLoaded <unit>|show" (an app's
     *  calls on AdiscopeSdk's rewarded video), "permissions grant|deny" (the user's answer to the
     *  last started activity's permission request). */
    private void host(String[] words) throws Exception {
        // Read once per event. After "link" swaps the controller, the next event reads the new
        // activity.
        AppActivity activity = controller.get();
        switch (words[0]) {
            case "network": {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Any word but "on" means off.
                boolean on = words[1].equals("on");
                // The shadow's active network is replaced by a Wi-Fi one in the matching state.
                // The broadcast then lets registered receivers read it; they run when settle idles
                // the main looper.
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "alarm": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
                // peek does not remove the alarm, so a second "alarm" finds and fires the same one
                // again.
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    System.out.println("   no alarm set");
                    break;
                }
                // The trigger time prints as a Date in the local time zone, with the interval only
                // for a repeating alarm.
                System.out.println("   alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() + " ms" : ""));
                // Idling right after the PendingIntent fires lets its receiver post notifications
                // before they are listed.
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Lists every notification still posted, including ones printed by earlier "alarm"
                // events.
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    System.out.println("   notification: " + n.tickerText + " / " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            }
            case "pause":
                // Only pause: the activity is not stopped, and stays paused until "resume".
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
                // Takes the oldest pending for-result start, and receiveResult delivers the answer
                // under that request's code.
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Integer.parseInt(words[1]), data);
                break;
            }
            case "signin": {
                // "signin CODE ACCOUNT|cancel": the sign-in popup started for CODE answers with the
                // chosen account (an email address), or is cancelled.
                int code = Integer.parseInt(words[1]);
                ShadowActivity.IntentForResult popup;
                // Pending requests with other codes are taken off the queue and lost. With pending
                // codes 5 then 9, "signin 9 x" drops 5.
                do {
                    popup = shadowOf(activity).getNextStartedActivityForResult();
                } while (popup != null && popup.requestCode != code);
                if (popup == null) {
                    System.out.println("   no popup for " + code);
                } else if (words[2].equals("cancel")) {
                    shadowOf(activity).callOnActivityResult(code, Activity.RESULT_CANCELED, null);
                } else {
                    // The answer is a copy of the popup's own intent, with the account word added
                    // as a String extra under EXTRA_ACCOUNT.
                    shadowOf(activity).callOnActivityResult(code, Activity.RESULT_OK, new Intent(popup.intent).putExtra(GoogleSignInApi.EXTRA_ACCOUNT, words[2]));
                }
                break;
            }
            case "services": {
                // The services the app started run now (Robolectric only records them).
                Intent service;
                // Each queued service is created and given one start command (flags 0, startId 1).
                // It is never destroyed, and the loop drains the queue, so a later "services" runs
                // only services started since.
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
                    // Written into the package's metadata bundle, which must already exist. "off"
                    // leaves the old URL there.
                    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                            .applicationInfo.metaData.putString("adiscope_server_url", adiscopeServer.getUrl());
                    System.out.println("   adiscope server at " + adiscopeServer.getUrl());
                }
                break;
            }
            case "tap": {
                // A tap on a view of the open dialog (the cross-promotion popups), found by its id name.
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog counts, and only while it is showing. An unknown name, or
                // no open dialog, prints a line instead of failing.
                View view = dialog == null || !dialog.isShowing() ? null
                        : dialog.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("   no " + words[1] + " on screen");
                    break;
                }
                view.performClick();
                break;
            }
            case "rewarded-video": {
                // The app's side of rewarded video: "load <unit>", "isLoaded <unit>", "show"; its
                // listener logs each call it gets.
                RewardedVideoAd ad = AdiscopeSdk.getRewardedVideoAdInstance(activity);
                // The listener is set again on every rewarded-video event. The proxy logs each
                // callback's name and arguments under "StandIn" so settle prints them, showing a
                // RewardItem as "type amount". DemoAdapter's reward for unit U shows as "U 1".
                ad.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(
                        RewardedVideoAdListener.class.getClassLoader(), new Class<?>[] {RewardedVideoAdListener.class},
                        (proxy, m, args) -> {
                            List<Object> shown = new ArrayList<>();
                            for (Object a : args == null ? new Object[0] : args) {
                                shown.add(a instanceof RewardItem ? ((RewardItem) a).getType() + " " + ((RewardItem) a).getAmount() : a);
                            }
                            Log.i("StandIn", "app listener: " + m.getName() + shown);
                            return null;
                        }));
                if (words[1].equals("load")) {
                    ad.load(words[2]);
                } else {
                    // Every word other than "load" and "show" is taken as isLoaded, which reads
                    // the unit from words[2]. "show" prints show()'s return value.
                    System.out.println("=> " + (words[1].equals("show") ? ad.show() : ad.isLoaded(words[2])));
                }
                break;
            }
            case "permissions": {
                // The user answers "grant" or "deny" to the permissions the last started activity asks.
                Activity asking = Robolectric.buildActivity(Class.forName(lastStarted.getComponent().getClassName())
                        .asSubclass(Activity.class), lastStarted).setup().get();
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                // A new int array is all 0, which is PERMISSION_GRANTED, so "grant" sends zeros.
                // "deny" fills PERMISSION_DENIED.
                int[] results = new int[request.requestedPermissions.length];
                if (words[1].equals("grant")) {
                    // "grant" also lets the application hold the permissions, so later checks
                    // pass. "deny" does not revoke earlier grants.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // The answer goes straight to the asking activity's callback under the request's
                // own code.
                asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "unit-status": {
                // An app's AdiscopeSdk.getUnitStatus(unit, listener): the listener prints the result.
                AdiscopeSdk.getUnitStatus(words[1], (error, status) ->
                        System.out.println("   unit status: " + (error != null ? error + " (" + error.getCode() + ")" : status)));
                break;
            }
            case "offerwall": {
                // The app's side of the offerwall: "show <unit>" (AdiscopeSdk's offerwall shows that
                // unit); then "open" (the offerwall screen started last comes up; what it shows is
                // printed), "click" (a tap on the sponsorship shown), "close".
                if (words[1].equals("show")) {
                    // show starts the offerwall screen. settle, run after this line, stores that
                    // start in lastStarted, which the later "open" builds.
                    AdiscopeSdk.getOfferwallAdInstance(activity).show(activity, words[2]);
                } else if (words[1].equals("open")) {
                    // Idling lets the screen's posted work finish before its views are read.
                    offerwall = Robolectric.buildActivity(OfferwallAdActivity.class, lastStarted).setup();
                    shadowOf(Looper.getMainLooper()).idle();
                    ViewGroup tabs = (ViewGroup) find(offerwall.get(), "nps_layout_tab");
                    // The tab count prints as 0 when the tab layout is not visible. ", no network"
                    // is added only while the error comment is visible.
                    System.out.println("   offerwall: title \"" + ((TextView) find(offerwall.get(), "nps_tv_title")).getText()
                            + "\", sponsorship " + sponsorship() + ", tabs " + (tabs.getVisibility() == View.VISIBLE ? tabs.getChildCount() : 0)
                            + (find(offerwall.get(), "nps_layout_error_comment").getVisibility() == View.VISIBLE ? ", no network" : ""));
                } else if (words[1].equals("click")) {
                    ViewPager pager = (ViewPager) find(offerwall.get(), "nps_pager_sponsor");
                    ((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).performClick();
                    Intent landing = shadowOf(offerwall.get()).getNextStartedActivity();
                    System.out.println(landing != null ? "   landing: " + landing.getDataString() : "   error: \""
                            + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\", sponsorship " + sponsorship());
                } else {
                    find(offerwall.get(), "nps_iv_close").performClick();
                    // Shows whether the close tap called finish(). The screen is then torn down
                    // either way.
                    System.out.println("   offerwall finishing: " + offerwall.get().isFinishing());
                    offerwall.pause().stop().destroy();
                }
                break;
            }
            default:
                // An unknown event throws, ending play at that line.
                throw new IllegalArgumentException("unknown host event: " + words[0]);
        }
    }

    private static View find(Activity activity, String id) {
        // Resolves an id name in the app's own package, as "tap" does for dialogs.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The open offerwall's sponsorship: its item count, or hidden. */
    private String sponsorship() {
        ViewPager pager = (ViewPager) find(offerwall.get(), "nps_pager_sponsor");
        // "hidden" unless the sponsorship layout is visible; otherwise the count comes from the
        // adapter's getRealCount.
        return find(offerwall.get(), "nps_layout_sponsorship").getVisibility() != View.VISIBLE ? "hidden"
                : ((SponsorshipPagerAdapter) pager.getAdapter()).getRealCount() + " items";
    }

    /** Lets the main looper run, then prints what reached JS, the stand-ins and the host. */
    private void settle() throws InterruptedException {
        // Runs everything already queued on the main looper, including broadcasts and posts from
        // the line just played.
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
        // Items with other tags are skipped but still counted, so they are never looked at again.
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals(Cocos2dxJavascriptJavaBridge.TAG)) {
                System.out.println("   JS: " + item.msg);
            } else if (item.tag.equals("StandIn")) {
                System.out.println("   stand-in: " + item.msg);
            }
        }
        Intent started;
        // Drains every start queued since the last settle. Each is printed, and none can be read
        // later.
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            System.out.println("   started: " + started);
            if (started.getComponent() != null) {     // not the system's permission dialog
                lastStarted = started;
            }
        }
    }
}
