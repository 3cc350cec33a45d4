/*
 * Turns file-downloader broadcasts about the episode's current file into status text, download
 * progress bar changes and download menu updates. Progress, cancel and error are handled, and each
 * first compares the FROM_URI extra with the current file. Cancel and error both hide the progress
 * bar. The bar is looked up lazily and kept in the episode's field, which the cache receiver also
 * uses.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13517_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast13517_Episode episode;
	
    public Podcast13517_Episode$FileDownloaderReceiver(Podcast13517_Episode episode)
    {

    	super();
    	this.episode = episode;
    
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
	    		// Both byte counts default to 0 when missing, and a total of 0 is treated as an
	    		// unknown size.
	    		long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
		    	long max = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
		    	// With a known total, the done and total sizes go into the
		    	// downloading_x_of_y_bytesize template; otherwise only the count so far goes into
		    	// downloading_x_bytesize and the bar is left alone.
		    	if (max > 0) {
		    		episode.setStatusText(TimeFormatter.formatByteProgress(context, 
		    		       progress, 
		    		       max,
	    		       context.getString(R.string.downloading_x_of_y_bytesize)));
		         // The long byte counts are converted with toProgressUnits before use, since
		         // ProgressBar takes int values.
		         int intProgress = TimeFormatter.toProgressUnits(progress);
		         int intMax = TimeFormatter.toProgressUnits(max);
		         if (episode.downloadProgress == null) {
		        	 episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		         }
		         if (episode.downloadProgress != null) {
		        	 episode.downloadProgress.setMax(intMax);
		        	 episode.downloadProgress.setProgress(intProgress);
		        	 // The bar is hidden once the converted progress reaches the converted total.
		        	 episode.downloadProgress.setVisibility(intProgress < intMax ? View.VISIBLE : View.GONE);
		         }
		    	} else {
		    		episode.setStatusText(TimeFormatter.formatByteCount(context, 
		    	       progress, 
	    	       context.getString(R.string.downloading_x_bytesize)));
		    	}
		    	episode.updateDownloadMenuItems();
	    	}
	    } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
	    		episode.updateStatusText(CacheStatus.CANCELLED);
		    	if (episode.downloadProgress == null) {
		    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	}
		    	if (episode.downloadProgress != null) {
		    		episode.downloadProgress.setVisibility(View.GONE);
		    	}
		    	episode.updateDownloadMenuItems();
	    	}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
	    		String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
	    		// A non-empty message goes into the error_message template; otherwise the generic
	    		// ERROR label is shown.
	    		if (error != null && error.length() > 0) {
	    			episode.setStatusText(context.getString(R.string.error_message, 
	    					error));
	    		}
	    		else {
	    			episode.updateStatusText(CacheStatus.ERROR);
	    		}
		    	if (episode.downloadProgress == null) {
		    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	}
		    	if (episode.downloadProgress != null) {
		    		episode.downloadProgress.setVisibility(View.GONE);
		    	}
		    	episode.updateDownloadMenuItems();
	    	}
		}
    }
}
