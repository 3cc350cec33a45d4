/*
 * Reacts to the analytics checkbox: unchecking records a Disabled event and then calls w.a().c(),
 * while checking records an Enabled event; returning true keeps the new value.
 */
package com.mivorio.dev520144.app490533;

import android.preference.Preference;

final class AnalyticsChangeListener
  implements Preference.OnPreferenceChangeListener
{
  @Override
  public final boolean onPreferenceChange(Preference paramPreference, Object paramObject)
  {
    boolean bool = ((Boolean)paramObject).booleanValue() ^ true;
    if (bool)
    {
      Analytics.trackEvent("Analytics", "Disabled in Prefs");
      com.google.analytics.tracking.android.w.a().c();
    }
    NoOpTracker tracker = NoOpTrackerHolder.INSTANCE;
    if (!bool) {
      Analytics.trackEvent("Analytics", "Enabled in Prefs");
    }
    return true;
  }
}
