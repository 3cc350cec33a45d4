/*
 * Holds two lookup tables that map PlaylistStatus and RepeatMode constants, by ordinal, to the
 * case numbers 1 to 3. Constants that are not listed keep the value 0. Each array is sized from
 * values(), so adding a constant changes its length without breaking the indexing.
 */
package com.mivorio.dev520144.app490533;

final class EnumSwitchMap2 {
    static final int[] storageErrorSwitch = new int[PlaylistStatus.values().length];
    static final int[] repeatModeSwitch;

    static {
        // Each assignment is guarded on its own. A constant that is missing at run time throws
        // NoSuchFieldError, which leaves only that slot at 0 and keeps the rest of the table
        // filled.
        try {
            storageErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            storageErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            storageErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
    }
}
