/*
 * Holds the process-wide SDK state: one instance guarded by a shared lock, the media id, secret
 * and activity captured at initialization, the current user id and session token, and lazily
 * created ad managers. Initialization takes effect once; it sets up the event and analytics
 * trackers and then the ApiClient with the media credentials, and later calls are ignored. Each ad
 * getter builds its manager on first use and returns that same object afterwards. Other classes
 * read the media id, encoded user id and callback tag from here, and getUnitStatus asks ApiClient
 * for one unit's status and reports it asynchronously.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.crosspromo.CrossPromotionImpl;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.analytics.AnalyticsTracker;
import com.fendabex.adiscope.core.offerwall.AdapterRegistry;
import com.fendabex.adiscope.core.rewardedvideo.RewardedVideoAdManager;
import com.fendabex.adiscope.core.util.AppUtils;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

/**
 * adiscope sdk manager
 */
public class SdkManager
{
    /**
     * Single monitor shared by the singleton getter, initialization and the lazy ad getters, so
     * none of these interleave with one another.
     */
    private static final Object lock = new Object();
    private static SdkManager instance;

    /**
     * Set only after every initialization step has returned, so a step that throws leaves it false
     * and a later call can run the whole sequence again.
     */
    private boolean initialized;

    private Activity currentActivity;

    /**
     * Start as empty strings so the getters and the Base64 encoding below work before any setter
     * or initialization has run.
     */
    private String mediaId = "";
    private String mediaSecret = "";
    private String userId = "";
    private String extraData = "";
    private String sessionToken = "";
    private String callbackTag = "";

    private AdapterRegistry offerwallAd;
    private RewardedVideoAdManager rewardedVideoAd;
    private ContentAd contentAd;
    private CrossPromotion crossPromotion;

