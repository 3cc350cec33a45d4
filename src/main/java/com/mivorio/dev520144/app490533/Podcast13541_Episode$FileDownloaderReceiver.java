/*
 * Shows file-download progress for the shown episode, using FileDownloader broadcasts whose
 * FROM_URI matches getCurrentUri(). Progress events update the status text with byte counts and
 * drive the activity's download bar. Cancel and error events set a status and hide the bar. Every
 * matching event ends by refreshing the options-menu visibility.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast13541_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast13541_Episode activity;
	
	public Podcast13541_Episode$FileDownloaderReceiver(Podcast13541_Episode activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	    		long currentProgress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
	    		long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
	    		// A total of 0 or less means the size is unknown: only the bytes so far are shown,
	    		// through downloading_x_bytesize, and the bar is left as it is.
	    		if (totalBytes > 0) {
		    		activity.setStatusText(
		    				TimeFormatter.formatByteProgress(
		    						context, 
		    						currentProgress, 
		    						totalBytes, 
		    						context.getString(R.string.downloading_x_of_y_bytesize)));
		    		// Both byte counts go through the same conversion, so max and progress use one
		    		// unit. The bar stays visible while progress is below the total: 400 of 1000
		    		// units shows it, and 1000 of 1000 hides it.
		    		int currentProgressInt = TimeFormatter.toProgressUnits(currentProgress);
		    		int totalBytesInt = TimeFormatter.toProgressUnits(totalBytes);
		    		
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}

		    		if (activity.downloadProgress != null) {
		    			activity.downloadProgress.setMax(totalBytesInt);
		    			activity.downloadProgress.setProgress(currentProgressInt);
			    		activity.downloadProgress.setVisibility(currentProgressInt < totalBytesInt ? ProgressBar.VISIBLE : ProgressBar.GONE);
		    		}
	    		}
	    		else {
		    		activity.setStatusText(
		    				TimeFormatter.formatByteCount(
		    						context, 
		    						currentProgress, 
		    						context.getString(R.string.downloading_x_bytesize)));
	    		}
	    		
		   		// This runs on every progress event, but updateMenuItems invalidates the menu only
		   		// when some visibility actually changes.
		   		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	    		activity.showStatus(CacheStatus.CANCELLED);
		    	
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(ProgressBar.GONE);
				}
				
		   		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	            String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
	            if (errorMessage != null && errorMessage.length() > 0) {
	            	activity.setStatusText(context.getString(R.string.error_message, errorMessage));
	            }
	            else {
	            	activity.showStatus(CacheStatus.ERROR);
	            }
		    	
				// As on cancel, the bar is hidden after an error, and it is looked up first if no
				// earlier event has cached it.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(ProgressBar.GONE);
				}
				
		   		activity.updateMenuItems();
	    	}
		}
	}
}
