package com.obdaren.br.com.customsearchable.model;

/**
 * Appearance settings of the search screen. -1 means unset, so the layout's own look is kept;
 * suggestions are shown in one line unless two-line exhibition is turned on.
 */
public class CustomSearchableInfo {

    private static int transparencyColor = -1;
    private static int primaryColor = -1;
    private static int searchTextSize = -1;
    private static int textPrimaryColor = -1;
    private static int textHintColor = -1;
    private static int barDismissIcon = -1;
    private static int barMicIcon = -1;
    private static int barHeight = -1;
    private static boolean isTwoLineExhibition = false;

    public static int getTransparencyColor() {
        return transparencyColor;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getSearchTextSize() {
        return searchTextSize;
    }

    public static int getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public static int getTextHintColor() {
        return textHintColor;
    }

    public static int getBarDismissIcon() {
        return barDismissIcon;
    }

    public static int getBarMicIcon() {
        return barMicIcon;
    }

    public static int getBarHeight() {
        return barHeight;
    }

    public static boolean getIsTwoLineExhibition() {
        return isTwoLineExhibition;
    }
}
