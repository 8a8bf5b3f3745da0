/*
 * Stand-in for Play services' app invites (a Google service): the intent starts the invite
 * activity with the invitation's values as extras, and the ids of the invitations sent come back
 * in the result's EXTRA_INVITATION_IDS.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppInviteInvitation {
    public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    /** The ids in an invite activity's result; none unless it is RESULT_OK. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        ids = ids == null ? new String[0] : ids;
        Log.i("StandIn", "app invite: result " + resultCode + ", invitation ids " + java.util.Arrays.toString(ids));
        return ids;
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("deepLink", deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra("customImage", image);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("callToActionText", text);
            return this;
        }

        public Intent build() {
            Log.i("StandIn", "app invite: " + intent.getExtras());
            return new Intent(intent);
        }
    }
}
