package com.mivorio.dev520144.app490533;

import android.os.Environment;

/** The state of external storage, where episodes are downloaded. */
public final class StorageUtils {

    /** Mounted, perhaps read-only. */
    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        // Also true for read-only media, where isExternalStorageAvailable is false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Mounted for reading and writing, so files can be downloaded and deleted. */
    public static boolean isExternalStorageAvailable() {
        // A read-only mount gives false here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
