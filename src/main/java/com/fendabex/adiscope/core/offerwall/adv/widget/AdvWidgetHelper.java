package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.OfferwallAdActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.listener.ImageLoadListener;
import com.fendabex.adiscope.core.offerwall.adv.ui.dialog.OfferwallDialog;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.DeviceInfoUtils;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 오퍼월 위젯에서 쓰이는 공통 처리를 하는 유틸 성격의 Helper
 */
public class AdvWidgetHelper {
    /**
     * Advanced Offerwall Item 에서 눈에 보이는 쪽의 보상 텍스트 처리
     *
     * @param offerwallItem 광고 메타정보
     * @return Formatted 된 보상 텍스트
     */
    public static String getRewardText(AdvancedOfferwallItem offerwallItem) {
        // A null item gives an empty string, not the "0" that formatReward returns for a zero
        // amount.
        if (offerwallItem != null) {
            return formatReward(offerwallItem.getRewardAmount(), offerwallItem.getRewardUnit());
        }

        return "";
    }

    /**
     * Sponsorship Item 에서 눈에 보이는 쪽의 보상 텍스트 처리
     *
     * @param sponsorshipItem 광고 메타정보
     * @return Formatted 된 보상 텍스트
     */
    public static String getRewardText(SponsorshipItem sponsorshipItem) {
        // Same null rule as the AdvancedOfferwallItem overload: no item, empty text.
        if (sponsorshipItem != null) {
            return formatReward(sponsorshipItem.getRewardAmount(), sponsorshipItem.getRewardUnit());
        }

        return "";
    }

    /**
     * 보상 값을 4자리 단위로 나누어 "조" / "억" / "만" 단위를 붙여 Formatting 하는 헬퍼 메서드
     *
     * @param value      보상 원본 값
     * @param rewardUnit 보상 화폐단위
     * @return Formatted 된 보상 텍스트
     */
    public static String formatReward(long value, String rewardUnit) {
        // The decimal digits are cut from the right into four-digit groups: ones, man, eok, and
        // jo. jo keeps everything above the twelfth digit, so for Long.MAX_VALUE it holds seven
        // digits. Example: 1234567890 gives jo "", eok "12", man "3456" and ones "7890".
        String number = "" + value;
        String ones;
        String aboveOnes;
        // A group shorter than four digits takes the whole remainder and leaves every higher group
        // empty. A negative value keeps its minus sign in the highest non-empty group: -12345
        // gives man "-1" and ones "2345".
        if (number.length() >= 4) {
            ones = number.substring(number.length() - 4);
            aboveOnes = number.substring(0, number.length() - 4);
        } else {
            ones = number;
            aboveOnes = "";
        }

        String man;
        String aboveMan;
        if (aboveOnes.length() >= 4) {
            man = aboveOnes.substring(aboveOnes.length() - 4);
            aboveMan = aboveOnes.substring(0, aboveOnes.length() - 4);
        } else {
            man = aboveOnes;
            aboveMan = "";
        }

        String eok;
        String jo;
        if (aboveMan.length() >= 4) {
            eok = aboveMan.substring(aboveMan.length() - 4);
            jo = aboveMan.substring(0, aboveMan.length() - 4);
        } else {
            eok = aboveMan;
            jo = "";
        }

        // Each group loses its leading zeros and gets its suffix only if a digit remains. An
        // all-zero group therefore disappears together with its suffix. Example: 100000000 gives
        // ones "0000" and man "0000", both empty, leaving only "1" with the eok suffix. The ones
        // group never has a suffix.
        String onesText = stripLeadingZeros(ones, "");
        String manText = stripLeadingZeros(man, "\ub9cc");
        String eokText = stripLeadingZeros(eok, "\uc5b5");
        // Groups are joined highest first with no separator between them.
        String result = stripLeadingZeros(jo, "\uc870") + eokText + manText + onesText;

        // Only a zero value empties every group, so "0" is substituted before the unit is added.
        if (result.length() == 0) {
            result = "0";
        }

        // The unit is appended with no space, and a null unit adds nothing.
        return result + (rewardUnit == null ? "" : rewardUnit);
    }

