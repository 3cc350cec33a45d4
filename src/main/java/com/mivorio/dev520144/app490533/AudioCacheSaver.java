/*
 * Persists the download cache as a serialized item map and answers with a broadcast naming the
 * file, so a listener can tell which podcast's cache was written. The loader reads the same map
 * back with an ObjectInputStream.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/** Writes the cache map it is handed to the named cache file in the app's private files. */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
        // The intent must carry a cache under AUDIO_CACHE, since its items are read inside the
        // try.
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.extra.AUDIO_CACHE);
        String result = "SAVED";
        // MODE_PRIVATE replaces any earlier file of this name instead of appending, so the file
        // holds only the latest map.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
            out.writeObject(cache.items);
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The action ends in SAVED or ERROR.
        Intent broadcastIntent = new Intent("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.FILENAME, fileName);
        sendBroadcast(broadcastIntent);
    }
}
