package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Sets an item's audio as the default ringtone, notification or alarm sound (RINGTONE_TYPE): enters
 * a file in the media store, in the matching public folder of external storage, copies the audio
 * (a bundled asset in AUDIO_FOLDER, a file on the device, or an episode's file in the download
 * cache) into it and points the default sound at it. Broadcasts RINGTONE_SET when done, ERROR
 * otherwise; a live stream, which has no end to copy, is refused.
 */
public class SetRingtoneService extends IntentService {
    public static final String AUDIO_ITEM = "com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE";
    public static final String RINGTONE_SET = "com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR";

    private final RingtoneCacheConnection cacheConnection = new RingtoneCacheConnection(this);
    /**
     * openAudio waits on this before reading audioCache; assets and local files never wait.
     */
    final CountDownLatch cacheBound = new CountDownLatch(1);
    /**
     * Volatile because the binding sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    volatile AudioCacheService audioCache;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound once per service life, not per intent, so queued requests share one binding until
        // onDestroy.
        bindService(new Intent(AudioCacheService.action.START, null, this, AudioCacheService.class), cacheConnection,
                BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        // With no type given, the ringtone is set.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ERROR;
        // The source is opened before the media store entry is made, so audio that cannot be
        // opened adds no entry.
        try (InputStream in = openAudio(item, intent.getStringExtra(AUDIO_FOLDER))) {
            Uri uri = addToMediaStore(item, type);
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;)
                    out.write(buffer, 0, n);
            }
            // The default is switched only after the whole copy, so a failed copy leaves the old
            // sound in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = RINGTONE_SET;
        } catch (IOException | InterruptedException | SecurityException e) {
            e.printStackTrace();
        }
        Intent broadcastIntent = new Intent(result);
        // Receivers filtering on the action with the default category match this broadcast.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    private InputStream openAudio(AudioItem item, String folder) throws IOException, InterruptedException {
        String uri = item.getUri();
        // Checked first, before any asset, file or cache lookup.
        if (item.getTrackType().isLiveStream())
            throw new IOException("A live stream has no end to copy: " + uri);
        if (item.isAsset())
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        if (item.isLocalFile())
            return new FileInputStream(Uri.parse(uri).getPath());
        // Blocks this worker thread until the cache is bound, with no time limit.
        cacheBound.await();
        // A null cache after the latch opens counts as not downloaded.
        if (audioCache == null || !audioCache.isCached(uri))
            throw new FileNotFoundException("Not downloaded: " + uri);
        return new FileInputStream(audioCache.getFilePath(uri));
    }

    /**
     * Enters a file for the item in the media store, as a sound of the type in the public folder
     * of its kind on external storage; the audio is then written to the entry.
     */
    private Uri addToMediaStore(AudioItem item, int type) throws IOException {
        // Any type other than notification or alarm goes to the ringtones folder.
        String folder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String name = URLUtil.guessFileName(item.getUri(), null, null);
        ContentValues values = new ContentValues();
        // From Android 10 the store places the file from RELATIVE_PATH and DISPLAY_NAME; earlier,
        // DATA holds the full path and the folder must exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        } else {
            File directory = Environment.getExternalStoragePublicDirectory(folder);
            // The result is ignored; mkdirs also returns false when the folder already exists.
            directory.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(directory, name).getPath());
        }
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // For a type other than the three, none of these flags is set, though the file still goes
        // to ringtones.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Null means no row was made, so nothing is copied.
        if (uri == null)
            throw new IOException("The media store took no entry for " + name);
        return uri;
    }
}