    /**
     * 광고 타입에 따른 어두운 배경에 쓰이는 타입 스티커의 섬네일 Drawable Id 를 반환
     *
     * @param context  활성 상태의 Context 객체
     * @param itemType 광고 타입 (CPI, CPE -> 설치, CPA -> 이벤트)
     * @return TypeIcon Drawable Resource Id
     */
    public static int getDarkItemTypeIcon(Context context, String itemType) {
        // An empty, null or unrecognized type returns 0. The SP_ variants share the icons of their
        // plain types.
        int drawableId = 0;

        if (!TextUtils.isEmpty(itemType)) {
            switch (itemType) {
                case "CPI":
                case "CPE":
                case "SP_CPI":
                case "SP_CPE":
                    drawableId = ResourceUtils.getDrawableId(context, "nps_ic_item_type_install_dark");
                    break;
                case "CPA":
                case "SP_CPA":
                    drawableId = ResourceUtils.getDrawableId(context, "nps_ic_item_type_event_dark");
                    break;
            }
        }

        return drawableId;
    }

    /**
     * 광고 타입에 따른 밝은 배경에 쓰이는 타입 스티커의 섬네일 Drawable Id 를 반환
     *
     * @param context  활성 상태의 Context 객체
     * @param itemType 광고 타입 (CPI, CPE -> 설치, CPA -> 이벤트)
     * @return TypeIcon Drawable Resource Id
     */
    public static int getItemTypeIcon(Context context, String itemType) {
        // Same mapping as getDarkItemTypeIcon, using the drawables without the "_dark" suffix.
        int drawableId = 0;

        if (!TextUtils.isEmpty(itemType)) {
            switch (itemType) {
                case "CPI":
                case "CPE":
                case "SP_CPI":
                case "SP_CPE":
                    drawableId = ResourceUtils.getDrawableId(context, "nps_ic_item_type_install");
                    break;
                case "CPA":
                case "SP_CPA":
                    drawableId = ResourceUtils.getDrawableId(context, "nps_ic_item_type_event");
                    break;
            }
        }

        return drawableId;
    }

    /**
     * 광고의 상태에 따른 어두운 배경에 특정 스티커의 섬네일을 반환
     *
     * @param context  활성 상태의 Context 객체
     * @param stickerType 광고 배너에 표시되는 상태 스티커 (0: 없음, 1: 참여중, 2: 성공, 3: 마감임박)
     * @return StickerIcon Drawable Resource Id
     */
    public static int getDarkStickerIcon(Context context, int stickerType) {
        int resourceId;

        // default falls through into case 0, so any value outside 1 to 3 yields 0, meaning no
        // sticker.
        switch (stickerType) {
            default:
            case 0:
                // 아무것도 생성안함
                resourceId = 0;
                break;
            case 1:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_participating");
                break;
            case 2:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_success");
                break;
            case 3:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_deadline");
                break;
        }

        return resourceId;
    }

    /**
     * 광고의 상태에 따른 밝은 배경에 특정 스티커의 섬네일을 반환
     *
     * @param context  활성 상태의 Context 객체
     * @param stickerType 광고 배너에 표시되는 상태 스티커 (0: 없음, 1: 참여중, 2: 성공, 3: 마감임박)
     * @return StickerIcon Drawable Resource Id
     */
    public static int getStickerIcon(Context context, int stickerType) {
        int resourceId;

        // Same cases as getDarkStickerIcon, using the "_2" drawables.
        switch (stickerType) {
            default:
            case 0:
                // 아무것도 생성안함
                resourceId = 0;
                break;
            case 1:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_participating_2");
                break;
            case 2:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_success_2");
                break;
            case 3:
                resourceId = ResourceUtils.getDrawableId(context, "nps_ic_sticker_deadline_2");
                break;
        }

        return resourceId;
    }

