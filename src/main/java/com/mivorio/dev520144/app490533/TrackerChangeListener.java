/*
 * Handles the checkbox like AnalyticsChangeListener but also sets SecondaryTracker's opt-out to
 * the inverted value, after any Disabled event and before any Enabled event is recorded.
 */
package com.mivorio.dev520144.app490533;

import android.preference.Preference;

final class TrackerChangeListener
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
    SecondaryTracker.getInstance().setOptOut(bool);
    if (!bool) {
      Analytics.trackEvent("Analytics", "Enabled in Prefs");
    }
    return true;
  }
}
