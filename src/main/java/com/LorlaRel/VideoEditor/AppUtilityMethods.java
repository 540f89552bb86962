package com.LorlaRel.VideoEditor;

import java.util.Locale;

/**
 * Lazy singleton for text formatting: time labels and colours for ffmpeg.
 */
public class AppUtilityMethods {

    private static AppUtilityMethods appUtilityMethods;

    private AppUtilityMethods() {
    }

    public static AppUtilityMethods getInstance() {
        if (appUtilityMethods == null)
            appUtilityMethods = new AppUtilityMethods();
        return appUtilityMethods;
    }

    // 5000 gives "00:05"; 3723000 gives "01:02:03". Hours are shown only when there are any.
    public String convertMillisecondsToDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // The alpha byte is dropped: 0xFF2196F3 gives "#2196F3", as ffmpeg's pad filter reads it.
    public String convertColorToHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
