/*
 * Maps enum constants to small case numbers in two static tables, one sized by PlaylistStatus and
 * one by RepeatMode. Each table is indexed by the constant's ordinal and holds 1, 2 or 3 for the
 * listed constants. Every other slot stays 0. For example, RepeatMode.ONE_TRACK's ordinal slot
 * holds 2.
 */
package com.mivorio.dev520144.app490533;

final class EnumSwitchMap3 {
    static final int[] $SwitchMap$com$mivorio$dev520144$app490533$StorageError = new int[PlaylistStatus
            .values().length];
    static final int[] $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode;

    static {
        // Each assignment has its own try, so a constant that is absent at run time throws
        // NoSuchFieldError, leaves its slot 0 and does not stop the remaining entries from being
        // filled.
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
