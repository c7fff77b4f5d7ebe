/*
 * Immutable snapshot of a route's display state: whether playback is remote, whether the displays
 * were found secure, and how many displays and presentation displays were counted. Value equality
 * lets DisplayHelper's route callback skip snapshots that have not changed.
 */
package com.branovex.android.player;

public class DisplayInfo {

	public final boolean remote;
	public final boolean secure;
	public final int numberOfTotalDisplays;
	public final int numberOfPresentationDisplays;

	/**
	 * The constructor is package-private, so only code in this package can create instances.
	 */
	DisplayInfo(final boolean remote, final boolean secure, final int numberOfTotalDisplays, final int numberOfPresentationDisplays) {
		this.remote = remote;
		this.secure = secure;
		this.numberOfTotalDisplays = numberOfTotalDisplays;
		this.numberOfPresentationDisplays = numberOfPresentationDisplays;
	}

	/**
	 * All four fields take part, the same ones hashCode uses, so two snapshots are equal exactly
	 * when every field matches.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final DisplayInfo that = (DisplayInfo) o;

		if (remote != that.remote) return false;
		if (secure != that.secure) return false;
		if (numberOfTotalDisplays != that.numberOfTotalDisplays) return false;
		return numberOfPresentationDisplays == that.numberOfPresentationDisplays;

	}

	@Override
	public int hashCode() {
		// Combines the same four fields as equals with the usual multiplier of 31.
		int result = (remote ? 1 : 0);
		result = 31 * result + (secure ? 1 : 0);
		result = 31 * result + numberOfTotalDisplays;
		result = 31 * result + numberOfPresentationDisplays;
		return result;
	}

	@Override
	public String toString() {
		return "DisplayInfo{" +
				"remote=" + remote +
				", secure=" + secure +
				", numberOfTotalDisplays=" + numberOfTotalDisplays +
				", numberOfPresentationDisplays=" + numberOfPresentationDisplays +
				'}';
	}
}
