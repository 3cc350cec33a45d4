/*
 * Holds one static slot per ad network type and forwards three phase calls to every slot that is
 * set, in the order adNetwork1 to adNetwork15. bindView advances a fallback index shared by all
 * instances, scans the positions above it for a network to place into the given view, and refresh
 * rewinds that index. Because the slots and the index are static, every instance and every
 * activity sees the same networks and the same position in the fallback order.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;

public final class AdNetworkFallback
  implements ActivityHook
{
  /**
   * Network slots start null; in this file only adNetwork7 is ever assigned, lazily in bindView,
   * so every other dispatch check skips its slot.
   */
  private static AdMobNetwork adNetwork1;
  private static SamsungAdHubNetwork adNetwork10;
  private static NoopAdNetwork5 adNetwork11 = null;
  private static NullAdNetwork adNetwork12 = null;
  private static NoopAdNetwork3 adNetwork13 = null;
  private static NoopAdNetwork2 adNetwork14 = null;
  private static EmptyAdNetwork adNetwork15 = null;
  private static FacebookNetwork adNetwork2;
  private static MillennialMediaNetwork adNetwork3;
  private static MobPartnerNetwork adNetwork4;
  private static NoopAdNetwork1 adNetwork5 = null;
  private static JavascriptAdNetwork adNetwork6;
  private static LeadBoltAdNetwork adNetwork7;
  private static AdIQuityNetwork adNetwork8;
  private static NoopAdNetwork4 adNetwork9 = null;
  /**
   * Position in the fallback order, shared across instances; bindView raises it by one for each
   * non-null view and refresh sets it back to 0, so the first scan after a reset starts at 1.
   */
  private static int currentFallbackIndex = 0;
  private static final boolean leadBoltEnabled = false;
  /**
   * Upper bound of the scan in bindView: with leadBoltEnabled false this is Math.max(0, 9) = 9,
   * and with it true Math.max(1, 9) is still 9.
   */
  private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);
  private static int slot1 = -1;
  private static int slot10 = -1;
  private static int slot11 = -1;
  private static int slot12 = -1;
  private static int slot13 = -1;
  private static int slot14 = -1;
  private static int slot15 = -1;
  private static int slot16 = -1;
  private static int slot17 = -1;
  private static int slot18 = -1;
  private static int slot19 = -1;
  private static int slot2 = -1;
  private static int slot20 = -1;
  private static int slot21 = -1;
  private static int slot22 = -1;
  private static int slot23 = -1;
  private static int slot24 = -1;
  private static int slot25 = -1;
  private static int slot26 = -1;
  private static int slot27 = -1;
  private static int slot28 = -1;
  private static int slot29 = -1;
  private static int slot3 = -1;
  private static int slot30 = -1;
  private static int slot4 = -1;
  private static int slot5 = -1;
  private static int slot6 = -1;
  private static int slot7 = 0;
  private static boolean slotFlag = false;
  private static int slot8 = -1;
  private static int slot9 = -1;
  private static final boolean verbose = false;
  
  /**
   * Only copies each set slot into a local variable; it changes no state and calls nothing on the
   * networks.
   */
  static void checkNetworks()
  {
    if (adNetwork1 != null) {
      AdMobNetwork network = adNetwork1;
    }
    if (adNetwork2 != null) {
      FacebookNetwork network = adNetwork2;
    }
    if (adNetwork3 != null) {
      MillennialMediaNetwork network = adNetwork3;
    }
    if (adNetwork4 != null) {
      MobPartnerNetwork network = adNetwork4;
    }
    if (adNetwork5 != null) {
      NoopAdNetwork1 network = adNetwork5;
    }
    if (adNetwork6 != null) {
      JavascriptAdNetwork network = adNetwork6;
    }
    if (adNetwork7 != null) {
      LeadBoltAdNetwork network = adNetwork7;
    }
    if (adNetwork8 != null) {
      AdIQuityNetwork network = adNetwork8;
    }
    if (adNetwork9 != null) {
      NoopAdNetwork4 network = adNetwork9;
    }
    if (adNetwork10 != null) {
      SamsungAdHubNetwork network = adNetwork10;
    }
    if (adNetwork11 != null) {
      NoopAdNetwork5 network = adNetwork11;
    }
    if (adNetwork12 != null) {
      NullAdNetwork network = adNetwork12;
    }
    if (adNetwork13 != null) {
      NoopAdNetwork3 network = adNetwork13;
    }
    if (adNetwork14 != null) {
      NoopAdNetwork2 network = adNetwork14;
    }
    if (adNetwork15 != null) {
      EmptyAdNetwork network = adNetwork15;
    }
  }
  
  /**
   * Matches checkNetworks slot for slot, and neither reads nor changes the fallback index.
   */
  static void checkNetworksAgain()
  {
    if (adNetwork1 != null) {
      AdMobNetwork network = adNetwork1;
    }
    if (adNetwork2 != null) {
      FacebookNetwork network = adNetwork2;
    }
    if (adNetwork3 != null) {
      MillennialMediaNetwork network = adNetwork3;
    }
    if (adNetwork4 != null) {
      MobPartnerNetwork network = adNetwork4;
    }
    if (adNetwork5 != null) {
      NoopAdNetwork1 network = adNetwork5;
    }
    if (adNetwork6 != null) {
      JavascriptAdNetwork network = adNetwork6;
    }
    if (adNetwork7 != null) {
      LeadBoltAdNetwork network = adNetwork7;
    }
    if (adNetwork8 != null) {
      AdIQuityNetwork network = adNetwork8;
    }
    if (adNetwork9 != null) {
      NoopAdNetwork4 network = adNetwork9;
    }
    if (adNetwork10 != null) {
      SamsungAdHubNetwork network = adNetwork10;
    }
    if (adNetwork11 != null) {
      NoopAdNetwork5 network = adNetwork11;
    }
    if (adNetwork12 != null) {
      NullAdNetwork network = adNetwork12;
    }
    if (adNetwork13 != null) {
      NoopAdNetwork3 network = adNetwork13;
    }
    if (adNetwork14 != null) {
      NoopAdNetwork2 network = adNetwork14;
    }
    if (adNetwork15 != null) {
      EmptyAdNetwork network = adNetwork15;
    }
  }
  
  /**
   * Calls handlePhaseA on each set slot in slot-number order, which differs from the field
   * declaration order; null slots are skipped, so with no networks created this does nothing.
   */
  static void dispatchPhaseA(Activity paramActivity)
  {
    if (adNetwork1 != null) {
      adNetwork1.handlePhaseA(paramActivity);
    }
    if (adNetwork2 != null) {
      adNetwork2.handlePhaseA(paramActivity);
    }
    if (adNetwork3 != null) {
      adNetwork3.handlePhaseA(paramActivity);
    }
    if (adNetwork4 != null) {
      adNetwork4.handlePhaseA(paramActivity);
    }
    if (adNetwork5 != null) {
      adNetwork5.handlePhaseA(paramActivity);
    }
    if (adNetwork6 != null) {
      adNetwork6.handlePhaseA(paramActivity);
    }
    if (adNetwork7 != null) {
      adNetwork7.handlePhaseA(paramActivity);
    }
    if (adNetwork8 != null) {
      adNetwork8.handlePhaseA(paramActivity);
    }
    if (adNetwork9 != null) {
      adNetwork9.handlePhaseA(paramActivity);
    }
    if (adNetwork10 != null) {
      adNetwork10.handlePhaseA(paramActivity);
    }
    if (adNetwork11 != null) {
      adNetwork11.handlePhaseA(paramActivity);
    }
    if (adNetwork12 != null) {
      adNetwork12.handlePhaseA(paramActivity);
    }
    if (adNetwork13 != null) {
      adNetwork13.handlePhaseA(paramActivity);
    }
    if (adNetwork14 != null) {
      adNetwork14.handlePhaseA(paramActivity);
    }
    if (adNetwork15 != null) {
      adNetwork15.handlePhaseA(paramActivity);
    }
  }
  
  /**
   * Same fan-out as dispatchPhaseA but for handlePhaseB, with the same order and null skipping, so
   * each network sees phases only in the order callers invoke these methods.
   */
  static void dispatchPhaseB(Activity paramActivity)
  {
    if (adNetwork1 != null) {
      adNetwork1.handlePhaseB(paramActivity);
    }
    if (adNetwork2 != null) {
      adNetwork2.handlePhaseB(paramActivity);
    }
    if (adNetwork3 != null) {
      adNetwork3.handlePhaseB(paramActivity);
    }
    if (adNetwork4 != null) {
      adNetwork4.handlePhaseB(paramActivity);
    }
    if (adNetwork5 != null) {
      adNetwork5.handlePhaseB(paramActivity);
    }
    if (adNetwork6 != null) {
      adNetwork6.handlePhaseB(paramActivity);
    }
    if (adNetwork7 != null) {
      adNetwork7.handlePhaseB(paramActivity);
    }
    if (adNetwork8 != null) {
      adNetwork8.handlePhaseB(paramActivity);
    }
    if (adNetwork9 != null) {
      adNetwork9.handlePhaseB(paramActivity);
    }
    if (adNetwork10 != null) {
      adNetwork10.handlePhaseB(paramActivity);
    }
    if (adNetwork11 != null) {
      adNetwork11.handlePhaseB(paramActivity);
    }
    if (adNetwork12 != null) {
      adNetwork12.handlePhaseB(paramActivity);
    }
    if (adNetwork13 != null) {
      adNetwork13.handlePhaseB(paramActivity);
    }
    if (adNetwork14 != null) {
      adNetwork14.handlePhaseB(paramActivity);
    }
    if (adNetwork15 != null) {
      adNetwork15.handlePhaseB(paramActivity);
    }
  }
  
  /**
   * Same fan-out again, calling handlePhaseC on slots adNetwork1 to adNetwork15.
   */
  static void dispatchPhaseC(Activity paramActivity)
  {
    if (adNetwork1 != null) {
      adNetwork1.handlePhaseC(paramActivity);
    }
    if (adNetwork2 != null) {
      adNetwork2.handlePhaseC(paramActivity);
    }
    if (adNetwork3 != null) {
      adNetwork3.handlePhaseC(paramActivity);
    }
    if (adNetwork4 != null) {
      adNetwork4.handlePhaseC(paramActivity);
    }
    if (adNetwork5 != null) {
      adNetwork5.handlePhaseC(paramActivity);
    }
    if (adNetwork6 != null) {
      adNetwork6.handlePhaseC(paramActivity);
    }
    if (adNetwork7 != null) {
      adNetwork7.handlePhaseC(paramActivity);
    }
    if (adNetwork8 != null) {
      adNetwork8.handlePhaseC(paramActivity);
    }
    if (adNetwork9 != null) {
      adNetwork9.handlePhaseC(paramActivity);
    }
    if (adNetwork10 != null) {
      adNetwork10.handlePhaseC(paramActivity);
    }
    if (adNetwork11 != null) {
      adNetwork11.handlePhaseC(paramActivity);
    }
    if (adNetwork12 != null) {
      adNetwork12.handlePhaseC(paramActivity);
    }
    if (adNetwork13 != null) {
      adNetwork13.handlePhaseC(paramActivity);
    }
    if (adNetwork14 != null) {
      adNetwork14.handlePhaseC(paramActivity);
    }
    if (adNetwork15 != null) {
      adNetwork15.handlePhaseC(paramActivity);
    }
  }
  
  /**
   * Unlike the other three phase methods, this one forwards nothing to any network.
   */
  static void dispatchPhaseD() {}
  
  @Override
  public final void bindView(Activity paramActivity, View paramView)
  {
    // A null view returns before the index moves, so only real views consume a fallback step.
    if (paramView == null) {
      return;
    }
    String str1 = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
    int i = currentFallbackIndex;
    String str2 = "getNextFallbackNetwork starting from: " + (i + 1);
    // The index is advanced before scanning, so each call starts one past the previous call's
    // start even when nothing is found; after three calls from 0, the fourth scan starts at 4.
    int j = i + 1;
    currentFallbackIndex = j;
    AdNetwork network = null;
    // Scans j up to maxFallbackIndex (9); network is reset on each pass and set only inside the
    // leadBoltEnabled branch, so with that flag false the loop ends with network null and nothing
    // is shown.
    while (j <= maxFallbackIndex)
    {
      network = null;
      if (leadBoltEnabled)
      {
        i = -1;
        if (j == i)
        {
          i = j;
          currentFallbackIndex = i;
          // The LeadBolt network is created once and kept in its static slot, so later picks and
          // the dispatch methods reuse the same instance.
          if (adNetwork7 == null) {
            adNetwork7 = new LeadBoltAdNetwork();
          }
          network = adNetwork7;
          String str3 = "chose LeadBolt, index: " + i;
          break;
        }
      }
      j += 1;
    }
    if (network != null)
    {
      // Links the chosen network back to this hook and enables it before its view is swapped in;
      // this runs only when the scan picked a network.
      network.owner = this;
      network.enabled = true;
    }
    if (network != null)
    {
      // replaceView takes the network's priority and may return null, in which case nothing is
      // shown; otherwise the network draws into the returned view, not the one passed in.
      paramView = ViewReplacer.replaceView(paramView, network.getPriority());
      if (paramView != null) {
        network.showInView(paramActivity, paramView);
      }
    }
  }
  
  @Override
  public final void refresh()
  {
    // Rewinding to 0 makes the next bindView begin its scan at position 1 again.
    String str = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
    currentFallbackIndex = 0;
  }
}