    /**
     * 서버에서 광고의 랜딩 정보를 받아 랜딩 URL 을 여는 헬퍼 메서드,
     * 실패한 경우 결과 코드에 맞는 다이얼로그를 표시함
     *
     * @param bridgeActivity   Front 와 연결된 가교가 되는 Activity
     * @param unitId           Sdk 청구를 위한 배너 요청 성공 구별 UUID
     * @param offerwallItem    광고 메타 정보를 가지고 있는 Item 객체
     * @param processingStatus 0 인 경우 랜딩 후 진행 중인 Item 으로 등록
     */
    public static void openOfferwallLanding(final Activity bridgeActivity, final String unitId,
            final AdvancedOfferwallItem offerwallItem, final int processingStatus) {
        if (offerwallItem == null) {
            return;
        }

        String connectivity = DeviceInfoUtils.getDeviceInfo(bridgeActivity, "");
        String userId;

        // The user id sent to the server is the session user id and unitId joined by "|", then
        // URL-encoded, so the separator travels as "%7C". Any failure while building it shows the
        // unknown-error dialog with detail "201" and sends no request.
        try {
            userId = SdkManager.getInstance()
                    .getUserIdWithSession() + "|" + unitId;
            userId = URLEncoder.encode(userId, "UTF-8");
        } catch (Throwable ignored) {
            OfferwallDialogLauncher.showMessageDialog(bridgeActivity, "201");
            return;
        }

        ApiCall<OfferwallLandingInfo> infoApiCall = ApiClient.getService()
                .getLandingInfo(
                        offerwallItem.getCampaignKey(),
                        offerwallItem.getGroupId(),
                        userId,
                        connectivity,
                        offerwallItem.getNetwork()
                );

        ApiClient.getInstance().enqueue(infoApiCall, new ApiCallback<OfferwallLandingInfo>() {
            @Override
            public void onResponse(ApiCall<OfferwallLandingInfo> call,
                    ApiResponse<OfferwallLandingInfo> response) {
                if (response.isSuccessful()) {
                    final OfferwallLandingInfo landingInfo = response.body();

                    if (landingInfo.isResult()) {
                        // Only a URL that actually opened, with processingStatus 0, replaces the
                        // registered landing item. The old item is cleared first. Any other status
                        // opens the URL without registering anything. A failed open shows detail
                        // "103".
                        if (CommonUtils.openUrl(bridgeActivity, landingInfo.getActionUrl())) {
                            if (processingStatus == 0) {
                                AdvancedOfferwallActivity.clearLandingItem();
                                AdvancedOfferwallActivity.setLandingItem(offerwallItem);
                            }
                        } else {
                            OfferwallDialogLauncher.showMessageDialog(bridgeActivity, "103");
                        }
                    } else {
                        int code = landingInfo.getCode();
                        // 결과 코드에 맞는 다이얼로그 타입, 그 외는 알 수 없는 오류
                        int dialogType = 2;

                        switch (code) {
                            case 4100:
                                dialogType = 15;
                                break;
                            case 6000:
                                dialogType = 10;
                                break;
                            case 6100:
                                dialogType = 11;
                                break;
                            case 3100:
                                dialogType = 14;
                                break;
                        }

                        OfferwallDialog dialog = OfferwallDialogLauncher.createDialog(bridgeActivity, dialogType);
                        dialog.show(bridgeActivity.getFragmentManager(), "");
                    }
                } else {
                    // An unsuccessful response shows the unknown-error dialog with the response
                    // error text as its detail. A transport failure reaches onFailure instead and
                    // shows the server-error dialog.
                    Logger.debug("getLandingInfo.onResponse fail : " + response.errorMessage());
                    OfferwallDialogLauncher.showMessageDialog(bridgeActivity, "server: " + response.errorMessage());
                }
            }

            @Override
            public void onFailure(ApiCall<OfferwallLandingInfo> call, final Throwable t) {
                Logger.debug("getLandingInfo.onFailure : " + t);
                OfferwallDialogLauncher.showServerErrorDialog(bridgeActivity);
            }
        });
    }

