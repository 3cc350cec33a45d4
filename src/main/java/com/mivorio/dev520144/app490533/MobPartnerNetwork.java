package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The MobPartner network, which this build leaves out. Every override reports not available, not
 * ready and no show, so any caller that checks these flags never uses this network.
 */
public final class MobPartnerNetwork
  extends AdNetwork
{
  /**
   * Zero priority and timeout, next to an isAvailable that is always false.
   */
  @Override
  protected final int getPriority()
  {
    return 0;
  }
  
  @Override
  protected final int getTimeout()
  {
    return 0;
  }
  
  @Override
  protected final boolean isAvailable()
  {
    return false;
  }
  
  @Override
  public final boolean isReady(Activity paramActivity)
  {
    return false;
  }
  
  @Override
  public final boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdListener paramAdListener)
  {
    // Returns false without calling the listener, so this network never fires ad callbacks.
    return false;
  }
  
  @Override
  protected final boolean showInView(Activity paramActivity, View paramView)
  {
    return false;
  }
}
