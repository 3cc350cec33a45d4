/*
 * Lookup tables that map PlaylistStatus and RepeatMode ordinals to case numbers 1 to 3 for switch
 * dispatch. Each entry is filled in its own try block, so a constant missing at run time is
 * skipped instead of failing the class load. Ordinals that are not listed stay 0.
 */
package com.mivorio.dev520144.app490533;

final class SwitchMaps {
    /**
     * Sized and indexed by PlaylistStatus ordinals, whatever its name says.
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
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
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