    /**
     * 홍보 광고를 처리하기 위한 헬퍼 메서드, 서버에서 광고의 유효성을 검증한 후
     * 유효하다면 랜딩 페이지를 열고, 아니라면 오류 다이얼로그를 표시함
     *
     * @param bridgeActivity   Front 와 연결된 중개 역할의 Activity
     * @param unitId           SDK 청구를 위한 배너 요청 성공 구별 UUID
     * @param sponsorship      광고 메타 정보를 가진 SponsorshipItem 객체
     * @param processingStatus 0 인 경우 랜딩 후 진행 중인 Item 으로 등록
     */
    public static void openSponsorshipLanding(final Activity bridgeActivity, final String unitId,
            final SponsorshipItem sponsorship, final int processingStatus) {
        if (sponsorship == null) {
            return;
        }

        // Read once into finals so both callbacks use the values from the moment of the click.
        final int itemId = sponsorship.getItemId();
        final int creativesId = sponsorship.getCreativesId();
        final String linkUrl = sponsorship.getLandingUrl();

        // This call is made before validation starts, so it runs whatever the validation outcome
        // and even if the request later fails.
        OfferwallAdActivity.sendSponsorshipClick(unitId, itemId, creativesId);

        ApiCall<SponsorshipValidateItem> validateApiCall = ApiClient.getService()
                .validateSponsorship(
                        itemId,
                        creativesId,
                        SdkManager.getInstance()
                                .getEncodedUserId()
                );

        ApiClient.getInstance().enqueue(validateApiCall, new ApiCallback<SponsorshipValidateItem>() {
            @Override
            public void onResponse(ApiCall<SponsorshipValidateItem> call,
                    ApiResponse<SponsorshipValidateItem> response) {
                if (response.isSuccessful()) {
                    SponsorshipValidateItem validateItem = response.body();
                    if (validateItem.isValid()) {
                        // As with offerwall items, only a page that opened, with processingStatus
                        // 0, becomes the registered landing item.
                        boolean opened = openLandingPage(bridgeActivity, linkUrl, unitId, itemId, creativesId);
                        if (opened && processingStatus == 0) {
                            AdvancedOfferwallActivity.clearLandingItem();
                            AdvancedOfferwallActivity.setLandingItem(sponsorship);
                        }
                    } else {
                        // Codes 1001 to 1006 take their text from string resources. Any other code
                        // gets a fixed "Unknown Error(code)" formatted with Locale.US.
                        int code = validateItem.getErrorCode();
                        String message;

                        switch (code) {
                            case 1001:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_other", code);
                                break;
                            case 1002:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_item_inactive", code);
                                break;
                            case 1003:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_item_expired", code);
                                break;
                            case 1004:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_item_depleted", code);
                                break;
                            case 1005:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_daily_item_depleted", code);
                                break;
                            case 1006:
                                message = getErrorMessage(bridgeActivity,
                                        "nps_offerwall_error_already_participated", code);
                                break;
                            default:
                                message = String.format(Locale.US, "Unknown Error(%d)", code);
                                break;
                        }

                        // A failure to build or show the dialog is swallowed, and the user then
                        // sees no feedback.
                        try {
                            OfferwallDialog dialog = OfferwallDialog.newInstance("", message, "");
                            dialog.show(bridgeActivity.getFragmentManager(), "");
                        } catch (Throwable ignore) {
                            // do nothing
                        }
                    }
                } else {
                    Logger.debug("response is not successful: status " + response.errorMessage());

                    // The response error is only logged; the dialog shows the fixed detail "101".
                    OfferwallDialogLauncher.showMessageDialog(bridgeActivity, "101");
                }
            }

            @Override
            public void onFailure(ApiCall<SponsorshipValidateItem> call, Throwable t) {
                OfferwallDialogLauncher.showServerErrorDialog(bridgeActivity);
            }
        });
    }

    private static String getErrorMessage(Context context, String resourceName, int errorCode) {
        // A resource id of 0 means the name was not found. The fallback text is formatted with the
        // default locale, unlike the Locale.US default branch in openSponsorshipLanding.
        int resourceId = ResourceUtils.getStringId(context, resourceName);
        if (resourceId != 0) {
            return context.getResources()
                    .getString(resourceId);
        }

        return String.format(Locale.getDefault(), "Unknown Error(%d)", errorCode);
    }

