/*
 * Dialog listing the ads from one more-games banner in a grid, filling the whole window in both
 * orientations. In landscape the grid is laid out as a single row: one column per ad, each column
 * as wide as the grid's measured height minus a margin, inside a scroll view that is reset to the
 * start. An inner ArrayAdapter binds each ad's icon and title. It wires clicks to the base
 * handleAdClick only when the ad has a link, and clears them otherwise. A main-thread handler lets
 * each row make its icon square after it is measured.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.ResourceUtils;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;

/**
 * more games dialog
 */
public class MoreGamesDialog extends CrossPromoDialog {

    private ImageButton closeButton;
    private GridView gridView;
    private MoreGamesBanner banner;

    private MoreGamesAdapter adapter;
    /**
     * Guards the global layout listener so the grid resize runs only on its first pass; the
     * listener stays attached, and later passes return at once.
     */
    private boolean layoutDone;

    /**
     * Bound to the main looper so posted icon resizes run on the UI thread after the current
     * layout work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MoreGamesDialog newInstance(MoreGamesBanner ad) {
	    MoreGamesDialog f = new MoreGamesDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", ad);
	    f.setArguments(args);
	    return f;
    }

	public MoreGamesDialog() {
	    super();
        // Set here instead of in onCreate, so a new instance starts false.
        layoutDone = false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        banner = (MoreGamesBanner)getArguments().getSerializable("data");
	}

    @Override
    public void onResume() {
        // The base sizing runs first, and the override below replaces it, so this dialog fills the
        // screen either way.
        super.onResume();

        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        //set size
        {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutId(getActivity(), "nps_dialog_fragment_more_games");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init layout content
        closeButton = (ImageButton) view.findViewById(ResourceUtils.getId(getActivity(), "ib_close"));
        gridView = (GridView) view.findViewById(ResourceUtils.getId(getActivity(), "gv_game"));
        adapter = new MoreGamesAdapter(getActivity());
        gridView.setAdapter(adapter);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // One column per ad puts every game in a single row.
            gridView.setNumColumns(banner.getDisplayAdList().size());
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutDone) {
                        return;
                    }

                    int gvMeasureHeight = gridView.getMeasuredHeight();
                    int toMinus = CommonUtils.dpToPx(getActivity(), 120.0F);
                    // The column width equals the icon row height. Example: a 900 px measured
                    // height minus a 360 px margin gives 540 px columns, and four ads make the
                    // grid 2160 px wide.
                    int columnWidth = gvMeasureHeight - toMinus;
                    Logger.debug("moreGame gvMeasureHeight : " + gvMeasureHeight + ", toMinus : " + toMinus + ", columnWidth : " + columnWidth);

                    gridView.setColumnWidth(columnWidth);
                    // Replaces the grid's layout parameters with LinearLayout ones, so the grid's
                    // parent must be a LinearLayout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            columnWidth * banner.getDisplayAdList().size(), LinearLayout.LayoutParams.MATCH_PARENT);

                    gridView.setLayoutParams(params);
                    //reset scroll position
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the scroll view scrolls back to the left edge after the
                            // resized grid has been laid out.
                            getView().findViewById(ResourceUtils.getId(getActivity(), "scroll_view")).scrollTo(0, 0);
                        }
                    });

                    layoutDone = true;
                }
            });
        }
    }

    @Override
    protected void bindListeners() {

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
        // Fills the adapter once per view creation from the banner passed through the arguments.
        adapter.addAll(banner.getDisplayAdList());
    }

    @Override
    protected int getPopupType() {
        // Popup type reported for this dialog.
        return 1;
    }

    private class MoreGamesAdapter extends ArrayAdapter<DisplayAd> {

        private Context context;
        protected final LayoutInflater inflater;
        private DisplayImageOptions imageOptions;

        MoreGamesAdapter(Context context) {
            super(context, ResourceUtils.getLayoutId(context, "nps_list_item_game"));

            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // Built once for each adapter, with corners rounded by 8 pixels.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new RoundedBitmapDisplayer(8))
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DisplayAd ad = getItem(position);

            GameViewHolder holder;
            if (convertView == null) {
                // New rows get a holder stored in the tag; recycled rows reuse it, so every field
                // below must be reset for each position.
                convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "nps_list_item_game"), parent, false);
                holder = new GameViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GameViewHolder) convertView.getTag();
            }

            if (ad == null) {
                // A null item returns the row unchanged, so a recycled row keeps the previous ad's
                // content.
                return convertView;
            }

            //set icon
            String imageUrl = getBannerUrl(ad);
            if (TextUtils.isEmpty(imageUrl)) {
                // Hidden with INVISIBLE rather than GONE, so the row keeps its size.
                holder.iconView.setVisibility(View.INVISIBLE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl, holder.iconView, imageOptions);
            }

            //set title
            if (!TextUtils.isEmpty(ad.getTitle())) {
                holder.nameView.setText(ad.getTitle());
            } else {
                // Cleared so a recycled row does not show another ad's title.
                holder.nameView.setText("");
            }

            // Only ads with a link are clickable, even though handleAdClick would first try the
            // package id.
            if (!TextUtils.isEmpty(ad.getLink())) {
                holder.goView.setVisibility(View.VISIBLE);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(ad);
                    }
                });
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(ad);
                    }
                });
                holder.goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(ad);
                    }
                });
            } else {
                //임프레션앱 광고의 링크 정보가 없으면 클릭제어
                holder.goView.setVisibility(View.INVISIBLE);
                // Listeners are removed because a recycled row would otherwise still open the
                // previous ad.
                holder.iconView.setOnClickListener(null);
                holder.nameView.setOnClickListener(null);
                holder.goView.setOnClickListener(null);
            }

            return convertView;
        }

        class GameViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView goView;

            GameViewHolder(View view) {
                iconView = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "iv_icon"));
                nameView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "tv_name"));
                goView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "ib_go"));

                // Runs only when a holder is created, so recycled rows keep the height set the
                // first time.
                makeIconSquare();
            }

            private void makeIconSquare() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The icon has just been inflated and has no measured size yet, so the
                        // post lets a layout pass finish first. A 240 px wide icon then becomes
                        // 240 px high, and requestLayout applies the change.
                        iconView.getLayoutParams().height = iconView.getMeasuredWidth();
                        iconView.requestLayout();
                    }
                });
            }
        }
    }
}
