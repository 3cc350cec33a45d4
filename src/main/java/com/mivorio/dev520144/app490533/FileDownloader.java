/*
 * Downloads one URI per queued intent on the IntentService worker thread and reports each stage
 * through broadcasts. onHandleIntent reads the source URI, target path, accept header, rejected
 * MIME types and overwrite flag, and passes them to downloadFile. It then broadcasts a downloaded,
 * cancelled or error result. downloadFile turns a directory target into a file named from the URI,
 * holds a Wi-Fi lock while HttpHelper opens the connection and saves the body, and returns null
 * after an IOException. onStartCommand and onDestroy cancel by setting the volatile cancelled flag
 * and the current DownloadTask's flag from the main thread while the worker runs.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Written by onStartCommand and onDestroy on the main thread and read by onHandleIntent on the
     * worker thread, hence volatile.
     */
    private volatile boolean cancelled;
	/**
	 * URI of the download most recently taken by onHandleIntent; cancel requests in onStartCommand
	 * are matched against it.
	 */
	private volatile String fromUri;
    /**
     * Created inside downloadFile for the current download, so onStartCommand and onDestroy can
     * set its cancelled flag while the transfer runs.
     */
    DownloadTask task;

	/**
	 * Returns null when uri or path is null, or after an IOException that has already been
	 * broadcast as an error. Returns the existing file untouched when overwrite is false. Throws
	 * IllegalArgumentException when a directory target yields no file name.
	 */
	private File downloadFile(String uri, String path, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		File file = null;
		if (uri != null && path != null) {
			file = new File(path);

			// When the path is a directory the file name is guessed from the URI.
			if (file.isDirectory()) {
				// Content-Disposition and MIME type are passed as null, so the name comes from the
				// URI alone.
				String filename = URLUtil.guessFileName(uri, null, null);
				if (filename == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				} else {
					file = new File(file, filename);
				}
			}

            // An existing file is returned without any network access, and onHandleIntent then
            // reports it as downloaded.
            if (!overwrite && file.exists()) {
                return file;
            }

            WifiManager.WifiLock wifiLock = null;
			try {
                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                if (wifiLock != null) {
                    // With reference counting off, the single release in finally frees the lock
                    // however many acquires happened.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    }
                    catch (UnsupportedOperationException notSupported){
                        notSupported.printStackTrace();
                    }
                }

                String pathTemp = file.getAbsolutePath();
                // The DOWNLOADING broadcast carries the resolved absolute path, which differs from
                // the requested path when that path was a directory.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_BROADCAST_DOWNLOADING);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
                broadcastIntent.putExtra(EXTRA_TO_PATH, pathTemp);
                sendBroadcast(broadcastIntent);

                // Created before the connection opens so a cancel arriving in onStartCommand can
                // already reach it; it is handed to HttpHelper.saveToFile.
                task = new DownloadTask(this, uri);
                if (uri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                HttpURLConnection connection = HttpHelper.openConnection(uri, acceptHeader, null, 30000, 60000);
                // With a null connection nothing is saved, but the file is still returned to
                // onHandleIntent.
                if (connection != null) {
                    if (unacceptableMimeTypes != null && HttpHelper.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        // FileNotFoundException is an IOException, so a rejected content type goes
                        // through the catch below: an error broadcast and a null result.
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpHelper.saveToFile(connection, file, task);
                }
			} catch (IOException e) {
				e.printStackTrace();
				broadcastError(uri, e.getMessage());
				return null;
			} finally {
                // Runs on every exit from the try, including the IllegalArgumentException thrown
                // above.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
		}
		return file;
	}

	private void broadcastCancelled(String detailUri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_CANCELLED);
		broadcastIntent.putExtra(EXTRA_FROM_URI, detailUri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String detailUri, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, detailUri);
		broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(broadcastIntent);
	}

    /**
     * The byte counts travel as long extras alongside the source URI.
     */
    final void broadcastProgress(String uri, long progress, long total) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
        broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progress);
        broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, total);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        // Flags the running download so that, once downloadFile returns, onHandleIntent reports it
        // as cancelled.
        cancelled = true;
        if (task != null) {
            task.cancelled = true;
        }

        super.onDestroy();
    }

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents were already acted on in onStartCommand, so the queued copy is dropped
		// here.
		if (ACTION_CANCEL.equals(intent.getAction()))
			return;
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwriting is the default when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if (fromUri != null && toPath != null) {
			File toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
			// The cancel flag is checked before the result, so a cancelled run broadcasts
			// CANCELLED even when a file was returned.
			if (cancelled) {
				broadcastCancelled(fromUri);
			}
			else if (toFile != null) {
                boolean autoPlay = intent.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false);

                String pathTemp = toFile.getAbsolutePath();
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_BROADCAST_DOWNLOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                broadcastIntent.putExtra(EXTRA_TO_PATH, pathTemp);
                broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                sendBroadcast(broadcastIntent);
			}
		} else {
			// Reached when either extra is missing, so fromUri in the broadcast may be null.
			broadcastError(fromUri, getString(R.string.error_invalid_parameters));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_CANCEL)) {
					String uri = intent.getStringExtra(EXTRA_FROM_URI);
					// && binds tighter than ||, so a null URI cancels whatever is running. A URI
					// matching fromUri cancels only that download, and "" cancels nothing.
					if (uri == null || uri.length() > 0 && uri.equals(fromUri)) {
						cancelled = true;
                        if (task != null) {
                             task.cancelled = true;
                        }
						broadcastCancelled(fromUri);
						// Stops the service after cancelling; the superclass call below still
						// queues this intent.
						stopSelf();
					}
				}
			}
		}
		// Cancel intents also reach the superclass and get queued to onHandleIntent, which skips them.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * All keys and actions are private, so only this class can build or read these intents by
	 * constant.
	 */
	private static final String EXTRA_FROM_URI = "com.mivorio.dev520144.app490533.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.mivorio.dev520144.app490533.extra.TO_PATH";
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev520144.app490533.extra.OVERWRITE";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev520144.app490533.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev520144.app490533.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev520144.app490533.extra.AUTOPLAY";
	private static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev520144.app490533.extra.TOTAL_BYTES";

	private static final String ACTION_CANCEL = "com.mivorio.dev520144.app490533.FileDownloader.action.CANCEL";
    private static final String ACTION_BROADCAST_DOWNLOADING = "com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADING";
    private static final String ACTION_BROADCAST_DOWNLOADED = "com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED";
    private static final String ACTION_BROADCAST_PROGRESS = "com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS";
	private static final String ACTION_BROADCAST_CANCELLED = "com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED";
	private static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR";
}
