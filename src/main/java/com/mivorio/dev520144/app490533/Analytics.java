/*
 * Routes analytics calls to up to three trackers, each gated by a static flag: the primary tracker
 * reached through com.google.analytics.tracking.android, SecondaryTracker, and a NoOpTracker that
 * is only fetched. init must run first, because setCustomDimension and trackEventWithLabel do
 * nothing while appContext is null. The user's choice lives in the default SharedPreferences under
 * enable_analytics; syncOptOut pushes it to the library's opt-out setting, and setupPreferences
 * wires the settings checkbox to a change listener.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics
{
  private static Context appContext = null;
  private static boolean secondaryEnabled = false;
  private static boolean tertiaryEnabled = false;
  /**
   * The flags are never changed in this file, so with only trackerEnabled true, the secondary and
   * tertiary branches below do not run.
   */
  private static boolean trackerEnabled = true;
  
  static void init(Context paramContext)
  {
    appContext = paramContext;
    if (trackerEnabled) {}
    if (secondaryEnabled) {
      SecondaryTracker.getInstance().init(paramContext);
    }
    if (tertiaryEnabled) {
      NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    }
  }
  
  static boolean isAnyEnabled()
  {
    return (trackerEnabled) || (secondaryEnabled) || (tertiaryEnabled);
  }
  
  static void onAdClicked()
  {
    trackEvent("AdMob", "Clicked");
  }
  
  static void onAdFailed()
  {
    trackEvent("AdMob", "Failed (Nothing Received)");
  }
  
  static void onAdReceived()
  {
    trackEvent("AdMob", "Received");
  }
  
  static void onDestroy()
  {
    if (tertiaryEnabled) {
      NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    }
  }
  
  /**
   * paramString reaches only SecondaryTracker; the primary tracker receives the activity itself.
   */
  static void onScreenView(Activity paramActivity, String paramString)
  {
    if (trackerEnabled) {
      com.google.analytics.tracking.android.p.a((Context) paramActivity).a(paramActivity);
    }
    if (secondaryEnabled) {
      SecondaryTracker.getInstance().onScreenView(paramString);
    }
    if (tertiaryEnabled) {
      NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    }
  }
  
  static void onStop(Activity paramActivity)
  {
    if (trackerEnabled) {
      com.google.analytics.tracking.android.p.a((Context) paramActivity).a();
    }
    if (secondaryEnabled) {
      SecondaryTracker.getInstance().onStart();
    }
    if (tertiaryEnabled) {
      NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    }
  }
  
  static void onStop()
  {
    if (tertiaryEnabled) {
      NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    }
  }
  
  /**
   * Returns false when the context or preferences are missing, and true when the key was never
   * written, so a fresh install reads true.
   */
  static boolean readPreference(Context paramContext)
  {
    boolean bool = false;
    if (paramContext != null)
    {
      SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
      if (localSharedPreferences != null) {
        bool = localSharedPreferences.getBoolean("enable_analytics", true);
      }
    }
    return bool;
  }
  
  static void savePreference(Context paramContext, boolean paramBoolean)
  {
    if (paramContext != null)
    {
      SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putBoolean("enable_analytics", paramBoolean);
        // commit writes synchronously before returning, so a following readPreference sees the new
        // value.
        localEditor.commit();
      }
    }
  }
  
  static void setCustomDimension(String paramString)
  {
    if ((trackerEnabled) && (appContext != null))
    {
      // Stores paramString under the &cd key on the shared tracker, then sends a hit built by
      // av.b().
      com.google.analytics.tracking.android.bi tracker = com.google.analytics.tracking.android.p.a(appContext);
      tracker.a("&cd", paramString);
      tracker.a(com.google.analytics.tracking.android.av.b().a());
    }
  }
  
  static void setupPreferences(SherlockPreferenceActivity paramSherlockPreferenceActivity)
  {
    if (!isAnyEnabled()) {
      return;
    }
    paramSherlockPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);
    CheckBoxPreference localPreference = (CheckBoxPreference) paramSherlockPreferenceActivity.findPreference("enable_analytics");
    if (localPreference == null) {
      return;
    }
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramSherlockPreferenceActivity);
    if (localSharedPreferences == null) {
      return;
    }
    // Each setOnPreferenceChangeListener call replaces the previous listener, so
    // OptOutChangeListener stays only when both other flags are false; secondaryEnabled installs
    // TrackerChangeListener and returns, otherwise tertiaryEnabled installs
    // AnalyticsChangeListener.
    localPreference.setOnPreferenceChangeListener(new OptOutChangeListener(paramSherlockPreferenceActivity));
    if (secondaryEnabled)
    {
      localPreference.setOnPreferenceChangeListener(new TrackerChangeListener());
      return;
    }
    if (tertiaryEnabled) {
      localPreference.setOnPreferenceChangeListener(new AnalyticsChangeListener());
    }
  }
  
  static void syncOptOut(Context paramContext)
  {
    if (!isAnyEnabled()) {
      return;
    }
    boolean bool = readPreference(paramContext);
    // The stored value is inverted before it reaches b, so enable_analytics true passes false;
    // OptOutChangeListener applies the same inversion on later changes.
    com.google.analytics.tracking.android.ap.a(paramContext).b(bool ^ true);
  }
  
  /**
   * Sends to the primary tracker, then to the secondary one, then calls onDestroy, whose only work
   * is the tertiary fetch.
   */
  static void trackEvent(String paramString1, String paramString2)
  {
    trackEventWithLabel(paramString1, paramString2, null);
    trackSecondaryEvent(paramString1, paramString2, null);
    onDestroy();
  }
  
  static void trackEventWithLabel(String paramString1, String paramString2, String paramString3)
  {
    if ((trackerEnabled) && (appContext != null))
    {
      com.google.analytics.tracking.android.bi tracker = com.google.analytics.tracking.android.p.a(appContext);
      tracker.a(com.google.analytics.tracking.android.av.a(paramString1, paramString2, paramString3, null).a());
    }
  }
  
  static void trackScreen(String paramString)
  {
    if (secondaryEnabled) {
      SecondaryTracker.getInstance().trackScreen(paramString);
    }
  }
  
  static void trackSecondaryEvent(String paramString1, String paramString2, String paramString3)
  {
    if (secondaryEnabled)
    {
      SecondaryTracker.getInstance();
      // Events are dropped while SecondaryTracker reports opt-out, even when secondaryEnabled is
      // true.
      if (!SecondaryTracker.isOptedOut()) {
        SecondaryTracker.getInstance().trackEvent(paramString1, paramString2, paramString3, null);
      }
    }
  }
}
