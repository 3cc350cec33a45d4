package com.mivorio.dev520144.app490533;

/**
 * Keyed store of strings, ints, booleans and cache status per item, with one listener set through
 * setListener.
 */
public abstract interface PlaylistListener
{
  public abstract boolean contains(String paramString);
  
  public abstract int getInt(String paramString);
  
  public abstract CacheItem getItem(String paramString);
  
  public abstract String getLabel(String paramString);
  
  public abstract String getName();
  
  public abstract CacheStatus getStatus(String paramString);
  
  public abstract String getString(String paramString);
  
  public abstract String getText(String paramString);
  
  public abstract boolean isValid(String paramString);
  
  public abstract void put(String paramString, int paramInt, CacheStatus paramCacheStatus);
  
  public abstract void putBoolean(String paramString, boolean paramBoolean);
  
  public abstract void putInt(String paramString, int paramInt);
  
  public abstract void putStatus(String paramString, CacheStatus paramCacheStatus);
  
  public abstract void putString(String paramString1, String paramString2);
  
  public abstract void setListener(CacheListener paramCacheListener);
}
