/*
 * Reads tags from an asset's file descriptor on a background thread with MediaMetadataRetriever
 * and hands the resulting TrackMetadata2 to a MetadataCallback on the UI thread. Cancelling clears
 * the callback, so a late result is dropped.
 */
package com.mivorio.dev520144.app490533;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask
  extends AsyncTask
  implements CancelableTask
{
  private MetadataCallback callback = null;
  
  public AssetInfoTask(MetadataCallback paramMetadataCallback)
  {
    callback = paramMetadataCallback;
  }
  
  /**
   * Only the first descriptor is read; a null descriptor, or any runtime exception while reading,
   * yields TrackMetadata2.empty() instead of a partial result.
   */
  private static TrackMetadata2 readMetadata(AssetFileDescriptor... paramVarArgs)
  {
    MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
    if (paramVarArgs[0] != null) {
      try
      {
        AssetFileDescriptor localAssetFileDescriptor = paramVarArgs[0];
        // setDataSource is given the descriptor's offset and length, so an asset stored inside a
        // larger file is read only within its own range.
        localMediaMetadataRetriever.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
        // Artist falls back to the album artist when missing
        return new TrackMetadataBuilder().setTitle(localMediaMetadataRetriever.extractMetadata(7)).setArtist(localMediaMetadataRetriever.extractMetadata(2) != null ? localMediaMetadataRetriever.extractMetadata(2) : localMediaMetadataRetriever.extractMetadata(13)).setAlbum(localMediaMetadataRetriever.extractMetadata(1)).setYear(localMediaMetadataRetriever.extractMetadata(8)).setDuration(localMediaMetadataRetriever.extractMetadata(9)).setGenre(localMediaMetadataRetriever.extractMetadata(6)).build();
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        localIllegalArgumentException.printStackTrace();
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
      finally
      {
        // The finally block releases the retriever on every path, including the successful return
        // above.
        try { localMediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
    }
    return TrackMetadata2.empty();
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return readMetadata((AssetFileDescriptor)paramArrayOfObject[0]);
  }
  
  @Override
  protected final void onCancelled()
  {
    callback = null;
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    TrackMetadata2 metadata = (TrackMetadata2)paramObject;
    // The callback may be null if the task was built with null or was cancelled, so it is checked
    // along with isCancelled.
    if ((!isCancelled()) && (callback != null)) {
      callback.onMetadata(metadata);
    }
  }
}
