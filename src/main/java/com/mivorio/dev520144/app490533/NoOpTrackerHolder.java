/*
 * Holds one shared NoOpTracker, created when this holder class first initializes.
 */
package com.mivorio.dev520144.app490533;

final class NoOpTrackerHolder
{
  public static final NoOpTracker INSTANCE = new NoOpTracker((byte)0);
}
