/*
 * Builds Firebase Dynamic Links from settings held in static fields, reads the link that launched
 * the app, and starts App Invite messages, reporting results to script through Core.sendMsg under
 * the "H5.Firebase.DLinks" package name. Initialize and the Set* methods fill the fields.
 * GetLongDynamicLink and GetShortDynamicLink both call MakeDL, which turns the current fields into
 * a builder, so the settings must be in place before either is called. The short link and the
 * received link arrive asynchronously and go back only as messages, with null sent on failure and
 * string payloads quoted by toScriptString.
 */
package com.zalsavik.h5.Firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zalsavik.h5.Core;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class DLinks {
    private static final String PACKAGE = "H5.Firebase.DLinks";
    private static final String TAG = "H5 DynamicLinks";
    /**
     * Request code that InviteSMSorEmail passes to startActivityForResult; ResultInviteSMSorEmail
     * acts only on results carrying this same code, so it must stay distinct from other request
     * codes used by the hosting activity.
     */
    public static final int REQUEST_INVITE = 120;   //임의 값

    /** Dynamic Links config Values */
    private static String m_strShortDLinkDomain     = "";
    /**
     * Together with the domain above and the social fields below, set by Initialize and checked
     * for null by MakeDL; the social fields are added to the link only when non-empty.
     */
    private static String m_strDeepLink             = "";
    private static String m_strSocialTitle          = "";
    private static String m_strSocialDescription    = "";
    private static String m_strSocialImageLink      = "";

    private static String m_strAosPackageName       = "";
    /**
     * Optional settings from here down: MakeDL skips any string field whose length is zero, so an
     * empty string leaves that parameter out of the link.
     */
    private static String m_strAosFallbackURL       = "";
    private static String m_strIosFallbackURL       = "";
    /**
     * Unlike the string fields, this is always applied through setMinimumVersion, so 0 is sent as
     * the minimum unless SetAosMinVersion changes it.
     */
    private static int   m_nAosMinVersion           = 0; //default
    private static String m_strIosMinVersion        = "";
    /**
     * The bundle ID gates every iOS setting: when it is empty MakeDL attaches no iOS parameters at
     * all, so the other iOS fields have no effect.
     */
    private static String m_strIosBunddleID         = "";
    private static String m_strIosAppID             = "";
    private static String m_strIosCustomURI         = "";

    /**
     * UTM values for the Google Analytics parameters of the link; each empty one is omitted.
     */
    private static String m_strUtmSource    = "";
    private static String m_strUtmMedium    = "";
    private static String m_strUtmCampaign  = "";
    private static String m_strUtmTerm      = "";
    private static String m_strUtmContent   = "";



    //------------------------------------------------------------------------------------
    // 초기화 및 초기 정보 설정
    //------------------------------------------------------------------------------------

    public static void Clear(){
        // Restores every field to the value of its initializer, including the optional ones that
        // Initialize leaves untouched.
        m_strShortDLinkDomain       = "";
        m_strDeepLink = "";
        m_strSocialTitle = "";
        m_strSocialDescription = "";
        m_strSocialImageLink = "";
        m_strAosPackageName = "";
        m_strAosFallbackURL = "";
        m_strIosFallbackURL = "";
        m_nAosMinVersion = 0;
        m_strIosMinVersion = "";
        m_strIosBunddleID = "";
        m_strIosAppID = "";
        m_strIosCustomURI = "";
        m_strUtmSource = "";
        m_strUtmMedium = "";
        m_strUtmCampaign = "";
        m_strUtmTerm = "";
        m_strUtmContent = "";
    }

    /**
     * Sets only the six fields MakeDL checks for null; optional fields set earlier through the
     * Set* methods keep their values across calls unless Clear runs first.
     */
    public static void Initialize(
            String strShortDLinkDomain, String strDeepLink, String strAosPackageName
            , String strSocialTitle, String strSocialDescription, String strSocialImageLink
    ){
        m_strShortDLinkDomain       = strShortDLinkDomain;
        m_strDeepLink               = strDeepLink;
        m_strAosPackageName         = strAosPackageName;
        m_strSocialTitle            = strSocialTitle;
        m_strSocialDescription      = strSocialDescription;
        m_strSocialImageLink        = strSocialImageLink;
}

    public static void SetAosFallbackURL(String strAosFallbackURL){
        m_strAosFallbackURL = strAosFallbackURL;
    }
    public static void SetAosMinVersion(int nAosMinVersion){
        m_nAosMinVersion = nAosMinVersion;
    }

    public static void SetIosFallbackURL(String strIosFallbackURL){
        m_strIosFallbackURL = strIosFallbackURL;
    }
    public static void SetIosMinVersion(String strIosMinVersion){
        m_strIosMinVersion = strIosMinVersion;
    }
    public static void SetIosBunddleID(String strIosBunddleID){
        m_strIosBunddleID = strIosBunddleID;
    }
    public static void SetIosAppID(String strIosAppID){
        m_strIosAppID = strIosAppID;
    }
    public static void SetIosCustomURI(String strIosCustomURI){       //기본 runtime에서 사용하는 Custom scheme
        m_strIosCustomURI = strIosCustomURI;
    }

    public static void SetUtmSource(String strUtmSource){
        m_strUtmSource = strUtmSource;
    }
    public static void SetUtmMedium(String strUtmMedium){
        m_strUtmMedium = strUtmMedium;
    }
    public static void SetUtmCampaign(String strUtmCampaign){
        m_strUtmCampaign = strUtmCampaign;
    }
    public static void SetUtmTerm(String strUtmTerm){
        m_strUtmTerm = strUtmTerm;
    }
    public static void SetUtmContent(String strUtmContent){
        m_strUtmContent = strUtmContent;
    }

    //----------------------------------------------------------------------------------------
    // LongDynamicLink 생성
    //----------------------------------------------------------------------------------------
    public static String GetLongDynamicLink() {
        // MakeDL returns null when any required field is null, which this method reports by
        // returning null instead of a link string.
        DynamicLink.Builder builder = MakeDL();

        if (null == builder) {
            Log.e(TAG, "DLinks::GetLongDynamicLink Error!!");
            return null;
        }

        // The long link is assembled locally from the builder's parameters with no network call,
        // so the result is available immediately.
        Uri longLink = builder.buildDynamicLink().getUri();
        Log.d(TAG, "DLinks::GetLongDynamicLink : " + longLink);
        return longLink.toString();
    }

    //----------------------------------------------------------------------------------------
    // ShortDynamicLink 생성
    //----------------------------------------------------------------------------------------
    public static boolean GetShortDynamicLink() {
        // Same check as in GetLongDynamicLink, but reported as false.
        DynamicLink.Builder builder = MakeDL();

        if (null == builder) {
            return false;
        }

        // Shortening is an asynchronous request; the listener runs later and is the only place the
        // short link is delivered.
        builder.buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri previewLink = task.getResult().getPreviewLink();
                            Log.d(TAG, "DLinks::GetShortDynamicLink : " + shortLink);
                            Log.d(TAG, "DLinks::GetShortDynamicLink : " + previewLink);
                            // Sent as a quoted script string literal; the preview link is only
                            // logged and not passed on.
                            Core.sendMsg(PACKAGE, "onGetShortDynamicLink", toScriptString(shortLink.toString()));
                        } else {
                            // Error
                            Log.e(TAG, "DLinks::GetShortDynamicLink Error!! : " + task.getException());
                            // Failure is signalled with a null argument under the same callback
                            // name, so script must handle both outcomes there.
                            Core.sendMsg(PACKAGE, "onGetShortDynamicLink", null);
                        }
                    }
                }
        );
        // True only means the request was started; it says nothing about whether a short link will
        // be produced.
        return true;
    }

    //----------------------------------------------------------------------------------------
    // DL 세팅 만들기
    //----------------------------------------------------------------------------------------
    private static DynamicLink.Builder MakeDL(){
        // Only the six fields that Initialize sets are checked here; an empty string passes this
        // check.
        if (
            null != m_strShortDLinkDomain
            && null != m_strDeepLink
            && null != m_strAosPackageName
            && null != m_strSocialTitle
            && null != m_strSocialDescription
            && null != m_strSocialImageLink
        ) {
            // Stays null unless a bundle ID is configured, which decides below whether iOS
            // parameters are added.
            DynamicLink.IosParameters.Builder iosBuilder = null;

            DynamicLink.AndroidParameters.Builder androidBuilder = new DynamicLink.AndroidParameters.Builder(m_strAosPackageName);
            // Android parameters are always attached because the package name is required; the
            // minimum version is applied even when it is 0.
            androidBuilder.setMinimumVersion(m_nAosMinVersion);
            if (0 < m_strAosFallbackURL.length()) {
                androidBuilder.setFallbackUrl(Uri.parse(m_strAosFallbackURL));
            }

            if (0 < m_strIosBunddleID.length()) {
                iosBuilder = new DynamicLink.IosParameters.Builder(m_strIosBunddleID);
                if (0 < m_strIosBunddleID.length()) {
                    iosBuilder.setIpadBundleId(m_strIosBunddleID);
                }

                if (0 < m_strIosFallbackURL.length()) {
                    iosBuilder.setFallbackUrl(Uri.parse(m_strIosFallbackURL));
                }

                if (0 < m_strIosMinVersion.length()) {
                    iosBuilder.setMinimumVersion(m_strIosMinVersion);
                }

                if (0 < m_strIosAppID.length()) {
                    iosBuilder.setAppStoreId(m_strIosAppID);
                }

                if (0 < m_strIosCustomURI.length()) {
                    iosBuilder.setCustomScheme(m_strIosCustomURI);
                }
            }

            // The social and analytics builders are always attached, even when every field is
            // empty, in which case they carry no values.
            DynamicLink.SocialMetaTagParameters.Builder socialBuilder = new DynamicLink.SocialMetaTagParameters.Builder();
            if (0 < m_strSocialTitle.length()) {
                socialBuilder.setTitle(m_strSocialTitle);
            }
            if (0 < m_strSocialDescription.length()) {
                socialBuilder.setDescription(m_strSocialDescription);
            }
            if (0 < m_strSocialImageLink.length()) {
                socialBuilder.setImageUrl(Uri.parse(m_strSocialImageLink));
            }

            DynamicLink.GoogleAnalyticsParameters.Builder analyticsBuilder = new DynamicLink.GoogleAnalyticsParameters.Builder();
            if (0 < m_strUtmSource.length()) {
                analyticsBuilder.setSource(m_strUtmSource);
            }
            if (0 < m_strUtmMedium.length()) {
                analyticsBuilder.setMedium(m_strUtmMedium);
            }
            if (0 < m_strUtmCampaign.length()) {
                analyticsBuilder.setCampaign(m_strUtmCampaign);
            }
            if (0 < m_strUtmTerm.length()) {
                analyticsBuilder.setTerm(m_strUtmTerm);
            }
            if (0 < m_strUtmContent.length()) {
                analyticsBuilder.setContent(m_strUtmContent);
            }

            // setLink takes the deep link the app receives, while setDynamicLinkDomain takes the
            // domain that prefixes the generated link.
            DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(m_strDeepLink))
                    .setDynamicLinkDomain(m_strShortDLinkDomain)
                    .setAndroidParameters(androidBuilder.build())
                    .setSocialMetaTagParameters(socialBuilder.build())
                    .setGoogleAnalyticsParameters(analyticsBuilder.build());
            // iOS parameters are added only when a bundle ID was set, per the null initial value
            // above.
            if(null != iosBuilder){
                builder.setIosParameters(iosBuilder.build());
            }
            return builder;
        }
        // Reached when any required field is null; callers turn this null into a null link or a
        // false return.
        Log.e(TAG, "DLinks::MakeDL Error!! not enough arguments");
        return null;
    }

    //----------------------------------------------------------------------------------------
    // FirebaseDynamicLinks 가져 오기 (FirebaseDynamicLinks에서 날라온 데이터)
    //----------------------------------------------------------------------------------------
    public static void ReceivedFirebaseDynamicLinks(){
        // Reads the Intent that the current Cocos2dxActivity holds; Cocos2dxActivity.getContext()
        // must return that activity or the cast fails.
        FirebaseDynamicLinks.getInstance().getDynamicLink(((Cocos2dxActivity)Cocos2dxActivity.getContext()).getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // pendingDynamicLinkData is null when the intent carries no dynamic link,
                        // which leads to the null message in the else branch below.
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.d(TAG, "getDynamicLink:onSuccess : pendingDynamicLinkData : " + pendingDynamicLinkData.toString() );
                        }

                        JSONObject obj = new JSONObject();

                        if (null != deepLink) {
                            // Each query parameter becomes a string JSON property holding its
                            // first value; for a query a=1&b=2 the object becomes
                            // {"a":"1","b":"2"} before "longlink" is added.
                            for (String parameterName : deepLink.getQueryParameterNames()) {
                                Log.d(TAG, "getDynamicLink:onSuccess : parameterName : " + parameterName);
                                try {
                                    obj.put(parameterName, deepLink.getQueryParameter(parameterName));
                                } catch (JSONException e) {
                                    Log.e(TAG, "getDynamicLink:onSuccess Json code error key : " + parameterName);
                                }
                            }

                            try {
                                // Added after the parameters, so a query parameter named
                                // "longlink" is overwritten by the full link.
                                obj.put("longlink", deepLink.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, "getDynamicLink:onSuccess Json code : longlink");
                            }

                            Log.d(TAG, "getDynamicLink:onSuccess JSON : " + obj.toString());
                            // Payload is the JSON text wrapped as a single-quoted script string.
                            Core.sendMsg(PACKAGE, "onReceivedFirebaseDynamicLinks", toScriptString(obj.toString()));
                        }
                        else{
                            Log.e(TAG, "getDynamicLink:onSuccess : null == deepLink");
                            // Both a missing link and a task failure (below) send null, so script
                            // cannot tell them apart from this message alone.
                            Core.sendMsg(PACKAGE, "onReceivedFirebaseDynamicLinks", null);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                        Core.sendMsg(PACKAGE, "onReceivedFirebaseDynamicLinks", null);
                    }
                });
    }

    //----------------------------------------------------------------------------------------
    // Invite 메시지 보내기
    //----------------------------------------------------------------------------------------
    public static void InviteSMSorEmail(String strInviteTitle, String strMessage
            , String strDeepLink, String strCustomImage, String strCallToAction)
    {
        // Uri.parse is applied to the deep link and image strings as given; the invitation screen
        // opens with REQUEST_INVITE, and its outcome comes back through ResultInviteSMSorEmail.
        Intent intent = new AppInviteInvitation.IntentBuilder(strInviteTitle)
                .setMessage(strMessage)
                .setDeepLink(Uri.parse(strDeepLink))
                .setCustomImage(Uri.parse(strCustomImage))
                .setCallToActionText(strCallToAction)
                .build();
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).startActivityForResult(intent, REQUEST_INVITE);
    }

    //----------------------------------------------------------------------------------------
    // Invite 메시지 보내기에 대한 결과 받기
    //----------------------------------------------------------------------------------------
    public static void ResultInviteSMSorEmail(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the hosting activity can route all its
        // results here.
        if (requestCode == REQUEST_INVITE) {
            Log.d(TAG, "ResultInviteSMSorEmail: " + "requestCode: " + requestCode);
            Log.d(TAG, "ResultInviteSMSorEmail: " + "resultCode: " + resultCode);
            // Sent before checking the result code, so script receives cancelled results too;
            // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0.
            Core.sendMsg(PACKAGE, "onInviteSMSorEmail", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                // The invitation IDs are only logged and not sent to script.
                for (String id : ids) {
                    Log.d(TAG, "ResultInviteSMSorEmail: " + "sent invitation " + id);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // 테스트
    //----------------------------------------------------------------------------------------
    public static void Test(){
        // Fills the required fields and UTM values but no iOS settings; since Initialize does not
        // reset optional fields, any earlier iOS or fallback settings still apply.
        DLinks.Initialize(
                "links.example", "https://store.example/apps/details?id=com.example.games.app", "com.example.games.app",
                "social title", "social description", "https://images.example/social-image.png"
        );

        DLinks.SetUtmSource("utm-source");
        DLinks.SetUtmMedium("utm-medium");
        DLinks.SetUtmTerm("utm-term");
        DLinks.SetUtmCampaign("utm-campaign");
        DLinks.SetUtmContent("utm-content");

        // The long link is only logged here; the short link's result arrives later through the
        // onGetShortDynamicLink message.
        DLinks.GetLongDynamicLink();
        DLinks.GetShortDynamicLink();
    }
    public static void Test_Invite(){
    }

    /**
     * Wraps value in single quotes and escapes backslash, quote, CR, LF, U+2028 and U+2029 so the
     * text can sit inside a single-quoted script string literal; for example a'b becomes 'a\'b'.
     * The initial capacity covers the two quotes, and escapes grow it as needed.
     */
    private static String toScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 count as line terminators in JavaScript source, so they are
                // escaped like \n.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
