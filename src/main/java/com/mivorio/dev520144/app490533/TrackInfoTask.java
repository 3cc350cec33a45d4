package com.mivorio.dev520144.app490533;

/**
 * A running task that fetches the info shown in the track-info dialog; the screens keep it so they
 * can cancel it when the dialog goes away. AsyncTask's own cancel(boolean) fulfils it.
 */
public interface TrackInfoTask {
    /**
     * The cancel listeners pass true and ignore the returned value.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
