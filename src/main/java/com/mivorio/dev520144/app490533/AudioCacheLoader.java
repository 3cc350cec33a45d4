package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the named cache file from the app's private files and hands the cache map back with its
 * LOADED broadcast. With no file yet saved, the cache loaded is empty.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
        AudioCacheMap cache = new AudioCacheMap();
        String result = "LOADED";
        // A missing file is the first run and still broadcasts LOADED with the empty map. Other
        // read or cast failures broadcast ERROR. putAll runs only after the cast succeeds, so the
        // map sent is empty then too.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(fileName))) {
            cache.items.putAll((HashMap<String, CacheItem>) in.readObject());
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // Receivers tell the outcome by the action's last segment. The file name extra says which
        // podcast's cache came back.
        Intent broadcastIntent = new Intent("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.FILENAME, fileName);
        broadcastIntent.putExtra(AudioCacheService.extra.AUDIO_CACHE, cache);
        sendBroadcast(broadcastIntent);
    }
}