    /**
     * Validate API 호출 성공 후 Landing 페이지를 외부 브라우저로 오픈
     *
     * @param context  활성 상태에 있는 Context 객체
     * @param linkUrl  Landing 페이지 외부 브라우저 오픈을 위한 URL 정보
     * @param unitId   SDK 청구를 위한 배너 요청 성공 구별 UUID
     * @param itemId   홍보 타입 광고의 Item Id 값
     * @param creativesId 홍보 타입 광고의 Creatives Id 값
     * @return 정상처리 여부
     */
    public static boolean openLandingPage(Context context, String linkUrl, String unitId, int itemId,
            int creativesId) {
        // An empty or null linkUrl returns false without opening anything.
        if (!TextUtils.isEmpty(linkUrl)) {
            // linkUrl is appended directly to the base URL, so it has to be a path relative to it.
            // Example: itemId 5 and creativesId 7 give base + linkUrl +
            // "?mediaId=<id>&itemId=5&creativesId=7".
            String url = String.format(Locale.US, "%s%s?mediaId=%s&itemId=%d&creativesId=%d",
                    ApiClient.getInstance()
                            .getBaseUrl(),
                    linkUrl,
                    SdkManager.getInstance()
                            .getMediaId(),
                    itemId,
                    creativesId
            );

            try {
                // userId is built as in openOfferwallLanding (session user id, "|", unitId,
                // URL-encoded) and is always the last query parameter.
                String userId = SdkManager.getInstance()
                        .getUserIdWithSession() + "|" + unitId;
                userId = URLEncoder.encode(userId, "UTF-8");
                url += ("&userId=" + userId);

                return CommonUtils.openUrl(context, url);

            } catch (UnsupportedEncodingException e) {
                Logger.debug("openLandingPage error : " + e);
            }
        }

        // Reached when linkUrl is empty or UTF-8 encoding fails. Any other exception propagates to
        // the caller.
        return false;
    }

    /**
     * 특정 ImageView 에 URL 이미지 로드를 수행
     *
     * @param v        이미지를 로드할 Target View Object
     * @param url      이미지 비동기 다운로드를 위한 URL string
     * @param listener 이미지 로드 결과를 받을 Listener, 없다면 null
     */
    public static void loadImage(ImageView v, String url, ImageLoadListener listener) {
        try {
            // The URL object is built only to validate the string. A malformed URL is logged and
            // leaves the view unchanged.
            new URL(url);

            // The cache is keyed by the exact URL string. A hit is decoded on the calling thread,
            // and a decode failure is ignored, so the view keeps its current image.
            byte[] bin = AdvancedOfferwallActivity.imageCache.get(url);
            if (bin != null) {
                try {
                    v.setImageBitmap(BitmapFactory.decodeByteArray(bin, 0, bin.length));
                } catch (Throwable ignore) {
                }
            } else {
                // On a cache miss the download runs in a task. The listener variant is used only
                // when a listener is given.
                if (listener != null) {
                    new ImageLoadWithListenerTask(v, url, listener).execute();
                } else {
                    new ImageLoadTask(v, url).execute();
                }
            }
        } catch (MalformedURLException t) {
            Logger.warn("fileUrl MalformedURLException : " + url);
        }
    }

    /**
     * 숫자 문자열 앞의 '0' 들을 제거하고, 남은 문자열이 있다면 단위를 붙임
     *
     * @param pstrNumber   4자리 이하의 숫자 문자열
     * @param pstrTailName 남은 문자열 뒤에 붙일 단위
     * @return 앞의 '0' 이 제거된 문자열
     */
    private static String stripLeadingZeros(String pstrNumber, String pstrTailName) {
        int nLength = pstrNumber.length();
        int nZeroIndex = -1;

        // nZeroIndex ends at the index of the last leading zero, or -1 if there is none, so adding
        // 1 gives the first index kept.
        for (int index = 0; index < nLength; ++index) {
            char chNumber = pstrNumber.charAt(index);
            if (chNumber != '0') {
                break;
            }

            nZeroIndex = index;
        }

        nZeroIndex += 1;

        pstrNumber = pstrNumber.substring(nZeroIndex, pstrNumber.length());

        // Examples: "0045" with a suffix gives "45" plus the suffix, while "0000" and "" give ""
        // with no suffix at all.
        if (pstrNumber.length() > 0) {
            pstrNumber += pstrTailName;
        }

        return pstrNumber;
    }
}
