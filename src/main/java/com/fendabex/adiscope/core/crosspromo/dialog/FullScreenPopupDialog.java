/*
 * Full-screen promo popup showing one ad banner, plus a "hide for today" store kept in shared
 * preferences. Its banner loading and sizing work like the ending popup's, with different margins
 * and full ARGB_8888 color. The do-not-show button records the ad's item id with tomorrow's local
 * midnight, saved as a JSON object under one preference key. Callers first load that map with
 * loadTodayHiddenMap and then ask shouldShow for each banner id. shouldShow also prunes expired
 * entries and writes the map back.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.ResourceUtils;
import com.fendabex.adiscope.core.model.cross.DisplayAd;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * full screen popup
 */
public class FullScreenPopupDialog extends CrossPromoDialog {

    /**
     * Static, shared by all instances, and built on the first bindData.
     */
    private static DisplayImageOptions imageOptions;

    private DisplayAd ad;

    private ImageView bannerView;
    private TextView doNotShowButton;
    private TextView closeButton;


    public static FullScreenPopupDialog newInstance(DisplayAd ad) {
        FullScreenPopupDialog f = new FullScreenPopupDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", ad);
        f.setArguments(args);
        return f;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ad = (DisplayAd)getArguments().getSerializable("data");
	}

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId(getActivity(), "nps_dialog_fragment_full_screen_popup");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init layout content
        bannerView = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "iv_banner"));
        doNotShowButton = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "ib_do_not_show"));
        closeButton = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "ib_close"));
    }

    @Override
    protected void bindListeners() {

        //banner
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //redirect ad
                handleAdClick(ad);
            }
        });

        //do not show button
        doNotShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide entry is saved before dismissing, so it is in preferences by the time
                // the base onDestroy reports the close.
                hideToday(getActivity(), ad.getItemId());
                dismiss();
            }
        });

        //close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void bindData() {

        //cache images
        if (imageOptions == null) {
            // Unlike the ending popup, ARGB_8888 keeps the alpha channel at four bytes per pixel.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }

        ImageLoader.getInstance().displayImage(
                getBannerUrl(ad), bannerView, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.error("ImageLoader loading failed : " + imageUri + ", reason : " + failReason);
                        // A failed load closes the popup instead of showing it empty.
                        dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        getView().setVisibility(View.VISIBLE);

                        //adjust width, height
                        final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

                        int height;
                        int width;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            //set width
                            int toMinus = CommonUtils.dpToPx(getActivity(), 150.0F);
                            // Landscape fixes the height and scales the width. Example: 1080 px
                            // high minus a 450 px margin gives 630, so a 1600x900 image is
                            // 1600*630/900 = 1120 px wide.
                            height = displayMetrics.heightPixels - toMinus;
                            width = loadedImage.getWidth() * height / loadedImage.getHeight();
                        } else {
                            //set height
                            int toMinus = CommonUtils.dpToPx(getActivity(), 90.0F);
                            // Portrait fixes the width and scales the height. Example: 1080 px
                            // wide minus 270 gives 810, so a 900x1600 image is 1600*810/900 = 1440
                            // px high.
                            width = displayMetrics.widthPixels - toMinus;
                            height = loadedImage.getHeight() * width / loadedImage.getWidth();
                        }

                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = height;
                        lp.width = width;
                        bannerView.setLayoutParams(lp);
                    }
                }
        );
    }

    /**
     * 오늘 하루 팝업 끔 처리한 전체 배너 정보. <bannerId, 다시 표시 가능한 시작 시각(ms)>
     *
     * @param context context
     * @return {@link Map}
     */
    public static Map<Long, Long> loadTodayHiddenMap(final Context context) {
        // A missing or empty preference yields an empty map, so every banner counts as showable.
        String jsonMapStr = CommonUtils.getStringPref(context, "SHARED_BANNER_TODAY_HIDE");
        Map<Long, Long> todayHiddenMap = new HashMap<>();
        if (TextUtils.isEmpty(jsonMapStr) == false) {
            try {
                JSONObject jsonObject = new JSONObject(jsonMapStr);
                Iterator<String> jsonObjectKeys = jsonObject.keys();
                while (jsonObjectKeys.hasNext()) {
                    String jsonKey = jsonObjectKeys.next();
                    // Keys are banner ids written as strings and values are millis. A non-numeric
                    // key or value throws into the catch below, which keeps the entries read so
                    // far and drops the rest.
                    long bannerId = Long.valueOf(jsonKey);
                    long canNotHideTime = jsonObject.getLong(jsonKey);
                    todayHiddenMap.put(bannerId, canNotHideTime);
                }
            } catch (Exception e) {
                //ignored...
            }
        }
        return todayHiddenMap;
    }

    /**
     * 오늘 하루 끔처리된 리스트에 해당 배너가 있다면 <br/>
     * 시간비교처리를 하여 sharedPreference 의 리스트에 제거처리또한 진행한다. <br/>
     * 최종적으로 해당 배너가 오늘하루 끔처리 되어서 노출되어지면 안되는지에 대한 판별값을 반환한다.<br/>
     *
     * @param context context
     * @param todayHiddenMap load 된 전체 배너 정보 {@link FullScreenPopupDialog#loadTodayHiddenMap(Context)}
     * @param bannerId {@link DisplayAd#getItemId()}
     * @return true: 노출 가능한 배너, false: 노출 불가능한 배너
     */
    public static boolean shouldShow(final Context context, final Map<Long, Long> todayHiddenMap, final long bannerId) {
        // Mutates the caller's map, so one map loaded once can be checked against many banner ids
        // in a row.
        Long canNotHideTime = todayHiddenMap.get(bannerId);
        if (canNotHideTime == null) {
            return true;
        }
        // An entry expires once its stored time is at or before today's local midnight. Example:
        // hidden at 15:00 on day D, it stores D+1 00:00. On day D that is after today's start, so
        // the banner stays hidden; on D+1 the two are equal, so the entry is removed and shown.
        if (canNotHideTime <= getTodayStartMillis()) {
            //remove
            todayHiddenMap.remove(bannerId);
            //edit shared preference
            String jsonString = CommonUtils.getJsonConverter().toJson(todayHiddenMap);
            // Only an expired entry causes a write; a hidden or unknown banner leaves preferences
            // untouched.
            CommonUtils.setStringPref(context, "SHARED_BANNER_TODAY_HIDE", jsonString);
            return true;
        }
        return false;
    }

    /**
     * 저장된 배너 정보를 불러와서 해당 배너를 오늘 하루 끔처리(다음날의 TimeStamp로..) 하고 sharedPreference 에 저장한다.
     *
     * @param context context
     * @param bannerId {@link DisplayAd#getItemId()}
     */
    public static void hideToday(final Context context, final long bannerId) {
        // Reloads from preferences rather than reusing a caller's map, then overwrites any earlier
        // entry for the same id.
        Map<Long, Long> todayHiddenMap = loadTodayHiddenMap(context);
        todayHiddenMap.put(bannerId, getTomorrowStartMillis());
        //save preference
        String jsonHideList = CommonUtils.getJsonConverter().toJson(todayHiddenMap);
        CommonUtils.setStringPref(context, "SHARED_BANNER_TODAY_HIDE", jsonHideList);
    }

    /**
     * 오늘(00시기준)의 Timestamp 를 밀리초 단위로 반환한다.
     *
     * @return today 00hours
     */
    private static long getTodayStartMillis() {
        // Uses the default time zone, so "today" means local days; a change of device time zone
        // moves the boundary.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * 내일(00시기준)의 Timestamp 를 반환한다.
     *
     * @return tomorrow 00hours
     */
    private static long getTomorrowStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding to DAY_OF_MONTH rolls over months and years, so the last day of December gives
        // the first of January of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTimeInMillis();
    }
    
    @Override
    protected int getPopupType() {
        // Popup type reported for this dialog.
        return 2;
    }
}
