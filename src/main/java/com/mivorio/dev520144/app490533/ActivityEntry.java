package com.mivorio.dev520144.app490533;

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
  
  private ActivityEntry(ActivityFeed paramFeed)
  {
    owner = paramFeed;
    // All text fields start empty rather than null, and the item list starts as an empty mutable
    // list.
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
}