    /**
     * Creates the instance on the first call; taking the lock makes concurrent first calls end up
     * with the same object.
     */
    public static SdkManager getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new SdkManager();
            }

            return instance;
        }
    }

    /**
     * Reads the media id and secret from the application's manifest meta-data keys
     * adiscope_media_id and adiscope_media_secret and passes them on; a key that is absent arrives
     * as null. If the package lookup fails, the error is only logged and nothing is initialized.
     */
    public void initializeFromManifest(Activity activity)
    {
        try
        {
            ApplicationInfo applicationInfo =
                    activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = applicationInfo.metaData;
            String mediaId = metaData.getString("adiscope_media_id");
            String mediaSecret = metaData.getString("adiscope_media_secret");

            initialize(activity, mediaId, mediaSecret);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error("Failed to initialize", e);
        }
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret)
    {
        // Uses the empty string as the callback tag.
        initializeWithCallback(activity, mediaId, mediaSecret, "");
    }

    public void initializeWithCallback(Activity activity, String mediaId, String mediaSecret, final String callbackTag)
    {
        Logger.debug("input.initialize " + "mediaId:" + mediaId + ", callbackTag:" + callbackTag);

        synchronized (lock)
        {
            // Only the first call takes effect; later calls return here even when they pass a
            // different activity or different ids.
            if (initialized)
            {
                return;
            }

            // set current Activity
            currentActivity = activity;

            // Media variables
            this.mediaId = mediaId;
            this.mediaSecret = mediaSecret;
            this.callbackTag = callbackTag;

            // EventTracker init
            EventTracker.getInstance().init(activity.getApplicationContext());
            // Both trackers get the application context rather than the activity itself.
            AnalyticsTracker.getInstance().init(activity.getApplicationContext());

            // SDK version
            Logger.info("sdk version: " + AppUtils.getSdkVersion());

            // ApiClient init
            ApiClient.getInstance().init(activity, mediaId, mediaSecret);

            initialized = true;
        }
    }

    /**
     * The activity of the first call is the one the registry is built with; later calls return the
     * same registry and ignore their argument.
     */
    public OfferwallAd getOfferwallAd(final Activity activity)
    {
        synchronized (lock)
        {
            if (offerwallAd == null)
            {
                offerwallAd = new AdapterRegistry(activity);
            }

            return offerwallAd;
        }
    }

    /**
     * Same first-call rule as getOfferwallAd: the first activity builds the manager, later ones
     * are ignored.
     */
    public RewardedVideoAd getRewardedVideoAd(final Activity activity)
    {
        synchronized (lock)
        {
            if (rewardedVideoAd == null)
            {
                rewardedVideoAd = new RewardedVideoAdManager(activity);
            }

            return rewardedVideoAd;
        }
    }

    public ContentAd getContentAd(final Activity activity)
    {
        synchronized (lock)
        {
            if (contentAd == null)
            {
                contentAd = new ContentAd();
            }

            return contentAd;
        }
    }

    /**
     * One CrossPromotionImpl is created and then shared by every caller.
     */
    public CrossPromotion getCrossPromotion()
    {
        synchronized (lock) {
            if (crossPromotion == null) {
                crossPromotion = new CrossPromotionImpl();
            }

            return crossPromotion;
        }
    }

    /**
     * Ids longer than 32 characters are rejected with false and the previous id is kept. Null and
     * empty ids are accepted; null is kept as the empty id. Ad managers that already exist are told
     * to pick up the new id.
     */
    public boolean setUserId(String userId)
    {
        Logger.debug("input.setUserId userId:" + userId);

        if (!TextUtils.isEmpty(userId) && userId.length() > 32)
        {
            return false;
        }

        // A null id is stored as the empty string so the encoding methods can call getBytes on it.
        this.userId = userId == null ? "" : userId;

        // Managers that have not been created yet are skipped.
        if (rewardedVideoAd != null)
        {
            rewardedVideoAd.updateUserIds();
        }

        if (offerwallAd != null)
        {
            offerwallAd.updateUserIds();
        }

        return true;
    }

    /**
     * Base64 of the id's bytes in the default charset, without padding or line breaks: abc gives
     * YWJj and ab gives YWI.
     */
    public String getEncodedUserId()
    {
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The same encoding followed by a pipe and the session token, so abc with token t gives
     * YWJj|t; before setSessionToken is called the token part is empty and the result is YWJj|.
     */
    public String getUserIdWithSession()
    {
        return Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP) + "|" + sessionToken;
    }

    public String getCallbackTag()
    {
        return callbackTag;
    }

    public void setExtraData(String data)
    {
        extraData = data;
    }

    public void setSessionToken(String token)
    {
        sessionToken = token;
    }

    public Activity getActivity()
    {
        return currentActivity;
    }

    public boolean hasActivity()
    {
        return currentActivity != null;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUseCloudFrontProxy(boolean use)
    {
        Logger.debug("input.setUseCloudFrontProxy : " + use);
        // Only forwards the flag to ApiClient; nothing is stored here.
        ApiClient.getInstance().setUseCloudFrontProxy(use);
    }

    public void getUnitStatus(final String unitId, final IUnitStatus callback)
    {
        Logger.debug("input.getUnitStatus : " + unitId);
        // Builds the request and hands it to ApiClient; the result reaches the callback later as
        // either an error with a null status or a null error with the status.
        ApiCall<UnitStatus> call = ApiClient.getInstance().getApi().getUnitStatus(unitId);
        ApiClient.getInstance().enqueue(call, new ApiCallback<UnitStatus>()
        {
            @Override
            public void onResponse(ApiCall<UnitStatus> call, ApiResponse<UnitStatus> response)
            {
                // A successful response passes its body on as the status with no error.
                if (response.isSuccessful()) {
                    UnitStatus unitStatus = response.body();

                    Logger.debug("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                    callback.onResult(null, unitStatus);
                } else {
                    Logger.warn("getUnitStatus onResponse fail : " + response.errorMessage());

                    Logger.debug("output.getUnitStatus : " + unitId + ", " + AdiscopeError.INVALID_REQUEST);
                    // Any unsuccessful response is reported as INVALID_REQUEST, whatever message
                    // the server sent.
                    callback.onResult(AdiscopeError.INVALID_REQUEST, null);
                }
            }

            @Override
            public void onFailure(ApiCall<UnitStatus> call, Throwable t)
            {
                Logger.warn("getUnitStatus onFailure : " + t);

                Logger.debug("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                // A failure without a usable response is reported as NETWORK_ERROR.
                callback.onResult(AdiscopeError.NETWORK_ERROR, null);
            }
        });
    }
}
