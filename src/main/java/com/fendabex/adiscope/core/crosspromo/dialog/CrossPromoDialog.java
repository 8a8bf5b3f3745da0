/*
 * Base dialog fragment for the cross-promotion popups. It styles a retained, title-less dialog
 * with a transparent fullscreen window and inflates the layout the subclass names. Once the
 * activity exists it calls bindListeners and then bindData, or dismisses at once if the SDK
 * reports no activity. While shown, it sizes the window by orientation and pauses, resumes and
 * stops the shared ImageLoader along with the lifecycle. Subclasses send clicks to handleAdClick,
 * which reports leaving the app with the subclass's popup type. On destroy, the close is reported
 * through notifyClosed.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.crosspromo.CrossImpressionTracker;
import com.fendabex.adiscope.core.crosspromo.CrossPromotionImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.sdk.R;

/**
 * 프로모션 Dialog 의 base 클래스.
 */
public abstract class CrossPromoDialog extends DialogFragment {

    @Override
    public void onDestroy() {
        // Runs before the close is reported, so the listener hears of it only after the fragment
        // is torn down.
        super.onDestroy();

        //외부에서 onUnbind 되었다거나 초기화 되었다거나 하는 경우에는 미사용
        if (SdkManager.getInstance().getCrossPromotion() != null) {
            // Only these three subclasses report a close; any other subclass destroys silently.
            // For the ending popup the second argument is 1 when the leave button was pressed and
            // 0 otherwise.
            if (this instanceof MoreGamesDialog) {
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(getPopupType(), 0);
            } else if (this instanceof FullScreenPopupDialog) {
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(getPopupType(), 0);
            } else if (this instanceof EndingPopupDialog) {
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(getPopupType(),
                        ((EndingPopupDialog)this).isLeaveClicked() ? 1 : 0);
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fragment instance across configuration changes, so fields set in subclasses
		// survive a rotation; onDestroyView depends on this flag.
		setRetainInstance(true);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cross_dialog);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must come before the dialog gets its content, and the dialog fragment
            // sets the content only after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the dialog do not close it, so only the subclass buttons, a failed
            // image load or a missing activity dismiss it.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.setCanceledOnTouchOutside(false);
        return inflater.inflate(getLayoutResId(), container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses' onViewCreated has already run at this point, so the view fields that
        // bindListeners and bindData use are set.
        if (!SdkManager.getInstance().hasActivity()) {
            //Activity 가 없다면 Ad 가 존재해도 처리할 수 없으므로 skip.
            dismiss();
        } else {
            //init view
            bindListeners();
            bindData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips both the loader resume and the sizing when the dialog or its window is gone.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        ImageLoader.getInstance().resume();

        // Portrait fills the width and wraps the height, and landscape does the reverse, so the
        // popup spans the screen's shorter side.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        //set size
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing holds pending image tasks until onResume calls resume; stop in onStop cancels
        // them instead.
        ImageLoader.getInstance().pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageLoader.getInstance().stop();
    }

    @Override
    public void onDestroyView() {
	    //Dialog 인 경우, setRetainInstance 에서 발생하는 dismiss 메시지 무시(rotate change 시 재생성되게끔)
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            // Cleared before super.onDestroyView dismisses the dialog, so that dismissal does not
            // reach the fragment and remove it during a rotation.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

	/**
	 * 화면 방향에 따른 배너 이미지 URL을 반환한다.
	 */
    String getBannerUrl(DisplayAd displayAd) {
        // Landscape prefers the horizontal image when it is non-empty. Otherwise the vertical
        // image wins, and the horizontal one is the last resort even if empty. Example: in
        // portrait with only a horizontal URL, the horizontal URL is returned.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !TextUtils.isEmpty(displayAd.getHorizontalImageUrl())) {
            return displayAd.getHorizontalImageUrl();
        }

        if (!TextUtils.isEmpty(displayAd.getVerticalImageUrl())) {
            return displayAd.getVerticalImageUrl();
        } else {
            return displayAd.getHorizontalImageUrl();
        }
    }

	/**
	 * Ad 클릭에 대한 처리를 수행한다.
	 */
	boolean handleAdClick(DisplayAd ad) {
        //adiscope - ad click tracking
        //설치된 앱 중 우선.
        if (launchApp(ad.getPackageId())) {
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            // Order is installed app, then store page, then link. Only the store path tracks with
            // true. The link is tried when the package id is empty or no app opens the store page.
            CrossImpressionTracker.trackClick(ad, false);
            // Returns true as soon as one route starts an activity or hands off a link; false
            // means the package id and link were both empty and no launchable app existed. Callers
            // here ignore the result.
            return true;
        } else if (openMarket(ad.getPackageId(), ad.getReferrer())) { //마켓 이동.
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            CrossImpressionTracker.trackClick(ad, true);
            return true;
        } else if (openLink(ad.getLink())) { //링크 처리.
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            CrossImpressionTracker.trackClick(ad, false);
            return true;
        }
        return false;
    }

    /**
     * 패키지 네임과 일치하는 설치된 앱을 실행시킨다.
     */
    private boolean launchApp(String packageId) {
        if (TextUtils.isEmpty(packageId)) {
            return false;
        }
        // Returns null when the package is not installed or has no launcher activity, which sends
        // handleAdClick on to the store route.
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageId);

        if (launchIntent == null) {
            return false;
        }
        // The launched app opens in its own task rather than above this dialog's activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
        return true;
    }

    /**
     * 링크가 있는 경우, 해당 링크를 open 한다.
     */
    private boolean openLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // Returns true for any non-empty link, whatever openUrl then does, so this route ends the
        // chain.
        CommonUtils.openUrl(getActivity(), link);
        return true;
    }

    /**
     * PlayStore 로 직접 이동 (Fail Over)
     */
    private boolean openMarket(String packageId, String referrer) {
        if (TextUtils.isEmpty(packageId)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String marketUrl = String.format("market://details?id=%s", packageId);
        if (!TextUtils.isEmpty(referrer)) {
            // The referrer is appended to the query exactly as given.
            marketUrl = marketUrl + String.format("&referrer=%s", referrer);
        }
        intent.setData(Uri.parse(marketUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the market scheme, so false lets handleAdClick fall through to the
            // link.
            return false;
        }
        return true;
    }


    /**
     * Layout id inflated by onCreateView.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once per view creation, before bindData, from onActivityCreated.
     */
    protected abstract void bindListeners();

    protected abstract void bindData();

    /**
     * Value passed to notifyClosed and notifyLeftApplication to identify which popup raised the
     * event.
     */
    protected abstract int getPopupType();

}
