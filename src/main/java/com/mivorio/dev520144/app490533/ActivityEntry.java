/*
 * Holds one entry, built either for an ActivityFeed, with empty texts and an empty item list, or
 * for ActivityHistoryModel with only a ResolveInfo.
 */
package com.mivorio.dev520144.app490533;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

final class ActivityEntry
{
  final ActivityFeed owner;
  String text1;
  String text2;
  String text3;
  String text4;
  List items;
  // As ActivityHistoryModel's share target: the resolved activity and its rank from the history.
  ResolveInfo info;
  float weight;
  
  private ActivityEntry(ActivityFeed paramFeed)
  {
    owner = paramFeed;
    text1 = "";
    text2 = "";
    text3 = "";
    text4 = "";
    items = new ArrayList<>();
  }
  
  ActivityEntry(ActivityFeed paramFeed, byte paramByte)
  {
    this(paramFeed);
  }

  /**
   * Leaves owner, the four texts and items null, so code reading these entries must not assume
   * them set.
   */
  ActivityEntry(ActivityHistoryModel paramModel, ResolveInfo paramInfo)
  {
    owner = null;
    info = paramInfo;
  }
}
