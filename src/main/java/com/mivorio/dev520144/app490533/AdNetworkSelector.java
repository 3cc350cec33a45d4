/*
 * Picks one interstitial helper by a weighted random choice among network entries. An entry with a
 * negative percentage gets the automatic weight, which is 100 divided by the number of entries.
 * pickNetwork draws a number below the total weight and walks the running totals until one exceeds
 * the draw. It then creates that entry's helper and marks it as auto-selected. Only AdMob is
 * listed, so the single-entry branch is taken and no number is drawn.
 */
package com.mivorio.dev520144.app490533;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class AdNetworkSelector {
	/**
	 * The slot percentages; -1, set in the static block, means the automatic weight is used.
	 */
	private static int percentageSlot1;

	private static int percentageSlot10;

	private static int percentageSlot11;

	private static int percentageSlot12;

	private static int percentageSlot2;

	private static int percentageSlot3;

	private static int percentageSlot4;

	private static int percentageSlot5;

	private static int percentageSlot6;

	private static int percentageSlot7;

	private static int percentageSlot8;

	private static int percentageSlot9;

	private static Random random;

	static void reserved() {
	}

	/**
	 * Returns the total weight, with each negative percentage replaced by defaultWeight; a null
	 * list gives 0. For example, percentages -1 and 30 with a default of 50 give 80.
	 */
	private static int sumWeights(List<? extends NetworkEntry> entries, int defaultWeight) {
		int output;
		if (entries != null) {
			output = 0;
			Iterator<? extends NetworkEntry> it = entries.iterator();
			while (it.hasNext()) {
				NetworkEntry entry = it.next();
				if (entry.percentage < 0) {
					output += defaultWeight;
					new StringBuilder().append(entry.name).append(" range: ").append(output - defaultWeight).append(" - ").append(output - 1).append(", percentage: ")
							.append(defaultWeight).append(" (").append(entry.percentage).append(")");
				} else {
					output += entry.percentage;
					new StringBuilder().append(entry.name).append(" range: ").append(output - entry.percentage).append(" - ").append(output - 1).append(", percentage: ")
							.append(entry.percentage).append(" (").append(entry.percentage).append(")");
				}
			}
		} else {
			output = 0;
		}
		return output;
	}

	static {
		AdNetworkSelector.random = new Random();
		AdNetworkSelector.percentageSlot12 = -1;
		AdNetworkSelector.percentageSlot11 = -1;
		AdNetworkSelector.percentageSlot10 = -1;
		AdNetworkSelector.percentageSlot9 = -1;
		AdNetworkSelector.percentageSlot8 = -1;
		AdNetworkSelector.percentageSlot7 = -1;
		AdNetworkSelector.percentageSlot6 = -1;
		AdNetworkSelector.percentageSlot5 = -1;
		AdNetworkSelector.percentageSlot4 = -1;
		AdNetworkSelector.percentageSlot3 = -1;
		AdNetworkSelector.percentageSlot2 = -1;
		AdNetworkSelector.percentageSlot1 = -1;
	}

	public static InterstitialHelperBase pickNetwork() {
		InterstitialHelperBase network = null;
		List<NetworkEntry> entries = new ArrayList<NetworkEntry>();
		entries.add(new AdMobNetworkEntry(percentageSlot4, "AdMob"));
		new StringBuilder("AdMob enabled, percentage: ").append(percentageSlot4);
		if (entries.size() > 1) {
			int defaultWeight = 100 / entries.size();
			new StringBuilder("automaticWeight: ").append(defaultWeight);
			// Random.nextInt needs a positive bound, so the total weight must be above 0. With the
			// 50 and 30 example, the draw falls in 0 to 79: 0 to 49 picks the first entry and 50
			// to 79 the second.
			int randomValue = AdNetworkSelector.random.nextInt(sumWeights(entries, defaultWeight));
			new StringBuilder("random value: ").append(randomValue);
			Iterator<NetworkEntry> it = entries.iterator();
			int selectionRange = 0;
			while (it.hasNext()) {
				NetworkEntry entry = it.next();
				if (entry.percentage < 0) {
					selectionRange += defaultWeight;
				} else {
					selectionRange += entry.percentage;
				}
				if (randomValue < selectionRange) {
					network = entry.createHelper();
					break;
				}
			}
		} else if (entries.size() == 1) {
			// With only one entry, its helper is created directly and its percentage is not used.
			NetworkEntry entry = entries.get(0);
			network = entry.createHelper();
			new StringBuilder("Only one network enabled: ").append(entry.name);
		}
		if (network != null) {
			network.autoSelected = true;
		}
		return network;
	}

}
