/*
 * Opens the shared CommonActivity screen in one of three modes, and builds or shows
 * OfferwallDialog instances for error and completion messages. Each start method puts a
 * BUNDLE_TYPE code (103 offerwall item, 104 sponsorship, 102 campaign done) and the extras for
 * that mode into an Intent, then starts it from the given activity. createDialog turns a numeric
 * dialog type into an icon name and string resources. showServerErrorDialog and showMessageDialog
 * build types 1 and 2 and show them on the activity's fragment manager. No state is kept; every
 * method is static and can be called in any order.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.ui.dialog.OfferwallDialog;
import com.fendabex.adiscope.core.util.ResourceUtils;

public class OfferwallDialogLauncher {
    /**
     * @param bridgeActivity        화면을 띄울 Activity
     * @param processingStatus      진행 상태 값
     * @param advancedOfferwallItem 광고 메타 정보
     * @param unitId                배너 요청 성공 구별 UUID
     */
    public static void startOfferwallItemActivity(Activity bridgeActivity,
            int processingStatus,
            AdvancedOfferwallItem advancedOfferwallItem,
            String unitId) {
        Intent intent = new Intent(bridgeActivity, CommonActivity.class);
        // The extra keys are plain strings, so whatever reads this Intent must use exactly the
        // same spelling and the same BUNDLE_TYPE code to pick the offerwall item mode.
        intent.putExtra("BUNDLE_TYPE", 103);
        // This putExtra overload only compiles because the item type is Parcelable or
        // Serializable; changing that type's interfaces breaks this call.
        intent.putExtra("BUNDLE_OFFERWALL_ITEM", advancedOfferwallItem);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        // The status is passed on unchanged; in AdvWidgetHelper, a status of 0 is what marks an
        // opened item as the current landing item.
        intent.putExtra("BUNDLE_PROCESSING_STATUS", processingStatus);

        bridgeActivity.startActivity(intent);
    }

    /**
     * @param bridgeActivity   화면을 띄울 Activity
     * @param processingStatus 진행 상태 값
     * @param sponsorshipItem  홍보 광고 메타 정보
     * @param unitId           배너 요청 성공 구별 UUID
     */
    public static void startSponsorshipActivity(Activity bridgeActivity,
            int processingStatus,
            SponsorshipItem sponsorshipItem,
            String unitId) {
        Intent intent = new Intent(bridgeActivity, CommonActivity.class);
        // Code 104 uses the same unit id and status keys as mode 103; only the item key differs,
        // so the reader tells the two apart by BUNDLE_TYPE.
        intent.putExtra("BUNDLE_TYPE", 104);
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", sponsorshipItem);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", processingStatus);

        bridgeActivity.startActivity(intent);
    }

    /**
     * CampaignDone 정보를 가지고 문의 완료 화면을 띄움
     *
     * @param bridgeActivity   화면을 띄울 Activity
     * @param campaignDoneItem 완료 정보
     */
    public static void startCampaignDoneActivity(Activity bridgeActivity,
            CampaignDone campaignDoneItem) {
        Intent intent = new Intent(bridgeActivity, CommonActivity.class);
        // Mode 102 carries only the done item, with no unit id or processing status.
        intent.putExtra("BUNDLE_TYPE", 102);
        intent.putExtra(
                "BUNDLE_INQUIRY_DONE_ITEM",
                campaignDoneItem
        );

        bridgeActivity.startActivity(intent);
    }

    /**
     * 다이얼로그 타입에 맞는 아이콘과 문구를 가진 다이얼로그를 생성
     *
     * @param context    활성 상태에 있는 Context 객체
     * @param dialogType 다이얼로그 타입 (1: 서버 오류, 2: 알 수 없는 오류, 10~15: 오류, 20~22: 완료)
     * @return 생성된 다이얼로그
     */
    public static OfferwallDialog createDialog(Context context, int dialogType) {
        // These defaults are returned unchanged for any type without a case, such as 3 or 16,
        // giving a dialog with no icon, text or buttons.
        String icon = "";
        String title = "";
        String description = "";
        boolean showButtons = false;
        String inquiry = "";
        String back = "";

        switch (dialogType) {
            case 1:
                icon = "nps_ic_attention";
                // If the resource name lookup returns 0, getString throws
                // Resources.NotFoundException; the two show helpers below catch it, but direct
                // callers of createDialog get the exception.
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_server_error_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_server_error_text2"));
                break;

            case 2:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_unknown_error_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_unknown_error_text2"));
                break;

            // openOfferwallLanding reaches type 10 from server code 6000 and type 11 from code
            // 6100; any other failure code there falls back to type 2.
            case 10:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error1_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error1_text2"));
                break;

            case 11:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error2_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error2_text2"));
                break;

            case 12:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error3_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error3_text2"));
                break;

            case 13:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error4_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error4_text2"));
                break;

            // Types 14 and 15 set only a title, so the description stays empty;
            // openOfferwallLanding picks them for server codes 3100 and 4100.
            case 14:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error5_text1"));
                break;

            case 15:
                icon = "nps_ic_attention";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_error6_text1"));
                break;

            case 20:
                icon = "nps_ic_face";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok1_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok1_text2"));
                break;

            case 21:
                icon = "nps_ic_face";
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok2_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok2_text2"));
                break;

            // Type 22 is the only type that turns on buttons and fills the inquiry and back
            // labels. Unlike types 20 and 21 it uses the attention icon, not the face icon.
            case 22:
                title = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok3_text1"));
                description = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_dialog_ok3_text2"));
                inquiry = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_inquiry"));
                back = context.getString(ResourceUtils.getStringId(context,
                        "nps_offerwall_back"));
                icon = "nps_ic_attention";
                showButtons = true;
                break;
        }

        // For every type except 22, inquiry and back are empty and showButtons is false.
        return OfferwallDialog.newInstance(icon, title, description,
                showButtons, inquiry, back);
    }

    /**
     * 서버와의 문제가 발생시 표시를 위한 다이얼로그
     *
     * @param bridgeActivity 현재 활성상태에 있는 Activity 객체
     */
    public static void showServerErrorDialog(Activity bridgeActivity) {
        // Catching Throwable means a missing resource or a failed show leaves the user with no
        // dialog and nothing logged.
        try {
            OfferwallDialog dialog = OfferwallDialogLauncher.createDialog(
                    bridgeActivity,
                    1
            );
            dialog.show(bridgeActivity.getFragmentManager(), "");

        } catch (Throwable ignore) {
            // do nothing
        }
    }

    /**
     * Shows the unknown-error dialog (type 2) with the given text as its detail message. Callers
     * pass short codes such as "101", "103" or "201", or "server: " followed by the response error
     * message.
     */
    public static void showMessageDialog(Activity bridgeActivity, String message) {
        try {
            OfferwallDialog dialog = OfferwallDialogLauncher.createDialog(
                    bridgeActivity,
                    2
            );
            dialog.setDetailMessage(message);
            dialog.show(bridgeActivity.getFragmentManager(), "");

        } catch (Throwable ignore) {
            // do nothing
        }
    }
}
