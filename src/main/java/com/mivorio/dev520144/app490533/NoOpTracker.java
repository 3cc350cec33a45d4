/*
 * Stateless type without members; NoOpTrackerHolder builds it through the byte-argument
 * constructor.
 */
package com.mivorio.dev520144.app490533;

public final class NoOpTracker
{
  private NoOpTracker() {}
  
  NoOpTracker(byte paramByte)
  {
    this();
  }
}
