/*
 * Keeps the library's opt-out setting in step with the analytics checkbox as the user toggles it.
 */
package com.mivorio.dev520144.app490533;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

final class OptOutChangeListener
  implements Preference.OnPreferenceChangeListener
{
  final SherlockPreferenceActivity activity;
  
  OptOutChangeListener(SherlockPreferenceActivity paramSherlockPreferenceActivity)
  {
    activity = paramSherlockPreferenceActivity;
  }
  
  @Override
  public final boolean onPreferenceChange(Preference paramPreference, Object paramObject)
  {
    // Inverted as in Analytics.syncOptOut: checking passes false and unchecking passes true;
    // returning true lets the preference store the new value.
    boolean bool = ((Boolean)paramObject).booleanValue() ^ true;
    com.google.analytics.tracking.android.ap.a(activity).b(bool);
    return true;
  }
}
