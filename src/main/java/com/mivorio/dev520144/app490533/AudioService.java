package com.mivorio.dev520144.app490533;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The player service, named here only so that InterstitialAdListener can address its
 * PLAY_IF_PAUSED intent; the player itself is written with the player's own issue.
 */
public class AudioService extends Service {
	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}
}
