/*
 * Stores app settings as typed values in one private SharedPreferences file, through a lazily
 * created singleton. Each setter writes one key and saves with apply, which updates memory at once
 * and writes to disk in the background. Each getter reads the same key with a fixed default.
 */
package com.LorlaRel.VideoEditor.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class SharedPrefUtils {

    /**
     * File name and keys; changing any of these strings leaves values saved under the old string
     * unreachable.
     */
    private final String SHARED_PREF = "SHARED_PREF";
    private final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    private final String STAY_SHOOTING = "STAY_SHOOTING";
    private final String BLUR_BG = "BLUR_BG";
    private final String SAVE_DIRECTORY_PATH = "SAVE_DIRECTORY_PATH";
    private final String COLOR = "COLOR";
    private final String PURCHASED = "PURCHASED";

    private static SharedPrefUtils sharedPrefUtils;

    private SharedPrefUtils() {
    }

    /**
     * The instance holds no per-caller state; every method takes a Context and looks the file up
     * again.
     */
    public static SharedPrefUtils getInstance() {
        if (sharedPrefUtils == null)
            sharedPrefUtils = new SharedPrefUtils();
        return sharedPrefUtils;
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }


    public void setIsPurchased(Context context, boolean isPurchased) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putBoolean(PURCHASED, isPurchased);
        editor.apply();
    }

    public boolean isPurchased(Context context) {
        // Reports false until a purchase flag has been stored.
        return getSharedPref(context).getBoolean(PURCHASED, false);
    }

    public void setFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch);
        editor.apply();
    }

    public boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install reports a first launch until false is stored.
        return getSharedPref(context).getBoolean(IS_FIRST_LAUNCH, true);
    }

    public void setStayShooting(Context context, boolean isStay) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putBoolean(STAY_SHOOTING, isStay);
        editor.apply();
    }

    public boolean isStayShooting(Context context) {
        // Stay-shooting defaults to true when never set.
        return getSharedPref(context).getBoolean(STAY_SHOOTING, true);
    }

    public void setBlurBg(Context context, boolean stay) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putBoolean(BLUR_BG, stay);
        editor.apply();
    }

    public boolean isBlurBg(Context context) {
        // Blur background defaults to true, matching merge's blur path unless the user turns it
        // off.
        return getSharedPref(context).getBoolean(BLUR_BG, true);
    }

    public void setColor(Context context, int color) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putInt(COLOR, color);
        editor.apply();
    }

    public int getColor(Context context) {
        // Returns black until a color is saved; the value is a packed ARGB int.
        return getSharedPref(context).getInt(COLOR, Color.BLACK);
    }


}
