package com.mivorio.dev520144.app490533;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store this build is made for, and how its pages are opened (Market62521).
 */
final class StoreLauncher {
    private static final int GOOGLE_PLAY = 0;
    private static final int AMAZON = 1;
    private static final int SAMSUNG = 2;

    /** The store of this build. */
    private static final int STORE = GOOGLE_PLAY;

    static boolean isAmazon() {
        // STORE is a compile-time constant, so with GOOGLE_PLAY set both checks are always false.
        return STORE == AMAZON;
    }

    static boolean isSamsung() {
        return STORE == SAMSUNG;
    }

    /**
     * The package a "details?id=..." link names, or "" for any other link.
     */
    static String getAmazonAppId(String sublink) {
        // "details?id=com.example.app" gives "com.example.app"; a null sublink throws.
        return sublink.startsWith("details?id=") ? sublink.substring("details?id=".length()) : "";
    }

    /**
     * The Samsung Apps page of the package a "details?id=..." link names, or null for any other
     * link.
     */
    static String getSamsungAppId(Context context, String sublink) {
        String packageName = getAmazonAppId(sublink);
        return packageName.length() == 0 ? null : "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Opens the store's link, or the browser's when no store app takes it.
     */
    static void openStore(Context context, String marketUri, String browserUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // Only a missing activity falls back; if nothing takes browserUrl either, that
            // exception propagates.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
        }
    }
}
