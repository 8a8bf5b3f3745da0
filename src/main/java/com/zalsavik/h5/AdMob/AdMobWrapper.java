/*
 * Singleton that exposes Google Mobile Ads rewarded video, interstitial and banner ads to script
 * code through static methods. init creates the three ad objects in one UI-thread runnable and
 * adds the banner, hidden, to the window's decor view. Most later calls queue their work the same
 * way through Core.runOnUiThread and return early when the ad object they need is still null. The
 * listener classes write the load flags and report each ad event back to script via Core.sendMsg,
 * and the isLoaded methods read those flags on the calling thread. onResume and onPause forward
 * pause and resume to the rewarded video ad.
 */
package com.zalsavik.h5.AdMob;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zalsavik.h5.Core;

import org.cocos2dx.javascript.AppActivity;

public class AdMobWrapper {
    private static final String TAG = AdMobWrapper.class.getSimpleName();

    /**
     * Module name used as the script-side receiver, so events arrive as H5.AdMob.<event>(...)
     * calls.
     */
    protected static final String PACKAGE = "H5.AdMob";

    private static AdMobWrapper mInstance;

    private AdMobWrapper() {
    }

    public static AdMobWrapper getInstance() {
        if(mInstance == null)
        {
            mInstance = new AdMobWrapper();
        }

        return mInstance;
    }

    private RewardedVideoAd mRewardedVideoAd;

    private InterstitialAd mInterstitialAd;

    protected AdView mBannerAd;
    private FrameLayout.LayoutParams mBannerLayout;
    /**
     * Banner background color, stored here so a color set before init's runnable runs is still
     * applied when the AdView is created.
     */
    private int mBannerBackground = Color.parseColor("#000000");

    private Boolean isInitialize = false;
    /**
     * True once loadAd has given the interstitial its ad unit id and listener, which happens only
     * on the first loadAd call after init.
     */
    private Boolean isInterstitialAdSetup = false;
    /**
     * Written by InterstitialListener: true on load, false on failure, open, leave or close.
     */
    protected Boolean isInterstitialLoaded = false;
    /**
     * Lets loadBannerAd set the ad unit id and send a request only once.
     */
    protected Boolean isBannerInitialize = false;
    /**
     * Set true by BannerListener.onAdLoaded; no method here resets it.
     */
    protected Boolean isBannerLoaded = false;
    /**
     * Set true by RewardedVideoListener on load, and cleared by its other callbacks and by
     * loadRewardedVideoAd.
     */
    protected Boolean isRewardVideoLoaded = false;

    public static void init(final String appId) {
        if(getInstance().isInitialize) {
            return;
        }
        // Marked before the runnable is queued, so a second init that arrives before the runnable
        // runs still returns at once.
        getInstance().isInitialize = true;

        // The default banner is full width and 50 dp tall; at density 2.0 that is 100 px. The
        // layout is built outside the runnable so that setBannerRect calls queued after init find
        // it.
        int heightPx = (int)dpToPixel(50.0f);
                getInstance().mBannerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);

        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();
                AppActivity activity = (AppActivity)AppActivity.getContext();

                // The SDK is initialized before any ad object is created in the same runnable.
                MobileAds.initialize(activity, appId);
                
