/*
 * Lookup tables that map enum ordinals to case numbers 1 to 3, one table for PlaylistStatus error
 * values and one for RepeatMode, for use in switch statements. Each entry is set in its own try
 * block. A NoSuchFieldError skips that entry and leaves it 0, which matches no case, so the rest
 * of the table still fills.
 */
package com.mivorio.dev520144.app490533;

final class PodcastSwitchMap {
    /**
     * Despite its name, this table is sized and indexed by PlaylistStatus.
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
        // Sized by RepeatMode.values(), so every mode has a slot; modes not listed below stay 0.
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
