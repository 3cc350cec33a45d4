/*
 * Starts a screen by handing an Intent to LifecycleTracker inside an ActivityLaunchRunnable, or
 * resolves a class by simple name within the app's package and, when that class is not an
 * Activity, runs its runIntent methods directly.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
  /**
   * LifecycleTracker.onRestart is always called before LifecycleTracker.launch, in both paths.
   */
  public static void launch(Activity paramActivity, Intent paramIntent)
  {
    LifecycleTracker.onRestart();
    LifecycleTracker.launch(paramActivity, new ActivityLaunchRunnable(paramActivity, paramIntent));
  }
  
  /**
   * paramString1 is a class name relative to the app package, e.g. "Foo" becomes package plus
   * ".Foo"; paramString2 goes to Analytics.setCustomDimension after each runIntent call that
   * returns normally.
   */
  public static void launchByName(Activity paramActivity, String paramString1, String paramString2)
  {
    int i = 0;
    String className = paramActivity.getPackageName() + "." + paramString1;
    try
    {
      Class<Activity> activityClass = Activity.class;
      Class targetClass = Class.forName(className);
      if (activityClass.isAssignableFrom(targetClass))
      {
        Intent intent = new Intent(paramActivity, targetClass);
        intent.addFlags(67108864);
        LifecycleTracker.onRestart();
        LifecycleTracker.launch(paramActivity, new ActivityLaunchRunnable(paramActivity, intent));
      }
      else
      {
        // Non-activity classes are instantiated and their "runIntent" method is invoked
        Object instance = targetClass.newInstance();
        // Every declared method named runIntent is tried, overloads included, each with the
        // activity as its only argument; an IllegalAccessException from invoke escapes the inner
        // try and ends the loop through the outer catch.
        Method[] arrayOfMethod = targetClass.getDeclaredMethods();
        int j = arrayOfMethod.length;
        while (i < j)
        {
          Method localMethod = arrayOfMethod[i];
          if (localMethod.getName().equals("runIntent")) {
            try
            {
              localMethod.invoke(instance, new Object[] { paramActivity });
              Analytics.setCustomDimension(paramString2);
            }
            catch (InvocationTargetException localInvocationTargetException) {}
          }
          i += 1;
        }
      }
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      String message = "Unknown class '" + className + "' for '" + paramString2 + "' activity.";
    }
    catch (InstantiationException | IllegalAccessException localException) {}
  }
}
