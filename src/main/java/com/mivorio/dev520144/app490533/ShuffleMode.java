/*
 * Play order with two values: in sequence or shuffled.
 */
package com.mivorio.dev520144.app490533;

public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
