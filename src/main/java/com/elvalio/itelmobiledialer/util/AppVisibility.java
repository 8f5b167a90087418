package com.elvalio.itelmobiledialer.util;

/**
 * Whether a screen of the app is in front. The dialogues report it as activityResumed /
 * activityLeft, the phone book as onAppForeground / onAppBackground; both pairs set one flag.
 */
public final class AppVisibility {
    public static boolean visible;

    private AppVisibility() {
    }

    public static void activityResumed() {
        visible = true;
    }

    public static void activityLeft() {
        visible = false;
    }

    public static void onAppForeground() {
        activityResumed();
    }

    public static void onAppBackground() {
        activityLeft();
    }
}
