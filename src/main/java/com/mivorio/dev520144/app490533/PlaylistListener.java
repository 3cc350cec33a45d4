/*
 * Contract for per-item cache state keyed by a string: whether an item is known or cached, and its
 * progress, status, label and file path, plus a shared directory and a setter for one
 * CacheListener.
 */
package com.mivorio.dev520144.app490533;

public abstract interface PlaylistListener
{
  public abstract boolean contains(String paramString);
  
  public abstract int getProgress(String paramString);
  
  public abstract CacheItem getItem(String paramString);
  
  public abstract String getLabel(String paramString);
  
  public abstract String getDirectory();
  
  public abstract CacheStatus getStatus(String paramString);
  
  public abstract String getFilePath(String paramString);
  
  /**
   * Kept apart from getFilePath; whether it records the path is left to implementations.
   */
  public abstract String createFilePath(String paramString);
  
  public abstract boolean isCached(String paramString);
  
  /**
   * Unlike setStatus, this takes an extra int, whose meaning is left to each implementation.
   */
  public abstract void setStatusAt(String paramString, int paramInt, CacheStatus paramCacheStatus);
  
  public abstract void setCached(String paramString, boolean paramBoolean);
  
  public abstract void setProgress(String paramString, int paramInt);
  
  public abstract void setStatus(String paramString, CacheStatus paramCacheStatus);
  
  public abstract void setFilePath(String paramString1, String paramString2);
  
  public abstract void setListener(CacheListener paramCacheListener);
}
