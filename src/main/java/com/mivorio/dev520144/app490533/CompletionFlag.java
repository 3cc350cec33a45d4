package com.mivorio.dev520144.app490533;

/** A flag that a piece of work marks when it has finished. */
public interface CompletionFlag {
    /**
     * Marks the finished state that isDone reports.
     */
    void markDone();

    boolean isDone();
}
