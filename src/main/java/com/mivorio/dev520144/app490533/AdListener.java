package com.mivorio.dev520144.app490533;

/**
 * Callback handed to AdNetwork.show with the view group a network shows its ad in.
 */
public interface AdListener {
}
