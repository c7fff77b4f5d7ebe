/*
 * Classifies video tracks as SD, HD or UHD, each a distinct bit with a weight. Group types combine
 * by OR, and two types overlap when they share a bit. Non-video tracks stay undefined.
 */
package com.branovex.android.player;

import android.util.Pair;

import mivevan.C;
import mivevan.MimeTypes;
import mivevan.qc;

public class DefaultTrackTypeProvider extends TrackTypeProvider {

	/**
	 * The first value is a distinct bit (1, 2, 4), so types can be OR-ed into a group; the second
	 * is the weight returned by getTrackTypeWeight.
	 */
	private static final Pair<Integer, Float> TYPE_SD = new Pair<>(1, 0.2f);
	private static final Pair<Integer, Float> TYPE_HD = new Pair<>(2, 0.50f);
	private static final Pair<Integer, Float> TYPE_UHD = new Pair<>(4, 1.00f);

	@Override
	public int getGroupType(final int groupType1, final int groupType2) {
		return groupType1 | groupType2;
	}

	@Override
	public int getTrackType(final qc format) {
		// Only video tracks are classified
		if (MimeTypes.getTrackType(format.e) != C.TRACK_TYPE_VIDEO) {
			return TYPE_UNDEFINED;
		}

		final Pair<Integer, Float> typeAndWeight;

		// Example: e_2 1280 and f 720 are within 1920 and 1080 and reach 1280, giving HD. 854 and
		// 480 give SD, and 3840 and 2160 give UHD. Exceeding either bound alone also gives UHD.
		if (format.e_2 <= 1920 && format.f <= 1080) {
			if (format.e_2 >= 1280 || format.f >= 720) {
				typeAndWeight = TYPE_HD;
			} else {
				typeAndWeight = TYPE_SD;
			}
		} else {
			typeAndWeight = TYPE_UHD;
		}

		return typeAndWeight.first;
	}

	@Override
	public float getTrackTypeWeight(final int type) {
		Pair<Integer, Float> typeAndWeight;
		if (type == TYPE_SD.first) {
			typeAndWeight = TYPE_SD;
		} else if (type == TYPE_HD.first) {
			typeAndWeight = TYPE_HD;
		} else if (type == TYPE_UHD.first) {
			typeAndWeight = TYPE_UHD;
		} else {
			// Combined group bits such as 3, and any unknown type, weigh 1.0.
			return 1.0f;
		}
		return typeAndWeight.second;
	}

	@Override
	public boolean typesOverlap(final int type1, final int type2) {
		return (type1 & type2) != 0;
	}
}