                instance.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                instance.mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener());

                instance.mInterstitialAd = new InterstitialAd(activity);

                instance.mBannerAd = new AdView(activity);
                instance.mBannerAd.setAdSize(AdSize.SMART_BANNER);
                instance.mBannerAd.setAdListener(new BannerListener());
                instance.mBannerAd.setBackgroundColor(instance.mBannerBackground);
                instance.mBannerAd.setLayoutParams(instance.mBannerLayout);
                // The banner stays GONE until showBannerAd, so adding it to the decor view does
                // not display it yet.
                instance.mBannerAd.setVisibility(View.GONE);

                // Because the banner is added straight to the decor view, it lies over the game
                // view and its margins are measured from the window.
                ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
                decorView.addView(instance.mBannerAd);
            }
        });
        
    }

    public static void setAppVolume(final float volume) {
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.setAppVolume(volume);
            }
        });
    }

    public static void setAppMuted(final boolean isMute)
    {
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.setAppMuted(isMute);
            }
        });
    }

    public static void setBannerBackground(final String color)
    {
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();
                // The color is stored even when the AdView does not exist yet, so init applies it
                // later; Color.parseColor throws IllegalArgumentException on a string it cannot
                // parse.
                instance.mBannerBackground = Color.parseColor(color);

                if(instance.mBannerAd == null)
                {
                    return;
                }

                instance.mBannerAd.setBackgroundColor(instance.mBannerBackground);
            }
        });
    }

    public static void setBannerRect(final int left, final int top, final int width, final int height) {
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                instance.mBannerLayout.leftMargin = left;
                instance.mBannerLayout.topMargin = top;
                // Zero means fill the parent. For example, setBannerRect(0, 100, 0, 150) gives a
                // full-width banner 150 px tall, 100 px from the top. The values are pixels, as
                // LayoutParams takes them.
                instance.mBannerLayout.width = (width != 0) ? width : FrameLayout.LayoutParams.MATCH_PARENT;
                instance.mBannerLayout.height = (height != 0) ? height : FrameLayout.LayoutParams.MATCH_PARENT;

                if(instance.mBannerAd == null)
                {
                    return;
                }

                instance.mBannerAd.setLayoutParams(instance.mBannerLayout);
            }
        });
    }

    public static void loadBannerAd(final String adUnitId) {
        Log.d(TAG, "loadBannerAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                // Only the first call after init reaches the request. Later calls, even with
                // another ad unit id, do nothing, since isBannerInitialize is never cleared.
                if(instance.mBannerAd == null || instance.isBannerInitialize)
                {
                    return;
                }
                instance.isBannerInitialize= true;

                instance.mBannerAd.setAdUnitId(adUnitId);
                instance.mBannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public static void showBannerAd() {
        Log.d(TAG, "showBannerAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                if (instance.mBannerAd == null)
                {
                    return;
                }

                instance.mBannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideBannerAd() {
        Log.d(TAG, "hideBannerAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                if (instance.mBannerAd == null)
                {
                    return;
                }

                instance.mBannerAd.setVisibility(View.GONE);
            }
        });
    }

    public static boolean isLoadedBannerAd()
    {
        // Reads the flag on the calling thread; the result is false until init's runnable has
        // created the banner.
        AdMobWrapper instance = getInstance();
        if(instance.mBannerAd == null)
        {
            return false;
        }

        return instance.isBannerLoaded;
    }

    public static void loadRewardedVideoAd(final String id) {
        Log.d(TAG, "loadRewardedVideoAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                if (instance.mRewardedVideoAd == null)
                {
                    return;
                }
                // Cleared before the request so isLoadedRewardedVideoAd reports false until this
                // request's onRewardedVideoAdLoaded. The id is passed again on every call.
                instance.isRewardVideoLoaded = false;
                instance.mRewardedVideoAd.loadAd(id, new AdRequest.Builder().build());
            }
        });
    }

    public static void showRewardedVideoAd() {
        Log.d(TAG, "showRewardedVideoAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                if (instance.mRewardedVideoAd == null)
                {
                    return;
                }
                // No loaded check is made here; isLoadedRewardedVideoAd gives that state.
                instance.mRewardedVideoAd.show();
            }
        });
    }

    public static boolean isLoadedRewardedVideoAd()
    {
        AdMobWrapper instance = getInstance();

        if (instance.mRewardedVideoAd == null)
        {
            return false;
        }

        Log.d(TAG, "isLoadedRewardedVideoAd: "+ instance.isRewardVideoLoaded);
        return instance.isRewardVideoLoaded;
    }

    public static void loadAd(final String adUnitId) {
        Log.d(TAG, "loadAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                // Cleared first so isLoadedAd is false until this request's onAdLoaded.
                instance.isInterstitialLoaded = false;
                // The ad unit id and listener are set only once, so a later call with a different
                // id still loads with the first one.
                if(!instance.isInterstitialAdSetup && instance.mInterstitialAd != null) {
                    instance.isInterstitialAdSetup = true;

                    instance.mInterstitialAd.setAdUnitId(adUnitId);
                    instance.mInterstitialAd.setAdListener(new InterstitialListener());
                }

                // If init's runnable has not run yet, the failure is reported to script with code
                // -1 and no request is sent.
                if (instance.mInterstitialAd == null) {
                    Core.sendMsg(PACKAGE, "onAdFailedToLoad", String.valueOf(-1));
                    return;
                }

                instance.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public static void showAd() {
        Log.d(TAG, "showAd: ");
        Core.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobWrapper instance = getInstance();

                if (instance.mInterstitialAd == null) {
                    return;
                }

                instance.mInterstitialAd.show();
            }
        });
    }

    public static boolean isLoadedAd() {
        // Unlike the other checks, this one does not test for a null ad; before init the flag is
        // simply still false.
        AdMobWrapper instance = getInstance();

        Log.d(TAG, "isInterstitialLoaded: " + instance.isInterstitialLoaded);
        return instance.isInterstitialLoaded;
    }

    /**
     * Proportional sizing. With curSize null it returns dst * maxSize / wantSize, e.g. 100 * 50 /
     * 200 = 25; otherwise it returns wantSize * curSize / dst, e.g. 200 * 25 / 100 = 50.
     */
    private static float scaleTo(float dst, float wantSize, Float curSize, Float maxSize) {
        if (curSize == null) {
            return dst * maxSize / wantSize;
        }
        return wantSize * curSize / dst;
    }

    private static float pixelToDp(float pixel) {
        // Divides by display density: 100 px at density 2.0 is 50 dp.
        return pixel / AppActivity.getContext().getResources().getDisplayMetrics().density;
    }

    private static float dpToPixel(float dp) {
        return dp * AppActivity.getContext().getResources().getDisplayMetrics().density;
    }
    
    private static float ratio(float w, float h)
    {
        return w / h;
    }

    //RewardedVideoAd
    public void onResume(Context context) {
        // Forwards resume to the rewarded video ad; a no-op until init's runnable has created it.
        if(mRewardedVideoAd == null) {
            return;
        }

        mRewardedVideoAd.resume(context);
    }

    //RewardedVideoAd
    public void onPause(Context context){
        // Forwards pause to the rewarded video ad; a no-op until init's runnable has created it.
        if(mRewardedVideoAd == null) {
            return;
        }

        mRewardedVideoAd.pause(context);
    }

}
