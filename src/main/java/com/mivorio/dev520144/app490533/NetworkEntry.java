/*
 * A weighted selector entry: a percentage (negative means automatic weight), a name and a helper
 * factory.
 */
package com.mivorio.dev520144.app490533;

abstract class NetworkEntry {
	final int percentage;

	final String name;

	public NetworkEntry(int percentage, String name) {
		this.percentage = percentage;
		this.name = name;
	}

	abstract InterstitialHelperBase createHelper();

}
