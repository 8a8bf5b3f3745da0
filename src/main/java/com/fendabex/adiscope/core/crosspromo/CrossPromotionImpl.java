/*
 * Implements cross promotion: initialization, three kinds of promotional popup and the listener
 * notifications that go with them. Each show method refuses to start while another popup is in
 * progress, fetches its ads from ApiClient, filters them against the screen orientation and then
 * opens a dialog. The response handlers and the dialogs report back through the notify methods,
 * which post listener calls to the UI thread; notifyOpened locks the activity's orientation and
 * notifyClosed restores it. The type numbers 1, 2 and 3 given to the listener are the ones used by
 * showMoreGames, showFullScreenPopup and showEndingPopup respectively.
 */
package com.fendabex.adiscope.core.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Surface;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.crosspromo.dialog.EndingPopupDialog;
import com.fendabex.adiscope.core.crosspromo.dialog.FullScreenPopupDialog;
import com.fendabex.adiscope.core.crosspromo.dialog.MoreGamesDialog;
import com.fendabex.adiscope.core.image.ImageConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendabex.adiscope.core.model.cross.CrossInit;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.model.cross.EndingBanner;
import com.fendabex.adiscope.core.model.cross.EndingPopupImageUrl;
import com.fendabex.adiscope.core.model.cross.FullScreenBanner;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.cross.CrossPromotion;
import com.fendabex.adiscope.cross.CrossPromotionListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CrossPromotionImpl implements CrossPromotion {
    /**
     * Held while a call checks isShowing, stores its activity and enqueues its request.
     */
    private final Object lock = new Object();
    /**
     * Replaced by every initialize and show call; the notify methods post to whichever activity
     * was stored last, and with none stored their notices are dropped.
     */
    private Activity activity;
    private CrossPromotionListener listener;
    private String trackingInfo;
    /**
     * Set when a show call starts and cleared only by notifyFailedToShow and notifyClosed, so a
     * popup that opens keeps later show calls out until its dialog reports closing.
     */
    private boolean isShowing = false;

    /**
     * Requested orientation captured by notifyOpened and put back by notifyClosed.
     */
    private int savedOrientation;

    @Override
    public void initialize(Activity activity) {
        Logger.debug("input.CrossPromotion.initialize");
        ImageConfig.init(activity);

        synchronized (lock) {
            this.activity = activity;

            ApiCall<CrossInit> call = ApiClient.getInstance().getApi().getCrossInit();
            // Inside the handlers, activity is the method parameter; the stored field is reached
            // through CrossPromotionImpl.this.
            ApiClient.getInstance().enqueue(call, new ApiCallback<CrossInit>() {
                @Override
                public void onResponse(ApiCall<CrossInit> call, ApiResponse<CrossInit> response) {
                    // An unsuccessful response reports nothing to the listener; only a network
                    // failure produces onInitializationFailed.
                    if (response.isSuccessful()) {
                        notifyInitializationSucceeded();

                        // Images are preloaded only after success has been announced, and only
                        // when the body carries an image list.
                        if (response.body() != null && response.body().getImages() != null) {
                            preloadImages(activity, response.body().getImages());
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<CrossInit> call, Throwable t) {
                    notifyInitializationFailed(AdiscopeError.NETWORK_ERROR);
                }
            });
        }
    }

    @Override
    public void setTrackingInfo(String trackingInfo) {
        Logger.debug("input.CrossPromotion.setTrackingInfo");
        this.trackingInfo = trackingInfo;
    }

    @Override
    public void setCrossPromotionListener(CrossPromotionListener listener) {
        Logger.debug("input.CrossPromotion.setCrossPromotionListener");
        this.listener = listener;
    }

    @Override
    public void showMoreGames(Activity activity) {
        Logger.debug("input.CrossPromotion.showMoreGames");

        synchronized (lock) {
            // A second show call while a popup is in progress returns without any callback.
            if (isShowing) {
                return;
            }
            isShowing = true;
            this.activity = activity;

            ApiCall<MoreGamesBanner> call = ApiClient.getInstance().getApi().getMoreGames();
            ApiClient.getInstance().enqueue(call, new ApiCallback<MoreGamesBanner>() {
                @Override
                public void onResponse(ApiCall<MoreGamesBanner> call, ApiResponse<MoreGamesBanner> response) {
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(1, AdiscopeError.INTERNAL_ERROR);
                    } else {
                        // A missing body, a missing list or an empty list counts as NO_FILL, while
                        // a non-successful response counts as INTERNAL_ERROR.
                        if (response.body() == null || response.body().getDisplayAdList() == null || response.body().getDisplayAdList().isEmpty()) {
                            notifyFailedToShow(1, AdiscopeError.NO_FILL);
                        } else {
                            List<DisplayAd> moreGamesList = response.body().getDisplayAdList();

                            // Walks backwards so removing index i leaves the indices still to
                            // visit unchanged. In portrait an ad without a vertical image URL is
                            // dropped, in landscape one without a horizontal URL; any other
                            // orientation value keeps every ad. The orientation is read from the
                            // stored activity field.
                            for (int i = moreGamesList.size() - 1; i >= 0; i--) {
                                int orientation = CrossPromotionImpl.this.activity.getResources().getConfiguration().orientation;
                                if ((orientation == Configuration.ORIENTATION_PORTRAIT) && TextUtils.isEmpty(moreGamesList.get(i).getVerticalImageUrl())) {
                                    moreGamesList.remove(i);
                                } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && TextUtils.isEmpty(moreGamesList.get(i).getHorizontalImageUrl())) {
                                    moreGamesList.remove(i);
                                }
                            }

                            // Ascending priority: an ad with priority 1 is placed before one with
                            // priority 5.
                            Collections.sort(moreGamesList, new Comparator<DisplayAd>() {
                                @Override
                                public int compare(DisplayAd ad1, DisplayAd ad2) {
                                    return ad1.getPriority() - ad2.getPriority();
                                }
                            });

                            // The dialog is built from the whole response body, and no impression
                            // is tracked for this popup here.
                            MoreGamesDialog moreGamesDialog = MoreGamesDialog.newInstance(response.body());
                            moreGamesDialog.show(activity.getFragmentManager(), MoreGamesDialog.class.getSimpleName());

                            notifyOpened(1);
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<MoreGamesBanner> call, Throwable t) {
                    notifyFailedToShow(1, AdiscopeError.NETWORK_ERROR);
                }
            });
        }
    }

    @Override
    public void showFullScreenPopup(Activity activity) {
        Logger.debug("input.CrossPromotion.showFullScreenPopup");

        synchronized (lock) {
            if (isShowing) {
                return;
            }
            isShowing = true;
            this.activity = activity;

            ApiCall<FullScreenBanner> call = ApiClient.getInstance().getApi().getFullScreen();
            ApiClient.getInstance().enqueue(call, new ApiCallback<FullScreenBanner>() {
                @Override
                public void onResponse(ApiCall<FullScreenBanner> call, ApiResponse<FullScreenBanner> response) {
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(2, AdiscopeError.INTERNAL_ERROR);
                    } else {
                        if (response.body() == null || response.body().getDisplayAdList() == null || response.body().getDisplayAdList().isEmpty()) {
                            notifyFailedToShow(2, AdiscopeError.NO_FILL);
                        } else {
                            List<DisplayAd> fullScreenList = response.body().getDisplayAdList();

                            for (int i = fullScreenList.size() - 1; i >= 0; i--) {
                                // Same backward orientation filter as the more-games popup.
                                int orientation = CrossPromotionImpl.this.activity.getResources().getConfiguration().orientation;
                                if ((orientation == Configuration.ORIENTATION_PORTRAIT) && TextUtils.isEmpty(fullScreenList.get(i).getVerticalImageUrl())) {
                                    fullScreenList.remove(i);
                                } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && TextUtils.isEmpty(fullScreenList.get(i).getHorizontalImageUrl())) {
                                    fullScreenList.remove(i);
                                }
                            }

                            // Drops ads whose package has a launch intent on this device, so apps
                            // already installed are not promoted.
                            for (int i = fullScreenList.size() - 1; i >= 0; i--) {
                                if (isAppInstalled(activity, fullScreenList.get(i).getPackageId())) {
                                    fullScreenList.remove(i);
                                }
                            }

                            // The hidden map is loaded once and checked for every remaining item;
                            // ads for which shouldShow returns false are dropped.
                            Map<Long, Long> map = FullScreenPopupDialog.loadTodayHiddenMap(activity);
                            for (int i = fullScreenList.size() - 1; i >= 0; i--) {
                                if (!FullScreenPopupDialog.shouldShow(activity, map, fullScreenList.get(i).getItemId())) {
                                    fullScreenList.remove(i);
                                }
                            }

                            Collections.sort(fullScreenList, new Comparator<DisplayAd>() {
                                @Override
                                public int compare(DisplayAd ad1, DisplayAd ad2) {
                                    return ad1.getPriority() - ad2.getPriority();
                                }
                            });

                            // The filters can empty the list, which is then reported as NO_FILL;
                            // otherwise only the first ad, the one with the lowest priority value,
                            // is shown and its impression tracked.
                            if (!fullScreenList.isEmpty()) {
                                FullScreenPopupDialog fullScreenPopupDialog = FullScreenPopupDialog.newInstance(fullScreenList.get(0));
                                fullScreenPopupDialog.show(activity.getFragmentManager(), FullScreenPopupDialog.class.getSimpleName());

                                notifyOpened(2);
                                CrossImpressionTracker.trackImpression(fullScreenList.get(0));
                            } else {
                                notifyFailedToShow(2, AdiscopeError.NO_FILL);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<FullScreenBanner> call, Throwable t) {
                    notifyFailedToShow(2, AdiscopeError.NETWORK_ERROR);
                }
            });
        }
    }

    @Override
    public void showEndingPopup(Activity activity) {
        Logger.debug("input.CrossPromotion.showEndingPopup");

        synchronized (lock) {
            if (isShowing) {
                return;
            }
            isShowing = true;
            this.activity = activity;

            ApiCall<EndingBanner> call = ApiClient.getInstance().getApi().getEnding();
            ApiClient.getInstance().enqueue(call, new ApiCallback<EndingBanner>() {
                @Override
                public void onResponse(ApiCall<EndingBanner> call, ApiResponse<EndingBanner> response) {
                    if (!response.isSuccessful()) {
                        notifyFailedToShow(3, AdiscopeError.INTERNAL_ERROR);
                    } else {
                        // The ending popup carries a single ad instead of a list.
                        if (response.body() == null || response.body().getDisplayAd() == null) {
                            notifyFailedToShow(3, AdiscopeError.NO_FILL);
                        } else {
                            DisplayAd displayAd = response.body().getDisplayAd();

                            int orientation = CrossPromotionImpl.this.activity.getResources().getConfiguration().orientation;
                            // Same orientation rule as the list popups: in portrait a missing
                            // vertical URL, in landscape a missing horizontal URL, turns the
                            // response into NO_FILL.
                            boolean shouldShow = true;
                            if ((orientation == Configuration.ORIENTATION_PORTRAIT) && TextUtils.isEmpty(displayAd.getVerticalImageUrl())) {
                                shouldShow = false;
                            } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && TextUtils.isEmpty(displayAd.getHorizontalImageUrl())) {
                                shouldShow = false;
                            }

                            if (shouldShow) {
                                EndingPopupDialog endingPopupDialog = EndingPopupDialog.newInstance(displayAd);
                                endingPopupDialog.show(activity.getFragmentManager(), EndingPopupDialog.class.getSimpleName());

                                notifyOpened(3);
                                CrossImpressionTracker.trackImpression(displayAd);
                            } else {
                                notifyFailedToShow(3, AdiscopeError.NO_FILL);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<EndingBanner> call, Throwable t) {
                    notifyFailedToShow(3, AdiscopeError.NETWORK_ERROR);
                }
            });
        }
    }

    /**
     * Queues a load for each entry's image URL that matches the current orientation, with no
     * completion listener; empty URLs are skipped and any other orientation value loads nothing.
     */
    private void preloadImages(Activity activity, List<EndingPopupImageUrl> imageList) {
        int orientation = activity.getResources().getConfiguration().orientation;
        for (EndingPopupImageUrl url : imageList) {
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && !TextUtils.isEmpty(url.getHorizontalImageUrl())) {
                ImageLoader.getInstance().loadImage(url.getHorizontalImageUrl(), null);
            }
            if ((orientation == Configuration.ORIENTATION_PORTRAIT) && !TextUtils.isEmpty(url.getVerticalImageUrl())) {
                ImageLoader.getInstance().loadImage(url.getVerticalImageUrl(), null);
            }
        }
    }

    /**
     * Counts as installed only when the package manager returns a launch intent for it; a null or
     * empty package name is treated as not installed.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent != null;
        }

        return false;
    }

    /**
     * Read by CrossImpressionTracker for every tracking event it sends.
     */
    public String getTrackingInfo() {
        return trackingInfo;
    }

    /**
     * Has to run before notifyClosed, which restores the orientation saved here. The current
     * display rotation is turned into a fixed orientation, so rotation 90 requests LANDSCAPE and
     * rotation 270 REVERSE_LANDSCAPE, keeping the screen from turning while the popup is up; an
     * unknown rotation leaves the request unchanged.
     */
    public void notifyOpened(final int type) {
        savedOrientation = activity.getRequestedOrientation();
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;

            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            default:
                break;
        }

        if (activity != null) {
            // The listener is read when the posted task runs, so one set after posting still
            // receives the event and a null listener at that moment drops it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onOpened : " + type);
                        listener.onOpened(type);
                    }
                }
            });      // run on UI Thread
        }
    }

    public void notifyFailedToShow(final int type, final AdiscopeError error) {
        // Clearing the flag lets the next show call proceed; the orientation is untouched because
        // notifyOpened has not run on this path.
        isShowing = false;

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onFailedToShow : " + type + ", " + error);
                        listener.onFailedToShow(type, error);
                    }
                }
            });      // run on UI Thread
        }
    }

    /**
     * Only forwards the event; it leaves isShowing and the orientation alone, so the popup still
     * counts as showing until notifyClosed.
     */
    public void notifyLeftApplication(final int type) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onLeftApplication : " + type);
                        listener.onLeftApplication(type);
                    }
                }
            });      // run on UI Thread
        }
    }


    /**
     * The flag is passed through to the listener unchanged.
     */
    public void notifyClosed(final int type, final int flag) {
        // Clears the showing flag and puts back the orientation that was requested before
        // notifyOpened.
        isShowing = false;
        activity.setRequestedOrientation(savedOrientation);

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onClosed : " + type + ", flag : " + flag);
                        listener.onClosed(type, flag);
                    }
                }
            });      // run on UI Thread
        }
    }

    public void notifyInitializationSucceeded() {
        // Initialization notices are posted through the activity stored by initialize unless a
        // show call has replaced it since.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onInitializationSucceeded");
                        listener.onInitializationSucceeded();
                    }
                }
            });      // run on UI Thread
        }
    }

    public void notifyInitializationFailed(final AdiscopeError error) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.debug("output.CrossPromotion.onInitializationFailed : " + error);
                        listener.onInitializationFailed(error);
                    }
                }
            });      // run on UI Thread
        }
    }
}
