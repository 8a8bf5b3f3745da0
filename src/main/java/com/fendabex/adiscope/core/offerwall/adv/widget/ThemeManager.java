package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;

import com.fendabex.adiscope.core.util.ResourceUtils;

/**
 * 고급형 Banner(Offerwall) 전용 테마 처리를 위한 클래스
 */
public class ThemeManager {
    /**
     * Constant names are lowercased with the default locale to build resource names. A new name
     * containing "I" would lowercase differently under a Turkish locale and miss its resources.
     */
    enum ThemeColor {
        BLUE, RED, BLACK,
    }

    /**
     * Static, so one setting applies to every screen in the process until setTheme is called
     * again.
     */
    private static ThemeColor currentTheme = ThemeColor.BLUE;

    /**
     * 현재 테마의 종류를 설정, 알 수 없는 이름이면 BLUE
     *
     * @param themeName "BLUE" / "RED" / "BLACK"
     */
    public static void setTheme(String themeName) {
        try {
            // valueOf is case-sensitive and throws on null, so "blue", null or any unknown name
            // falls back to BLUE.
            currentTheme = ThemeColor.valueOf(themeName);
        } catch (Throwable ignore) {
            currentTheme = ThemeColor.BLUE;
        }
    }

    /**
     * 현재 지정된 테마에 의해서 특정 색상 값을 반환
     *
     * @param context Color 클래스에 접근을 위한 Context 객체
     * @param name    테마 이름 뒤에 붙는 색상 리소스 이름
     * @return 요청된 세팅값의 색상코드
     */
    public static int getThemeColor(Context context, String name) {
        // eg. theme_blue_base_color
        String colorResourceName = "theme_" + currentTheme.name()
                .toLowerCase() + name;

        // name is appended right after the theme, so it must begin with "_", as in "_base_color".
        return context.getResources()
                .getColor(ResourceUtils.getColorId(context, colorResourceName));
    }

    /**
     * 이하 특정 테마 색상에 의해 지정된 Drawable Id 값을 반환함
     *
     * @param context                  Drawable Resource 접근을 위한 Context 객체
     * @param nameWithFileExtendsionXml 테마 색상에 지정된 image file 의 이름
     * @return 이름에 부합하는 Drawable Resource Id 값
     */
    public static int getThemeResourceId(Context context, String nameWithFileExtendsionXml) {
        // Same rule: the suffix must start with "_". For example, "_bg_3state_btn" under BLUE
        // gives "theme_blue_bg_3state_btn".
        String colorResourceName = "theme_" + currentTheme.name()
                .toLowerCase() + nameWithFileExtendsionXml;

        return ResourceUtils.getDrawableId(context, colorResourceName);
    }

    /**
     * 이하 특정 색상 값 반환
     *
     * @param context Color 클래스에 접근을 위한 Context 객체
     * @return 베이스 색상 값
     */
    public static int getBaseColor(Context context) {
        // eg. theme_blue_base_color
        String colorResourceName = "theme_" + currentTheme.name()
                .toLowerCase() + "_base_color";

        return context.getResources()
                .getColor(ResourceUtils.getColorId(context, colorResourceName));
    }

    /**
     * 이하 bg_3state_btn Resource Id 값을 반환
     *
     * @param context bg_3state_btn 객체 접근을 위한 Context 객체
     * @return 테마별 bg_3state_btn Resource Id 값
     */
    public static int get3StateButtonBackground(Context context) {
        // eg. theme_blue_bg_3state_btn
        String colorResourceName =
                "theme_" + currentTheme.name()
                        .toLowerCase() + "_bg_3state_btn";

        return ResourceUtils.getDrawableId(context, colorResourceName);
    }

    /**
     * 이하 bg_bottom_round_btn Resource Id 값을 반환
     *
     * @param context bg_bottom_round_btn 객체 접근을 위한 Context 객체
     * @return 테마별에 bg_bottom_round_btn Resource Id 값
     */
    public static int getBottomRoundButtonBackground(Context context) {
        // eg. theme_blue_bg_bottom_round_btn
        String colorResourceName =
                "theme_" + currentTheme.name()
                        .toLowerCase() + "_bg_bottom_round_btn";

        return ResourceUtils.getDrawableId(context, colorResourceName);
    }

    /**
     * 이하 bg_bottom_round_r_btn Resource Id 값을 반환
     *
     * @param context bg_bottom_round_r_btn 객체 접근을 위한 Context 객체
     * @return 테마별에 bg_bottom_round_r_btn Resource Id 값
     */
    public static int getBottomRoundRButtonBackground(Context context) {
        // eg. theme_blue_bg_bottom_round_r_btn
        String colorResourceName =
                "theme_" + currentTheme.name()
                        .toLowerCase() + "_bg_bottom_round_r_btn";

        return ResourceUtils.getDrawableId(context, colorResourceName);
    }
}
