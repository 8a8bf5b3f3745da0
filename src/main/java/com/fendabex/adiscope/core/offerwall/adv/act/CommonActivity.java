/*
 * Builds its layout in code: a vertical LinearLayout with a title in the theme's base color and a
 * text line, filled by the case of BUNDLE_TYPE. A participate button is added when an offerwall or
 * sponsorship item came in the extras. The button hands the unit id, the item and
 * BUNDLE_PROCESSING_STATUS to AdvWidgetHelper.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdvWidgetHelper;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.util.ResourceUtils;

/**
 * The screen OfferwallDialogLauncher starts, by BUNDLE_TYPE: 103 an offerwall item, 104 a
 * sponsorship item (each with its title, reward text and a button that opens its landing), 102 a
 * finished inquiry (its title and message).
 */
public class CommonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        final String unitId = extras.getString("BUNDLE_UNIT_ID");
        // getInt gives 0 when the key is absent.
        final int processingStatus = extras.getInt("BUNDLE_PROCESSING_STATUS");
        // getSerializable gives null when the key is absent; these two nulls also decide below
        // whether the button appears.
        final AdvancedOfferwallItem offerwallItem = (AdvancedOfferwallItem) extras.getSerializable("BUNDLE_OFFERWALL_ITEM");
        final SponsorshipItem sponsorshipItem = (SponsorshipItem) extras.getSerializable("BUNDLE_SPONSORSHIP_ITEM");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextColor(ThemeManager.getBaseColor(this));
        TextView text = new TextView(this);
        layout.addView(title);
        layout.addView(text);

        // Any other type leaves the title and text empty, though the button may still be added.
        switch (extras.getInt("BUNDLE_TYPE")) {
            case 102:
                // Type 102 reads its own key and ignores both item extras.
                CampaignDone campaignDone = (CampaignDone) extras.getSerializable("BUNDLE_INQUIRY_DONE_ITEM");
                title.setText(campaignDone.getTitle());
                text.setText(campaignDone.getMessage());
                break;
            case 103:
                title.setText(offerwallItem.getTitle());
                text.setText(AdvWidgetHelper.getRewardText(offerwallItem));
                break;
            case 104:
                title.setText(sponsorshipItem.getTitle());
                text.setText(AdvWidgetHelper.getRewardText(sponsorshipItem));
                break;
        }

        // The button depends on which items are present, not on the type, so a 102 screen whose
        // extras hold an item also gets one.
        if (offerwallItem != null || sponsorshipItem != null) {
            Button button = new Button(this);
            // An int argument means a string resource id, found here by name.
            button.setText(ResourceUtils.getStringId(this, "nps_offerwall_participate"));
            button.setBackgroundResource(ThemeManager.get3StateButtonBackground(this));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When both items are present, the offerwall item wins.
                    if (offerwallItem != null) {
                        AdvWidgetHelper.openOfferwallLanding(CommonActivity.this, unitId, offerwallItem, processingStatus);
                    } else {
                        AdvWidgetHelper.openSponsorshipLanding(CommonActivity.this, unitId, sponsorshipItem, processingStatus);
                    }
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
