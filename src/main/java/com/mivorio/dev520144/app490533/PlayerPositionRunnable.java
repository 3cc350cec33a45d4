package com.mivorio.dev520144.app490533;

/** Tells the player's position each time it runs, while the player plays. */
final class PlayerPositionRunnable implements Runnable {
    final AudioService service;

    PlayerPositionRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Holds no state; each run asks the service to report afresh.
        service.updatePosition();
    }
}
