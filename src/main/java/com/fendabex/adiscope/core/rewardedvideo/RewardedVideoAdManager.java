/*
 * Mediates rewarded video ads across several network adapters and relays each outcome to one app
 * listener, posting every listener call to the activity's main thread. A load fetches load info
 * from the server once and caches it, creates the adapters by class name on the first round, and
 * calls loadAd on every network for the unit, or on all of them when no unit is given. The first
 * adapter that reports loaded marks the ad ready, and a failure from the last outstanding network
 * reports no fill. A show fetches per-unit show info, checks its flags and runtime permissions,
 * then shows the first listed network that is loaded and permitted, or waits for networks still
 * loading through showWhenReady. The boolean flags tie the two flows together: a load started
 * while a show waits to open is held back until the ad opens or the show fails.
 */
package com.fendabex.adiscope.core.rewardedvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.analytics.AnalyticsTracker;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.offerwall.AdapterRegistry;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.PermissionChecker;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves both as the public ad API and as the callback target handed to every adapter, so adapter
 * results feed straight back into the load and show state kept here.
 */
public class RewardedVideoAdManager implements MediationRewardedVideoAdListener, RewardedVideoAd {
    /**
     * Guards the public entry points and showWhenReady; the adapter callbacks and server callbacks
     * below touch the same fields without taking it.
     */
    private final Object lock = new Object();

    private final Activity activity;
    private final android.os.Handler mainHandler;

    /**
     * True from notifyLoaded until the next startLoad or show consumes it; isLoaded and show both
     * depend on it.
     */
    private boolean adReady;
    /**
     * Cleared by notifyLoaded or onLoadFailed, so onAdLoaded reports a load to the listener at
     * most once per round.
     */
    private boolean loadPending;
    /**
     * While true, a further startLoad is rejected. Combined with awaitingOpen, it also marks a
     * load whose network calls were held back.
     */
    private boolean loadInProgress;
    /**
     * Set when a show starts and cleared when the ad opens or the show fails; while it is true,
     * startLoad records the request but does not load networks.
     */
    private boolean awaitingOpen;
    /**
     * Set together with awaitingOpen but cleared only on close or show failure, so it blocks a
     * second show for the whole time an ad is on screen.
     */
    private boolean showInProgress;

    private RewardedVideoAdListener listener;
    /**
     * Keyed by the network names from the load info; filled in the first loadNetworks round and
     * only with adapters that report themselves initialized.
     */
    private Map<String, MediationRewardedVideoAdAdapter> adapters = new HashMap<>();

    /**
     * Cached after the first successful fetch so later loads skip the server call; reset to null
     * when it lists no networks, so the next load fetches again.
     */
    private VideoLoadInfo loadInfo;
    /**
     * Holds the latest show response per unit; tryShow, showWhenReady, onRewarded and
     * getRewardItem all read from it.
     */
    private Map<String, VideoShowInfo> showInfos = new HashMap<>();

    /**
     * Names whose loadAd has been called in the current round and that have not yet reported
     * loaded or failed.
     */
    private Set<String> loadingNetworks = new HashSet<>();
    /**
     * Networks a pending show is waiting on because they were still loading when tryShow ran.
     */
    private Set<String> waitingNetworks = new HashSet<>();

    /**
     * Unit of the latest load, or the empty string after loadAll; show takes its unit from here.
     */
    private String currentUnitId = null;
    // The unit of the running show; a load started meanwhile changes currentUnitId only.
    private String showUnitId = null;

    /**
     * The handler is bound to the activity's main looper, which is how every listener callback
     * below reaches the UI thread.
     */
    public RewardedVideoAdManager(Activity activity) {
        this.activity = activity;
        this.mainHandler = new android.os.Handler(activity.getMainLooper());
    }

    // RewardedVideoAd

    @Override
    public void loadAll() {
        Logger.info("input.loadAll");

        // Passes the empty string, which loadNetworks treats as "every adapter". Because isLoaded
        // rejects an empty unit, it returns false for every unit after loadAll.
        synchronized (lock) {
            startLoad("");
        }
    }

    @Override
    public void load(final String unitId) {
        Logger.info("input.load : " + unitId);

        synchronized (lock) {
            startLoad(unitId);
        }
    }

