/*
 * Holds one shared SecondaryTracker, created when this holder first initializes.
 */
package com.mivorio.dev520144.app490533;

final class TrackerHolder
{
  public static final SecondaryTracker INSTANCE = new SecondaryTracker((byte)0);
}
