/*
 * Ending popup that shows one ad banner with leave and stay buttons. The ad comes in through the
 * fragment arguments. After the banner image loads, the dialog is made visible and the banner is
 * scaled to the screen; if the load fails, the dialog is dismissed. Both buttons dismiss the
 * dialog, but only leave sets a flag, and the base class reads that flag on destroy to report a
 * close value of 1 instead of 0. Clicking the banner goes through the base class's app, store or
 * link chain and does not dismiss.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * 종료 팝업 다이얼로그
 */
public class EndingPopupDialog extends CrossPromoDialog {

    /**
     * Static, so it is built once by the first bindData and shared by every later ending popup.
     */
    private static DisplayImageOptions imageOptions;

    private ImageView bannerView;
    private TextView leaveButton;
    private TextView stayButton;
    private DisplayAd ad;

    /**
     * Read by the base onDestroy through isLeaveClicked; it stays false unless the leave button
     * was pressed.
     */
    private boolean leaveClicked;


    public static EndingPopupDialog newInstance(DisplayAd ad) {
	    EndingPopupDialog f = new EndingPopupDialog();
        Bundle args = new Bundle();
        // Stored under the key that onCreate reads back, so the ad survives fragment recreation by
        // the framework.
        args.putSerializable("data", ad);
	    f.setArguments(args);
	    return f;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ad = (DisplayAd)getArguments().getSerializable("data");
        // Reset on each onCreate; because the instance is retained, a rotation does not run
        // onCreate again and does not clear a press.
        leaveClicked = false;
	}

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId(getActivity(), "nps_dialog_fragment_ending_popup");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init layout content
        bannerView = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "iv_banner"));
        leaveButton = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "ib_leave"));
        stayButton = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "ib_stay"));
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

        //close button
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the flag is already true when the base onDestroy reads it.
                leaveClicked = true;
                dismiss();
            }
        });
    }

    @Override
    protected void bindData() {

        //cache images
        if (imageOptions == null) {
            // RGB_565 keeps no alpha channel and halves the per-pixel memory compared with
            // ARGB_8888.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        ImageLoader.getInstance().displayImage(
                getBannerUrl(ad), bannerView, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.error("ImageLoader loading failed : " + imageUri + ", reason : " + failReason);
                        // A banner that cannot load closes the popup rather than leaving it
                        // without content.
                        dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Made visible only after a successful load.
                        getView().setVisibility(View.VISIBLE);

                        //adjust width, height
                        final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

                        int height;
                        int width;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            //set width
                            int toMinus = CommonUtils.dpToPx(getActivity(), 186.0F);
                            // Landscape fixes the height to the screen height minus the margin and
                            // scales the width to match. Example: 1080 px high with a 558 px
                            // margin gives height 522, and a 1200x800 image gets width
                            // 1200*522/800 = 783.
                            height = displayMetrics.heightPixels - toMinus;
                            width = loadedImage.getWidth() * height / loadedImage.getHeight();
                        } else {
                            //set height
                            int toMinus = CommonUtils.dpToPx(getActivity(), 100.0F);
                            // Portrait fixes the width and derives the height. Example: 1080 px
                            // wide minus a 300 px margin gives 780, and a 1200x800 image gets
                            // height 800*780/1200 = 520. Integer division truncates.
                            width = displayMetrics.widthPixels - toMinus;
                            height = loadedImage.getHeight() * width / loadedImage.getWidth();
                        }

                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = height;
                        lp.width = width;
                        // The parameters come from the loaded view and are applied to the banner
                        // view, so both must be the same ImageView.
                        bannerView.setLayoutParams(lp);
                    }
                }
        );
    }

    public boolean isLeaveClicked() {
        return leaveClicked;
    }

    @Override
    protected int getPopupType() {
        // Popup type reported for this dialog.
        return 3;
    }
}
