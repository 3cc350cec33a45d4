/*
 * A completion flag that stays done once it is marked; nothing clears it.
 */
package com.mivorio.dev520144.app490533;

public final class OneShotFlag implements CompletionFlag {
	private boolean done;

	@Override
	public final void markDone() {
		this.done = true;
	}

	@Override
	public final boolean isDone() {
		return this.done;
	}
}
