package com.mivorio.dev520144.app490533;

/**
 * Asked by ActivityHistoryModel before a chosen target is recorded and started; true means the
 * choice was handled elsewhere.
 */
interface OnChooseActivityListener {
    /**
     * False lets ActivityHistoryModel record and start the target itself.
     */
    boolean onChooseActivity();
}
