/*
 * A single visibility query, answered by ShareActionProvider's check.
 */
package com.mivorio.dev520144.app490533;

public interface VisibilityCheck {
	boolean isVisible();
}