    /**
     * Runs under the lock. An overlapping load goes through postLoadFailed, which notifies the
     * listener but leaves the flags alone, so the load already running is not disturbed.
     */
    private void startLoad(final String unitId) {
        if (loadInProgress) {
            postLoadFailed(AdiscopeError.INTERNAL_ERROR);
            return;
        }

        // Clearing adReady first makes isLoaded return false until a network of this new round
        // reports loaded.
        adReady = false;
        loadPending = true;
        loadInProgress = true;
        currentUnitId = unitId;

        // showing
        if (awaitingOpen) {
            return;
        }

        // load
        if (loadInfo != null) {
            // With load info cached, only the adapter round is needed; it is posted to the main
            // thread instead of running inside the lock.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadNetworks(unitId);
                }
            });
            return;
        }

        // First load, or the first after an empty network list: the load info has to come from the
        // server before any adapter can be created.
        ApiCall<VideoLoadInfo> call = ApiClient.getService().getVideoLoadInfo();

        ApiClient.getInstance().enqueue(call, new ApiCallback<VideoLoadInfo>() {
            @Override
            public void onResponse(ApiCall<VideoLoadInfo> call, ApiResponse<VideoLoadInfo> response) {
                // A 401 is mapped to INITIALIZE_ERROR before the general success check, which
                // would otherwise report it as INTERNAL_ERROR.
                if (response.code() == 401) {
                    Logger.debug("Initialize failed.");
                    onLoadFailed(AdiscopeError.INITIALIZE_ERROR);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.debug("Server response failed.");
                    onLoadFailed(AdiscopeError.INTERNAL_ERROR);
                    return;
                }

                if (response.body() == null) {
                    Logger.debug("Response body is empty");
                    onLoadFailed(AdiscopeError.SERVER_SETTING_ERROR);
                    return;
                }

                loadInfo = response.body();

                // An empty network list makes loading impossible; clearing the cache forces the
                // next load to query the server again.
                if (loadInfo.getNetworks().isEmpty()) {
                    onLoadFailed(AdiscopeError.SERVER_SETTING_ERROR);
                    loadInfo = null;
                    return;
                }

                // Uses the unitId captured by this startLoad call, not currentUnitId.
                loadNetworks(unitId);
            }

            @Override
            public void onFailure(ApiCall<VideoLoadInfo> call, Throwable throwable) {
                Logger.debug("Fail to query VideoInfo");
                onLoadFailed(AdiscopeError.NETWORK_ERROR);
            }
        });
    }

    @Override
    public boolean isLoaded(String unitId) {
        synchronized (lock) {
            // Matches only the unit of the latest load. For example, after load("A") and a
            // successful round, isLoaded("A") is true, while isLoaded("B"), isLoaded(null) or a
            // check after show are all false.
            if (adReady == true && !TextUtils.isEmpty(unitId) && unitId.equals(currentUnitId)) {
                Logger.info("input.isLoaded : " + unitId + " : true");
                return true;
            }
            Logger.info("input.isLoaded : " + unitId + " : false");
            return false;
        }
    }

    @Override
    public boolean show() {
        Logger.info("input.show");

        synchronized (lock) {
            // This is the only path that returns false, and it makes no listener call; every other
            // path returns true and reports the outcome through the listener.
            if (showInProgress) {
                return false;
            }

            // The unit comes from the most recent load. It is copied to showUnitId so
            // showWhenReady still targets this show if a new load replaces currentUnitId.
            final String unitId = currentUnitId;
            showUnitId = unitId;

            // The failure is reported through the listener, yet show still returns true.
            if (adReady == false) {
                notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR);
                return true;
            }

            // The flags are set before the server round trip. Consuming adReady means a further
            // show needs a new successful load.
            awaitingOpen = true;
            showInProgress = true;
            adReady = false;

            // Drops waits left over from an earlier show so that stale adapter results cannot
            // trigger this one.
            waitingNetworks.clear();

            // Reached after loadAll, whose unit is empty; notifyShowFailed undoes the flags set
            // just above.
            if (TextUtils.isEmpty(unitId)) {
                notifyShowFailed(unitId, AdiscopeError.INVALID_REQUEST);
                return true;
            }

            ApiCall<VideoShowInfo> call = ApiClient.getService().getVideoShowInfo(unitId);

            ApiClient.getInstance().enqueue(call, new ApiCallback<VideoShowInfo>() {
                @Override
                public void onResponse(ApiCall<VideoShowInfo> call, ApiResponse<VideoShowInfo> response) {
                    // Same status mapping as the load request: 401, then any other failure, then a
                    // missing body.
                    if (response.code() == 401) {
                        Logger.debug("Initialize failed.");
                        notifyShowFailed(unitId, AdiscopeError.INITIALIZE_ERROR);
                        return;
                    }

                    if (!response.isSuccessful()) {
                        Logger.debug("Server response failed.");
                        notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR);
                        return;
                    }

                    final VideoShowInfo info = response.body();

                    if (info == null) {
                        Logger.debug("Response body is empty");
                        notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                        return;
                    }

                    // Stored before the checks below so that tryShow, and later onRewarded and
                    // getRewardItem, can find it by unit.
                    showInfos.put(unitId, info);

                    // Checks run in a fixed order, and only the first failing one is reported:
                    // inactive or not live, then time limited, then no networks.
                    if (!info.isActive()) {
                        notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                        return;
                    }

                    if (!info.isLive()) {
                        notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR);
                        return;
                    }

                    if (info.isTimeLimited()) {
                        notifyShowFailed(unitId, AdiscopeError.TIME_LIMIT);
                        return;
                    }

                    if (info.getNetworks().isEmpty()) {
                        notifyShowFailed(unitId, AdiscopeError.NO_FILL);
                        return;
                    }

                    // Before Android 6.0 (API 23), permissions are granted at install time, so no
                    // runtime request is needed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        tryShow(unitId);
                        return;
                    }

                    // Apps targeting API 22 or lower keep install-time permission grants even on
                    // newer devices.
                    if (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        tryShow(unitId);
                        return;
                    }

                    // Collects the union of permissions required by the adapters of the networks
                    // in the show info; networks without a created adapter contribute nothing.
                    Set<String> needPermission = new HashSet<>();

                    for (VideoShowInfo.NetworkMeta meta : info.getNetworks()) {
                        if (!adapters.containsKey(meta.getName())) {
                            continue;
                        }

                        String[] permissions = adapters.get(meta.getName()).getRequiredPermissions();
                        for (String permission : permissions) {
                            needPermission.add(permission);
                        }
                    }

                    if (needPermission.isEmpty()) {
                        tryShow(unitId);
                    } else {
                        String[] permissions = new String[needPermission.size()];
                        permissions = needPermission.toArray(permissions);
                        // Shows right away when every permission is already granted; otherwise it
                        // defers to a permission screen whose result arrives as a broadcast.
                        if (PermissionChecker.hasPermissions(activity, permissions)) {
                            tryShow(unitId);
                        } else {
                            ArrayList<String> permissionList = new ArrayList<>(needPermission);
                            requestPermissions(unitId, permissionList);
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<VideoShowInfo> call, Throwable throwable) {
                    Logger.debug("Fail to query VideoShowInfo");
                    notifyShowFailed(unitId, AdiscopeError.NETWORK_ERROR);
                }
            });
        }
        return true;
    }

    private void requestPermissions(final String unitId, ArrayList<String> permissions) {
        IntentFilter filter = new IntentFilter();
        // The broadcast action is the fully qualified name of AdapterRegistry; the permission
        // screen is expected to send it when it finishes.
        filter.addAction(AdapterRegistry.class.getName());

        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (activity == null) {
                    Logger.debug("activity is null in requestPermission");
                    return;
                }

                // Unregistering before tryShow makes the receiver one-shot. tryShow runs whatever
                // the grant result was and skips any adapter that still lacks its permissions.
                activity.unregisterReceiver(this);
                tryShow(unitId);
            }
        }, filter);

        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissions);
        // Started with request code 0; the broadcast, not onActivityResult, resumes the show.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Walks the networks in server order and shows the first one that is loaded and permitted. For
     * example, with networks [A, B, C], where A failed, B is still loading and C is neither loaded
     * nor loading, waits becomes {B} and the show stays pending until B reports.
     */
    private void tryShow(String unitId) {
        VideoShowInfo info = showInfos.get(unitId);

        // Reached when the show info was never stored for this unit, for example when the unit
        // changed between the request and the permission broadcast.
        if (info == null) {
            notifyShowFailed(unitId, AdiscopeError.NO_FILL);
            return;
        }

        Set<String> waits = new HashSet<>();
        for (VideoShowInfo.NetworkMeta meta : info.getNetworks()) {
            if (!adapters.containsKey(meta.getName())) {
                continue;
            }

            // Each network's server parameters are copied into a Bundle that is passed to both
            // isLoaded and showVideo.
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            MediationRewardedVideoAdAdapter adapter = adapters.get(meta.getName());
            // A network that is not loaded is waited for only if it is still in the current load
            // round; otherwise it is treated as failed and skipped.
            if (adapter.isLoaded(unitId, extras) == false) {
                if (loadingNetworks.contains(adapter.getName())) {
                    waits.add(adapter.getName());
                } else {
                    Logger.debug("skip (because of failed to load) : " + meta.getName());
                }
                continue;
            }

            if (!PermissionChecker.hasPermissions(activity, adapter.getRequiredPermissions())) {
                Logger.debug("skip (because of permission) : " + meta.getName());
                continue;
            }

            // The show report is sent before showVideo, and its response is ignored.
            reportAdShown(unitId, meta.getName());

            Logger.debug("showVideo : " + adapter.getName());
            adapter.showVideo(unitId, extras);
            // After the first successful showVideo, the adapter's onAdOpened or onAdFailedToShow
            // continues the flow.
            return;
        }

        // The show stays pending with awaitingOpen and showInProgress set; showWhenReady picks it
        // up as the waited networks report.
        if (waits.size() > 0) {
            waitingNetworks = waits;
            return;
        }

        // Nothing is loaded and nothing is still loading, so the show ends with no fill.
        notifyShowFailed(unitId, AdiscopeError.NO_FILL);
    }

    private void showWhenReady(MediationRewardedVideoAdAdapter adapter) {
        synchronized (lock) {
            // Results from networks this show is not waiting for are ignored.
            if (!waitingNetworks.contains(adapter.getName())) {
                return;
            }

            waitingNetworks.remove(adapter.getName());

            // The show may already have ended through notifyShowFailed; the wait entry is still
            // removed so the set drains.
            if (awaitingOpen == false) {
                return;
            }

            // Looks up the show info by showUnitId and matches the network by a case-insensitive
            // name.
            VideoShowInfo info = showInfos.get(showUnitId);
            for (VideoShowInfo.NetworkMeta meta : info.getNetworks()) {
                if (!meta.getName().equalsIgnoreCase(adapter.getName())) {
                    continue;
                }

                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }

                // A waited network that reports failure lands here and is skipped. For example,
                // with waits {B, D}: B fails, waits becomes {D} and nothing is reported; when D
                // loads, it is shown.
                if (adapter.isLoaded(showUnitId, extras) == false) {
                    Logger.debug("skip (because of failed to load) : " + meta.getName());
                    continue;
                }
                if (!PermissionChecker.hasPermissions(activity, adapter.getRequiredPermissions())) {
                    Logger.debug("skip (because of permission) : " + meta.getName());
                    continue;
                }

                reportAdShown(showUnitId, adapter.getName());

                Logger.debug("showVideo : " + adapter.getName());
                adapter.showVideo(showUnitId, extras);
                // The remaining waits are cleared so their later results cannot start a second
                // showVideo.
                waitingNetworks.clear();
                return;
            }

            // No fill is reported only once the last waited network has failed or been skipped.
            if (waitingNetworks.size() == 0) {
                notifyShowFailed(showUnitId, AdiscopeError.NO_FILL);
            }
        }
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        Logger.info("input.setRewardedVideoAdListener");
        synchronized (lock) {
            // Listener calls below are posted only while a listener is set.
            this.listener = rewardedVideoAdListener;
        }
    }

    // Inner

    public void updateUserIds() {
        // Pushes the current user id from SdkManager to every adapter already created; adapters
        // created later receive it through initialize.
        for (MediationRewardedVideoAdAdapter adapter : adapters.values()) {
            adapter.setUserId(SdkManager.getInstance().getUserId());
        }
    }

    // MediationRewardedVideoAdListener

    private void loadNetworks(String unitId) {
        // Runs one load round. Without cached load info it does nothing, which can happen when the
        // info was cleared after an empty network list.
        if (loadInfo == null) {
            return;
        }

        // Starts a fresh round; results from networks that are no longer tracked can then neither
        // report loaded nor trigger the last-network failure.
        loadingNetworks.clear();

        // Adapters are created only once per load info object, after which setInitialize(true)
        // marks it so later rounds reuse the adapters map.
        if (!loadInfo.isInitialize()) {
            Set<String> invalidNetwork = new HashSet<>();
            for (VideoLoadInfo.NetworkMeta meta : loadInfo.getValidNetworkMetas()) {
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }

                try {
                    // Each adapter class is looked up by AdapterClassResolver from the network
                    // name and built through its no-argument constructor via this class's class
                    // loader.
                    MediationRewardedVideoAdAdapter adapter = (MediationRewardedVideoAdAdapter)
                            RewardedVideoAdManager.class.getClassLoader().loadClass(
                                    AdapterClassResolver.getAdapterClassName(meta.getName())).newInstance();
                    // This manager is passed as the adapter's listener, which routes all of the
                    // adapter's callbacks to the methods below.
                    adapter.initialize(activity, SdkManager.getInstance().getUserId(),
                            SdkManager.getInstance().getMediaId(), this, extras);

                    if (adapter.isInitialized()) {
                        adapters.put(meta.getName(), adapter);
                    } else {
                        invalidNetwork.add(meta.getName());
                        Logger.warn("failed to initialize : " + adapter.getName());
                    }
                } catch (ClassNotFoundException e) {
                    // A missing adapter class, or any other failure during creation or
                    // initialization, only marks that network invalid, so one broken network does
                    // not stop the others.
                    invalidNetwork.add(meta.getName());
                    Logger.warn("Adiscope adapter not found : " + meta.getName());
                } catch (Throwable t) {
                    invalidNetwork.add(meta.getName());
                    Logger.warn("Adiscope adapter load failed : " + meta.getName());
                }
            }

            // The invalid networks are removed from the load info only after the loop over its
            // network list has finished.
            for (String network : invalidNetwork) {
                loadInfo.removeInvalidNetwork(network);
            }

            loadInfo.setInitialize(true);
        }

        Logger.debug("validAdapter : " + adapters.keySet());

        Set<String> networksToLoad = null;
        // An empty unit loads every created adapter. A named unit loads the networks configured
        // for it, and an unknown unit yields null and INVALID_REQUEST. For example, a unit mapped
        // to {A, B} loads A and B, while a unit mapped to no networks reports NO_FILL.
        if (unitId.isEmpty()) {
            networksToLoad = adapters.keySet();
        } else {
            if (loadInfo.getUnitInfo().containsKey(unitId)) {
                networksToLoad = loadInfo.getUnitInfo().get(unitId).keySet();
            }
        }

        if (networksToLoad == null) {
            onLoadFailed(AdiscopeError.INVALID_REQUEST);
            return;
        }
        if (networksToLoad.isEmpty()) {
            onLoadFailed(AdiscopeError.NO_FILL);
            return;
        }

        Logger.debug("networksToLoad : " + networksToLoad);

        if (networksToLoad.isEmpty()) {
            onLoadFailed(AdiscopeError.MEDIATION_ERROR);
            return;
        }

        // Every name is registered before any loadAd call, so an adapter that calls back during
        // loadAd still finds its name in loadingNetworks.
        loadingNetworks.addAll(networksToLoad);
        for (String name : networksToLoad) {
            Logger.debug("call loadAd : " + name);
            // A full load uses each network's general bundle, while a unit load uses the bundle
            // for that network and unit.
            if (unitId.isEmpty()) {
                adapters.get(name).loadAd(loadInfo.getNetworkBundle(name));
            } else {
                adapters.get(name).loadAd(loadInfo.getNetworkBundle(name, unitId));
            }
        }
    }

    /**
     * Only logged; loadNetworks reads the initialization result directly through isInitialized.
     */
    @Override
    public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
        Logger.debug("onInitializationSucceeded: " + adapter.getName());
    }

    @Override
    public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, AdiscopeError errorCode) {
        Logger.warn("onInitializationFailed: " + adapter.getName() + ", error: " + errorCode);
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        Logger.debug("onAdLoaded: " + adapter.getName());

        // Only the first network of the current round to load notifies, because notifyLoaded
        // clears loadPending. For example, with A and B loading, A notifies and B is just removed.
        if (loadPending && loadingNetworks.contains(adapter.getName())) {
            notifyLoaded();
        }
        loadingNetworks.remove(adapter.getName());

        // Every load result is also offered to a show that may be waiting on this network.
        showWhenReady(adapter);
    }

    @Override
    public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, AdiscopeError errorCode) {
        Logger.debug("onAdFailedToLoad: " + adapter.getName() + ", error: " + errorCode);

        // Checked before removal: failure is reported only when this adapter is the last one
        // outstanding and no earlier network has loaded. For example, with {A, B}, A failing
        // leaves {B}, and B failing then reports NO_FILL.
        if (loadInProgress && loadingNetworks.size() == 1
                && loadingNetworks.contains(adapter.getName())) {
            onLoadFailed(AdiscopeError.NO_FILL);
        }
        loadingNetworks.remove(adapter.getName());

        showWhenReady(adapter);
    }

    @Override
    public void onAdOpened(String unitId, MediationRewardedVideoAdAdapter adapter) {
        Logger.debug("onAdOpened: " + unitId + ", " + adapter.getName());

        Bundle params = new Bundle();
        // The event records the unit id in upper case together with the network name.
        params.putString("unitId", unitId.toUpperCase());
        params.putString("network", adapter.getName());
        EventTracker.getInstance().logEvent("rewardedVideoView", params);

        notifyOpened(unitId);
    }

    @Override
    public void onAdClosed(String unitId, MediationRewardedVideoAdAdapter adapter) {
        Logger.debug("onAdClosed: " + unitId + ", " + adapter.getName());
        notifyClosed(unitId);
    }

    @Override
    public void onRewarded(String unitId, MediationRewardedVideoAdAdapter adapter,
                           RewardItem rewardItem) {
        Logger.debug("onRewarded: " + unitId + ", " + adapter.getName() + ", RewardItem: " + rewardItem.toString());
        // The reward given to the listener comes from the stored show info for the unit; the
        // adapter's rewardItem appears only in the log line above.
        RewardItem reward = getRewardItem(unitId);

        Bundle params = new Bundle();
        params.putString("unitId", unitId.toUpperCase());
        params.putString("network", adapter.getName());
        params.putString("rewardUnit", reward.getType());
        params.putLong("rewardAmount", reward.getAmount());
        EventTracker.getInstance().logEvent("rewardedVideoRewarded", params);

        notifyRewarded(unitId, reward);

        for (VideoShowInfo.NetworkMeta meta : showInfos.get(unitId).getNetworks()) {
            if (!meta.getName().equals(adapter.getName())) {
                continue;
            }

            // For networks flagged for client reward, an extra analytics request is sent with the
            // show token and a composite id. For example, user "u1", unit "U" and media "m" give
            // "u1|U|m".
            if (meta.isClientReward()) {

                String videoToken = showInfos.get(unitId).getToken();
                String userId = SdkManager.getInstance().getUserId() + "|" +
                        unitId + "|" +
                        SdkManager.getInstance().getMediaId();

                Bundle rewardParams = new Bundle();
                rewardParams.putString("unitId", unitId);
                rewardParams.putString("network", adapter.getName());
                rewardParams.putString("videoToken", videoToken);
                rewardParams.putString("userId", userId);
                AnalyticsTracker.getInstance().track("requestVideoReward", rewardParams);
            }
        }
    }

    @Override
    public void onAdFailedToShow(String unitId, MediationRewardedVideoAdAdapter adapter, AdiscopeError adiscopeErrorCode) {
        // The event needs all three values; the listener is told about the failure even when some
        // of them are null.
        if (unitId != null && adapter != null && adiscopeErrorCode != null) {
            Logger.debug("onAdFailedToShow: " + unitId + ", " + adapter.getName() + ", error: " + adiscopeErrorCode);

            Bundle params = new Bundle();
            params.putString("unitId", unitId.toUpperCase());
            params.putString("network", adapter.getName());
            params.putInt("errorCode", adiscopeErrorCode.getCode());
            EventTracker.getInstance().logEvent("rewardedVideoFailToShow", params);
        }

        notifyShowFailed(unitId, adiscopeErrorCode);
    }

    private void notifyLoaded() {
        // Ends the round as a success: no further load is pending and show is now allowed.
        loadPending = false;
        loadInProgress = false;
        adReady = true;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdLoaded");
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }
    }

    private void onLoadFailed(final AdiscopeError errorCode) {
        // Ends the round as a failure, which lets a new load start; adReady was already cleared by
        // startLoad.
        loadPending = false;
        loadInProgress = false;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdFailedToLoad : " + String.valueOf(errorCode));
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            });
        }
    }

    /**
     * Notifies the listener without touching any flag; used to reject a load that overlaps one
     * already running.
     */
    private void postLoadFailed(final AdiscopeError errorCode) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdFailedToLoad : " + String.valueOf(errorCode));
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            });
        }
    }

    private void notifyOpened(final String unitId) {
        // Clearing awaitingOpen lets loads proceed, while showInProgress stays set until the ad
        // closes.
        awaitingOpen = false;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdOpened : " + unitId);
                    listener.onRewardedVideoAdOpened(unitId);
                }
            });
        }

        // Runs the held-back load now, using the unit recorded when it was requested.
        if (loadInProgress) {
            loadNetworks(currentUnitId);
        }
    }

    private void notifyClosed(final String unitId) {
        // Clearing this flag is what allows the next show to start.
        showInProgress = false;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdClosed : " + unitId);
                    listener.onRewardedVideoAdClosed(unitId);
                }
            });
        }
    }

    private void notifyRewarded(final String unitId, final RewardItem reward) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null reward only shortens the log line; it is still passed to the
                    // listener.
                    Logger.info("output.onRewarded : " + unitId + (reward != null ?
                            ", " + reward.getType() + ", " + reward.getAmount() : ""));
                    listener.onRewarded(unitId, reward);
                }
            });
        }
    }

    /**
     * Clears both show flags so the next show can start, and releases a load that was deferred
     * while the show was pending.
     */
    private void notifyShowFailed(final String unitId, final AdiscopeError errorCode) {
        // Computed before awaitingOpen is cleared, because that flag is the only sign the load was
        // held back. For example, a show pending when load("X") arrives ends here and then runs
        // loadNetworks("X").
        boolean loadDeferred = awaitingOpen && loadInProgress;
        awaitingOpen = false;
        showInProgress = false;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdFailedToShow : "
                            + unitId + ", "
                            + String.valueOf(errorCode));
                    listener.onRewardedVideoAdFailedToShow(unitId, errorCode);
                }
            });
        }

        if (loadDeferred) {
            loadNetworks(currentUnitId);
        }
    }

    /**
     * Takes the reward unit and amount from the show info when called, so the returned item keeps
     * those values even if the info for the unit is later replaced.
     */
    private RewardItem getRewardItem(final String unitId) {
        final VideoShowInfo info = showInfos.get(unitId);
        final String rewardUnit = info.getRewardUnit();
        final long rewardAmount = info.getRewardAmount();

        return new RewardItem() {
            @Override
            public String getType() {
                return rewardUnit;
            }

            @Override
            public long getAmount() {
                return rewardAmount;
            }
        };
    }

    private void reportAdShown(String unitId, String provider) {
        // Fire-and-forget: both callbacks are empty, so the outcome of the report never affects
        // the show.
        ApiCall<Void> call = ApiClient.getService().reportShow(unitId, provider);

        ApiClient.getInstance().enqueue(call, new ApiCallback<Void>() {
            @Override
            public void onResponse(ApiCall<Void> call, ApiResponse<Void> response) {}

            @Override
            public void onFailure(ApiCall<Void> call, Throwable t) {}
        });
    }
}
