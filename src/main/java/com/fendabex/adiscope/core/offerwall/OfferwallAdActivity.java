/*
 * Shows an offerwall screen with a sponsorship carousel on top, one tab button per configured
 * network, and an area that hosts the selected network's adapter fragment. onCreate reads the
 * sponsorship, offerwall unit and unit id from the intent, and saved state overrides them.
 * initViews then builds the carousel, tabs and colors, and selectPrimaryNetwork opens the first
 * tab and logs the view. The carousel maps a very large virtual page index onto the real items
 * with a modulo, and onPageSelected logs each shown item and moves the indicator dot. Between
 * onResume and onPause a timer advances the carousel every five seconds.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.analytics.AnalyticsTracker;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.ResourceUtils;
import com.fendabex.adiscope.core.model.OfferwallNetwork;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.SponsorshipItem;
import android.support.v4.view.ViewPager;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OfferwallAdActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Unit data saved in onSaveInstanceState and restored in onCreate so the screen survives
     * recreation.
     */
    private SponsorshipInfo sponsorship;
    private OfferwallUnitInfo offerwallUnit;
    private String unitId;

    /**
     * Fragment tag of the network currently shown; showAdapterFragment compares against it to skip
     * reselection and to find the fragment to hide.
     */
    private String currentAdapterClassName = "";

    private LinearLayout pagerIndicator;
    private ViewGroup tabLayout;
    /**
     * One dot per real sponsorship item, rebuilt by setupIndicators and recolored by
     * updateIndicator.
     */
    private ImageView[] indicatorDots;
    /**
     * Null whenever auto-slide is stopped; a cancelled Timer cannot be rescheduled, so
     * startAutoSlide always creates a new one.
     */
    private Timer autoSlideTimer;

    /**
     * Set by selectPrimaryNetwork only when a network label matches the unit's primary network,
     * otherwise it stays null, and it is sent as-is in the offerwallView event.
     */
    private String primaryNetworkLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity registered in the SDK the screen closes before any layout is
        // inflated.
        if(SdkManager.getInstance().getActivity() == null) {
            finish();
            return;
        }

        setContentView(ResourceUtils.getLayoutId(this, "nps_v1_activity_offerwall_ad"));

        // The unit data arrives nested in a bundle under "BUNDLE_BUNDLE_OFFERWALL", not as
        // top-level extras.
        if(getIntent() != null
                && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            Bundle b = bundle.getBundle("BUNDLE_BUNDLE_OFFERWALL");
            if (b != null) {
                sponsorship = b.getParcelable("BUNDLE_SPONSORSHIP");
                offerwallUnit = b.getParcelable("BUNDLE_OFFERWALL");
                unitId = b.getString("BUNDLE_UNIT_ID");
            }
        }

        // Read after the intent, so values restored after recreation replace the intent's values.
        if(savedInstanceState != null) {
            sponsorship = savedInstanceState.getParcelable(
                    "BUNDLE_SPONSORSHIP");
            offerwallUnit = savedInstanceState.getParcelable(
                    "BUNDLE_OFFERWALL");
            unitId = savedInstanceState.getString("BUNDLE_UNIT_ID");
        }

        // An empty SponsorshipInfo gives the pager and event code an object to read instead of
        // null.
        if(sponsorship == null) {
            sponsorship = new SponsorshipInfo();
        }

        // initViews must run first because selectPrimaryNetwork searches the tab buttons it
        // creates.
        initViews();
        selectPrimaryNetwork();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("BUNDLE_SPONSORSHIP",
                sponsorship);
        outState.putParcelable("BUNDLE_OFFERWALL",
                offerwallUnit);
        outState.putString("BUNDLE_UNIT_ID",
                unitId);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-slide runs only while the activity is in the foreground; onPause stops it again.
        startAutoSlide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAutoSlide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Cached because checkEmptyState, selectPrimaryNetwork and selectTab all read its
        // children.
        tabLayout = (ViewGroup) this.findViewById(ResourceUtils.getId(this, "nps_layout_tab"));

        // 스폰서쉽 최초 UI 숨김
        findViewById(ResourceUtils.getId(this, "nps_layout_sponsorship"))
                .setVisibility(View.GONE);

        // Every optional section starts hidden, and the setup methods below reveal only the
        // sections that have content.
        tabLayout.setVisibility(View.GONE);

        findViewById(ResourceUtils.getId(this, "nps_layout_3rdparty_offerwall"))
                .setVisibility(View.GONE);

        findViewById(ResourceUtils.getId(this, "nps_layout_error_comment"))
                .setVisibility(View.GONE);

        findViewById(ResourceUtils.getId(this, "nps_layout_gap"))
                .setVisibility(View.GONE);

        TextView tabTitle = (TextView) findViewById(ResourceUtils.getId(this, "nps_tv_title"));
        tabTitle.setText(offerwallUnit.getTitle());

        setupSponsorshipPager();
        setupNetworkTabs();

        // Runs after setupNetworkTabs so the tab count reflects the buttons just added.
        checkEmptyState();

        applyColors();

        findViewById(ResourceUtils.getId(this, "nps_iv_close")).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 설정된 색을 화면과 어댑터에 적용
     */
    private void applyColors() {
        // Color.parseColor expects a form such as "#RRGGBB". The background color is also pushed
        // to each network adapter as its title color.
        if (offerwallUnit.getBgColor() != null) {
            int bgColor = Color.parseColor(offerwallUnit.getBgColor());
            View rl = findViewById(ResourceUtils.getId(this, "nps_layout_title"));
            rl.setBackgroundColor(bgColor);

            View ll = findViewById(ResourceUtils.getId(this, "nps_layout_tab"));
            ll.setBackgroundColor(bgColor);

            View ll1 = findViewById(ResourceUtils.getId(this, "nps_layout_gap"));
            ll1.setBackgroundColor(bgColor);

            for (OfferwallNetwork n : offerwallUnit.getNetworks()) {
                // Adapters are looked up by the network's class name, and a missing adapter is
                // logged and skipped.
                MediationOfferwallAdAdapter adapter = AdapterRegistry.getAdapter(n.getClassName());
                if (adapter != null) {
                    adapter.setTitleColor(bgColor);
                } else {
                    Logger.error("OfferwallAdapter is null while trying setTitleColor");
                }
            }
        }

        if (offerwallUnit.getTitleColor() != null) {
            int titleColor = Color.parseColor(offerwallUnit.getTitleColor());
            TextView tv = (TextView) findViewById(ResourceUtils.getId(this, "nps_tv_title"));
            tv.setTextColor(titleColor);
        }


        // The button color goes only to the network adapters, not to this screen's own views.
        if (offerwallUnit.getButtonColor() != null) {
            int btnColor = Color.parseColor(offerwallUnit.getButtonColor());

            for (OfferwallNetwork n : offerwallUnit.getNetworks()) {
                MediationOfferwallAdAdapter adapter = AdapterRegistry.getAdapter(n.getClassName());
                if (adapter != null) {
                    adapter.setButtonColor(btnColor);
                } else {
                    Logger.error("OfferwallAdapter is null while trying setButtonColor");
                }
            }
        }
    }

    /**
     * Offerwall의 상단의 Sponsorship Pager 설정
     */
    private void setupSponsorshipPager() {
        ViewPager pager = (ViewPager) findViewById(ResourceUtils.getId(this, "nps_pager_sponsor"));
        SponsorshipPagerAdapter sponsorPagerAdapter
                = new SponsorshipPagerAdapter(this, sponsorship, unitId);
        // The adapter is attached even with no items, but the early return leaves the sponsorship
        // section hidden with no listeners or dots.
        pager.setAdapter(sponsorPagerAdapter);

        if(sponsorPagerAdapter.getRealCount() == 0) {
            return;
        }

        // 양방향으로 넘길 수 있도록 중간 위치에서 시작
        pager.setCurrentItem(1073741823
                        - (1073741823 % sponsorPagerAdapter.getRealCount()),
                false);

        // Clearing first makes sure this activity is the only listener.
        pager.setOnPageChangeListener(null);
        pager.setOnPageChangeListener(OfferwallAdActivity.this);

        pager.setOnTouchListener(null);
        // Dragging pauses auto-slide and lifting the finger restarts its five-second wait.
        // Returning false lets the pager still handle the touch as a swipe.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        stopAutoSlide();
                        break;

                    case MotionEvent.ACTION_UP:
                        startAutoSlide();
                        break;
                }
                return false;
            }
        });

        // Sponsorship 영역 높이는 화면 가로의 4/9와 세로의 2/5 중 작은 값으로 정의
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        // Both products are divided as integers before becoming floats. For a 1080×1920 screen the
        // height ratio is 768 and the width ratio is 480, so pagerLen is 480.
        float heightScreenRatio = metrics.heightPixels * 2 / 5;
        float widthScreenRatio  = metrics.widthPixels * 4 / 9;

        int pagerLen = Math.min(Math.round(widthScreenRatio), Math.round(heightScreenRatio));

        View view = findViewById(ResourceUtils.getId(this, "nps_layout_sponsorship"));
        if (view != null) {
            view.getLayoutParams().height = pagerLen;
            view.setVisibility(View.VISIBLE);

            // setCurrentItem ran before the listener was attached, so the first selection is
            // reported by hand: it logs item 0's view and highlights dot 0.
            setupIndicators(0);
            onPageSelected(0);
        } else {
            Logger.error("can't find sponsorship layout. layout is null");
        }
    }

    /**
     * Offerwall 최상단에 있는 Sponsorship ViewPager에 Indicator 설정
     */
    private void setupIndicators(int position) {
        this.pagerIndicator = (LinearLayout)findViewById(ResourceUtils.getId(this, "nps_pager_indicator"));
        // Old dots are cleared so that a rebuild after removing an item does not leave extra dots
        // behind.
        pagerIndicator.removeAllViews();

        ViewPager pager = (ViewPager) findViewById(ResourceUtils.getId(this, "nps_pager_sponsor"));
        SponsorshipPagerAdapter sponsorPagerAdapter = (SponsorshipPagerAdapter) pager.getAdapter();

        indicatorDots = new ImageView[sponsorPagerAdapter.getRealCount()];
        pagerIndicator.setVisibility(View.VISIBLE);

        // Target item size is less than 2, don't display indicator.
        if(indicatorDots.length < 2) {
            pagerIndicator.setVisibility(View.INVISIBLE);
        }

        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        indicatorParams.setMargins(4, 0, 4, 4);

        // Add one dot per sponsorship item
        for (int i=0; i<indicatorDots.length; i++) {
            // Dots are created without images; updateIndicator assigns the selected or unselected
            // drawable.
            indicatorDots[i] = new ImageView(this);
            pagerIndicator.addView(indicatorDots[i], indicatorParams);
        }
    }

    /**
     * Error Dialog를 출력하고 Sponsership ViewPager에 아이템을 삭제 후 ViewPager 대한 갱신 처리 함
     *
     * @param itemId 삭제할 아이템의 ID
     * @param errorMsg 출력할 에러 메시지, null이면 출력하지 않음
     * @param isApp    true이면 아이템을 삭제하고 ViewPager를 갱신
     */
    public void showErrorAndRemoveItem(int itemId, String errorMsg, boolean isApp) {

        // Nothing is shown or changed once the activity is closing.
        if(isFinishing() == true) {
            return;
        }

        if(errorMsg != null) {
            // The dialog theme is looked up by name in the host app's package.
            int dTheme = getResources().getIdentifier(
                    "Theme_DeviceDefault_Light_Dialog", "style", getPackageName());

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, dTheme));
            builder.setMessage(errorMsg);

            final int titleResId = ResourceUtils.getStringId(this, "nps_error_dialog_title");
            final int btnTextResId = ResourceUtils.getStringId(this, "nps_error_dialog_button_text");

            // A null listener means the button only dismisses the dialog.
            builder.setPositiveButton(getResources().getString(btnTextResId), null);
            AlertDialog errorDialog = builder.create();
            errorDialog.setTitle(getResources().getString(titleResId));

            errorDialog.show();
        }

        if(isApp)
        {
            // Drops sponsorship items whose id matches itemId from the shared list that the pager
            // adapter is rebuilt from.
            for(int i=0; i<sponsorship.getItems().size(); ++i)
            {
                if(itemId == sponsorship.getItems().get(i).getItemId())
                {
                    sponsorship.getItems().remove(i);
                }
            }

            // With no items left, the whole sponsorship section is hidden and the pager is not
            // rebuilt.
            if(sponsorship.getItems().size() < 1) {
                View newSponserView = findViewById(
                        ResourceUtils.getId(this, "nps_layout_sponsorship"));
                newSponserView.setVisibility(View.GONE);
                return;
            }
            ViewPager pager = (ViewPager) findViewById(ResourceUtils.getId(this, "nps_pager_sponsor"));
            // A new adapter is built from the shortened list so getRealCount matches. The pager is
            // then moved back to the virtual middle, the dots are rebuilt and item 0 is reported
            // as selected.
            pager.setAdapter(null);

            SponsorshipPagerAdapter sponsorPagerAdapter
                    = new SponsorshipPagerAdapter(this, sponsorship, unitId);

            pager.setAdapter(sponsorPagerAdapter);
            sponsorPagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(1073741823
                            - (1073741823 % sponsorPagerAdapter.getRealCount()),
                    false);

            setupIndicators(0);
            onPageSelected(0);
        }
    }

    /**
     * Timer callbacks run on a background thread, so the page change is posted to the UI thread.
     */
    private class AutoSlideTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    ViewPager pager = (ViewPager) findViewById(ResourceUtils.getId(getBaseContext(), "nps_pager_sponsor"));
                    // Moves one virtual page forward with animation; onPageSelected maps the new
                    // index back to a real item with a modulo.
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            });
        }
    }

    private void startAutoSlide() {
        // Cancelling any running timer first keeps only one timer active, even if onResume
        // repeats.
        stopAutoSlide();
        autoSlideTimer = new Timer();

        // The first slide happens 5 seconds after start, then one every 5 seconds.
        autoSlideTimer.scheduleAtFixedRate(new AutoSlideTask(), 5000L, 5000L);
    }

    private void stopAutoSlide() {
        if (autoSlideTimer != null) {
            autoSlideTimer.cancel();
            autoSlideTimer = null;
        }
    }

    /**
     * Only the dot at position gets the selected drawable. The drawables are looked up by name on
     * each call.
     */
    private void updateIndicator(int position) {
        for (int i=0; i<indicatorDots.length; i++) {
            if(i == position) {
                final int selectedItem = getResources().getIdentifier(
                        "nps_v1_selecteditem_dot", "drawable", getPackageName());
                indicatorDots[i].setImageDrawable(getResources().getDrawable(selectedItem));
            }
            else {
                final int notSelectedItem = getResources().getIdentifier(
                        "nps_v1_nonselecteditem_dot", "drawable", getPackageName());
                indicatorDots[i].setImageDrawable(getResources().getDrawable(notSelectedItem));
            }
        }
    }

    private void setupNetworkTabs() {
        List<OfferwallNetwork> networks = offerwallUnit.getNetworks();

        // First pass: an adapter that is not initialized is initialized with the user id
        // "<userIdWithSession>|<unitId>", and the "pincrux" network also gets its public key. An
        // adapter that is already initialized only gets the fresh user id.
        for (OfferwallNetwork network : offerwallUnit.getNetworks()) {
            MediationOfferwallAdAdapter adapter = AdapterRegistry.getAdapter(network.getClassName());
            if (!adapter.isInitialized()) {
                if (network.getLabel().equals("pincrux")) {
                    adapter.initialize(OfferwallAdActivity.this,
                            SdkManager.getInstance().getUserIdWithSession() + "|" + unitId,
                            SdkManager.getInstance().getCallbackTag(),
                            network.getInitParams().getPubKey());
                } else {
                    adapter.initialize(OfferwallAdActivity.this,
                            SdkManager.getInstance().getUserIdWithSession() + "|" + unitId,
                            SdkManager.getInstance().getCallbackTag());
                }
            } else {
                // 이미 초기화된 경우 유저 ID만 갱신한다.
                adapter.setUserId(SdkManager.getInstance().getUserIdWithSession() + "|" + this.unitId);
            }
        }

        LinearLayout ll = (LinearLayout) this.findViewById(ResourceUtils.getId(this, "nps_layout_tab"));
        // Second pass: one button per network, with its adapter stored as the tag so the click
        // handler and selectPrimaryNetwork can get it back.
        for (OfferwallNetwork n : networks) {
            MediationOfferwallAdAdapter adapter = AdapterRegistry.getAdapter(n.getClassName());
            Button b = new Button(this);
            // Equal weight of 1.0 splits the tab bar evenly, with a 3dp margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            int margin = CommonUtils.dpToPx(this, 3.0f);
            params.setMargins(margin, margin, margin, margin);
            b.setLayoutParams(params);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                b.setBackground(adapter.getIconDrawable());
            } else {
                b.setBackgroundDrawable(adapter.getIconDrawable());
            }
            b.setTag(adapter);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v);
                    showAdapterFragment((MediationOfferwallAdAdapter)v.getTag());
                }
            });
            ll.addView(b);
        }

        // With one network, the fragment area and gap show but no tab bar. With two or more, the
        // tab bar shows instead of the gap. With none, only the gap shows and checkEmptyState adds
        // the error text.
        if (networks.size() > 0) {
            findViewById(ResourceUtils.getId(this, "nps_layout_3rdparty_offerwall")).setVisibility(View.VISIBLE);
        }

        if (networks.size() >= 2) {
            findViewById(ResourceUtils.getId(this, "nps_layout_tab")).setVisibility(View.VISIBLE);
        }

        if (networks.size() <= 1) {
            findViewById(ResourceUtils.getId(this, "nps_layout_gap")).setVisibility(View.VISIBLE);
        }
    }

    private void checkEmptyState() {
        if (this.tabLayout.getChildCount() == 0) {  // 탭이 하나도 없으면 에러 문구를 표시한다.
            findViewById(ResourceUtils.getId(this, "nps_layout_error_comment")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loop does not break, so if labels repeat, the last match is used as the primary network.
     */
    private void selectPrimaryNetwork() {
        String primaryClassName = "";
        for (OfferwallNetwork n : offerwallUnit.getNetworks()) {
            if (n.getLabel().equals(offerwallUnit.getPrimaryNetwork())) {
                primaryClassName = n.getClassName();
                primaryNetworkLabel = n.getLabel();
            }
        }

        if (!primaryClassName.equals("")) {
            for (int i=0;i<this.tabLayout.getChildCount();i++) {
                View v = this.tabLayout.getChildAt(i);
                // Tabs are matched by the runtime class name of the adapter stored in the tag
                // against the configured class name.
                String className = ((MediationOfferwallAdAdapter)v.getTag()).getClass().getName();
                if(className.equals(primaryClassName)) {
                    selectTab(v);
                    showAdapterFragment((MediationOfferwallAdAdapter)v.getTag());
                    break;
                }
            }
        } else {
            // With no matching primary network, the first tab is opened. With no tabs at all,
            // nothing is opened, but the view is still logged.
            View view = this.tabLayout.getChildAt(0);
            if (view != null) {
                selectTab(view);
                showAdapterFragment((MediationOfferwallAdAdapter)view.getTag());
            }
        }

        logOfferwallView();
    }

    private void selectTab(View view) {
        // Exactly one tab ends up selected; every other child is cleared.
        view.setSelected(true);
        for (int i=0;i<this.tabLayout.getChildCount();i++) {
            if (!this.tabLayout.getChildAt(i).equals(view)) {
                this.tabLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Each network's fragment is tagged with its adapter class name, created on first use and
     * afterwards only hidden or shown. This keeps its state across tab switches. Choosing the
     * already shown tab does nothing.
     */
    private void showAdapterFragment(MediationOfferwallAdAdapter adapter) {
        String className = adapter.getClass().getName();
        if (this.currentAdapterClassName.equals(className)) return;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment currentFragment = fm.findFragmentByTag(this.currentAdapterClassName);
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        Fragment fragment = fm.findFragmentByTag(className);
        if (fragment == null) {       // 최초 생성
            AdapterFragment f = AdapterFragment.newInstance(className);
            ft.add(ResourceUtils.getId(this, "nps_layout_3rdparty_offerwall"), f, className);
        } else {
            ft.show(fragment);
        }
        // commit schedules the transaction, so the fragment change happens after this method
        // returns.
        ft.commit();

        this.currentAdapterClassName = className;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        ViewPager pager            = (ViewPager) findViewById(ResourceUtils.getId(this, "nps_pager_sponsor"));
        SponsorshipPagerAdapter sponsorPagerAdapter = (SponsorshipPagerAdapter) pager.getAdapter();
        // Turns the virtual page into a real item index. With 3 items, page 1073741824 gives
        // 1073741824 % 3 = 1.
        int targetPosition         = position % sponsorPagerAdapter.getRealCount();
        SponsorshipItem selectItem = sponsorship.getItems().get(targetPosition);

        sendSponsorshipView(unitId, selectItem.getItemId(),
                selectItem.getCreativesId());

        updateIndicator(targetPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The analytics event gets the configured primary network, or "" if it is unset. The
     * EventTracker event gets the matched label, which can be null.
     */
    private void logOfferwallView() {
        String primaryNetwork = offerwallUnit.getPrimaryNetwork();
        if (TextUtils.isEmpty(primaryNetwork)) {
            primaryNetwork = "";
        }
        Bundle params = new Bundle();
        params.putString("unitId", unitId);
        params.putString("primaryNetwork", primaryNetwork);

        AnalyticsTracker.getInstance().track("offerwallView", params);

        sendOfferwallView(unitId, primaryNetworkLabel, offerwallUnit, sponsorship);
    }

    /**
     * Null unit or item lists become an empty name list or an empty item array, so the event
     * always carries both keys.
     */
    private static void sendOfferwallView(String unitId,
                                          String primaryNetworkLabel,
                                          OfferwallUnitInfo offerwallUnit,
                                          SponsorshipInfo sponsorship) {
        Bundle params = new Bundle();
        params.putString("unitId",
                unitId);

        params.putString("primaryNetwork",
                primaryNetworkLabel);

        ArrayList<String> availNetworkNameArray = new ArrayList<>();
        if (offerwallUnit != null && offerwallUnit.getNetworks() != null) {
            for (OfferwallNetwork n : offerwallUnit.getNetworks()) {
                availNetworkNameArray.add(n.getLabel());
            }
        }
        params.putStringArrayList("networkNames",
                availNetworkNameArray);

        // Each item is sent as its own Bundle holding itemId and creativesId.
        Bundle[] itemParamArr = new Bundle[0];
        if (sponsorship != null && sponsorship.getItems() != null) {
            List<SponsorshipItem> items = sponsorship.getItems();
            itemParamArr = new Bundle[items.size()];
            for (int i=0;i<items.size();i++) {
                itemParamArr[i] = new Bundle();
                itemParamArr[i].putInt("itemId",
                        items.get(i).getItemId());
                itemParamArr[i].putInt("creativesId",
                        items.get(i).getCreativesId());
            }
        }
        params.putParcelableArray("items",
                itemParamArr);

        EventTracker.getInstance().logEvent("offerwallView", params);


    }

    /**
     * Sent on each carousel selection, including auto-slides and the manual calls after setup or
     * removal.
     */
    private static void sendSponsorshipView(String unitId,
                                            int itemId,
                                            int creativesId) {
        Bundle params = new Bundle();
        params.putString("unitId",
                unitId);
        params.putInt("itemId", itemId);
        params.putInt("creativesId", creativesId);

        EventTracker.getInstance().logEvent("sponsorshipView",
                params);

    }

    /**
     * Public and static so it can be called without an activity instance. It logs the click, then
     * reports it to the server asynchronously.
     */
    public static void sendSponsorshipClick(String unitId,
                                            int itemId,
                                            int creativesId) {

        Bundle params = new Bundle();
        params.putString("unitId",
                unitId);

        params.putInt("itemId", itemId);
        params.putInt("creativesId", creativesId);

        EventTracker.getInstance().logEvent("sponsorshipClick",
                params);

        ApiCall<Void> call = ApiClient.getService().postSponsorshipClick(itemId);
        ApiClient.getInstance().enqueue(call, new ApiCallback<Void>() {
            @Override
            public void onResponse(ApiCall<Void> call,
                          ApiResponse<Void> response) {
                // A failed or rejected request is only logged; there is no retry.
                if (!response.isSuccessful()) {
                    Logger.error("postSponsorshipClick fail : " + response.errorMessage());
                }
            }

            @Override
            public void onFailure(ApiCall<Void> call,
                          Throwable t) {
                Logger.error("postSponsorshipClick onFailure: " + t.toString());
            }
        });
    }
}
