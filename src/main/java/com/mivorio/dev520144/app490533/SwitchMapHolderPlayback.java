/*
 * Holds the same two lookup tables as SwitchMapHolderMode, mapping PlaylistStatus and RepeatMode
 * ordinals to case numbers 1 to 3 for switch statements. Each assignment sits in its own try block
 * that catches NoSuchFieldError, so a constant missing at run time leaves only its own slot at 0.
 */
package com.mivorio.dev520144.app490533;

final class SwitchMapHolderPlayback {
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING is 1, ERROR_LOADING is 2 and ERROR_EXPANDING
     * is 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev520144$app490533$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Sized from RepeatMode.values(), so every RepeatMode ordinal has a slot even when no case
        // number is assigned to it.
        $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
