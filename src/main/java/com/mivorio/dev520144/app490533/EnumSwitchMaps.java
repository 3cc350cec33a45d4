/*
 * Lookup tables that turn enum constants into small case numbers, indexed by ordinal. The
 * ErrorType table is sized and indexed by PlaylistStatus and maps the three error statuses to 1–3.
 * The RepeatMode table maps OFF, ONE_TRACK and ALL_TRACKS to 1–3. Any slot that isn't set stays 0.
 */
package com.mivorio.dev520144.app490533;

final class EnumSwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev520144$app490533$ErrorType = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev520144$app490533$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		// This table is created only in the static block, after the first table has been filled.
		$SwitchMap$com$mivorio$dev520144$app490533$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev520144$app490533$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// ignore
		}
	}
}
