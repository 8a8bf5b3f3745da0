/*
 * Checks FCMIDService and FCMJobService. The messaging token is stable and is stored under
 * fcmTokens/<uid> only while a user is signed in. The refresh service and the job service resolve
 * as declared and stop themselves. Topic subscriptions add and remove names, and SetStateFCM
 * records a user property and reports back to JS.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalsavik.h5.BridgeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

public class FCMTest extends BridgeTest {

    @Test
    public void tokenIsWrittenForTheSignedInUserOnly() {
        String token = FCMIDService.getToken();
        assertNotNull(token);
        // Calling getToken again returns the same token.
        assertEquals(token, FCMIDService.getToken());
        FirebaseAuth.getInstance().signOut();
        // With no user signed in, nothing touching /fcmTokens shows up in the database log.
        FCMIDService.sendRegistrationToServer(null);
        assertTrue(logs("StandIn").stream().noneMatch(line -> line.contains("/fcmTokens")));
        FirebaseAuth.getInstance().signInAnonymously();
        FCMIDService.sendRegistrationToServer(null);
        Database.readOnce("fcmTokens/" + FirebaseAuth.getInstance().getCurrentUser().getUid(), "t");
        // With a null argument the current token is stored, keyed by the signed-in user's uid.
        assertEquals("H5.Firebase.Database.onReadOnce('t','" + token + "')", last());
    }

    @Test
    public void servicesRunAsDeclared() {
        String token = FCMIDService.getToken();
        // Asking for the token starts FCMIDService; running that intent logs the refreshed token,
        // and the service then stops itself.
        Intent event = shadowOf(activity).getNextStartedService();
        assertEquals(FCMIDService.class.getName(), event.getComponent().getClassName());
        ServiceController<FCMIDService> id = Robolectric.buildService(FCMIDService.class, event).create().startCommand(0, 1);
        assertEquals("[Refreshed token: " + token + "]", logs("FCMIDService").toString());
        assertTrue(shadowOf(id.get()).isStoppedBySelf());

        Intent execute = new Intent(JobService.ACTION_EXECUTE).setPackage(activity.getPackageName());
        // The job service is found only through the package manager, by the
        // JobService.ACTION_EXECUTE action for this package.
        ResolveInfo declared = activity.getPackageManager().resolveService(execute, 0);
        assertEquals(FCMJobService.class.getName(), declared.serviceInfo.name);
        ServiceController<FCMJobService> job = Robolectric.buildService(FCMJobService.class, execute).create().startCommand(0, 1);
        assertEquals("[Performing long running task in scheduled job]", logs("Tag_FCMJobService").toString());
        assertTrue(shadowOf(job.get()).isStoppedBySelf());
    }

    @Test
    public void topicsAndPushState() {
        FCMIDService.subscribeToTopic("news");
        FCMIDService.subscribeToTopic("sale");
        FCMIDService.unsubscribeFromTopic("news");
        // Subscriptions form a set, so after news is removed only sale remains; the next line
        // empties the set for later tests.
        assertEquals(Collections.singleton("sale"), FirebaseMessaging.getInstance().topics);
        FCMIDService.unsubscribeFromTopic("sale");

        FCMIDService.SetStateFCM(true);
        assertEquals("true", FirebaseAnalytics.getInstance(activity).userProperties.get("allow_push_notifications"));
        // The state is stored as the string user property allow_push_notifications, and JS gets
        // result 1 with the state.
        assertEquals("H5.Firebase.FCM.onSetStateFCM('{\"result\":1,\"state\":true}')", last());
    }
}
