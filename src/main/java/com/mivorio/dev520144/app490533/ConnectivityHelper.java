/*
 * Reports the device as offline whenever ConnectionChecker says it is not connected.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;

public final class ConnectivityHelper {

    public static boolean isOffline(Context context) {
        return !ConnectionChecker.isConnected(context);
    }
}
