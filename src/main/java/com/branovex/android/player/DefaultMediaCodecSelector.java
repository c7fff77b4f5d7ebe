/*
 * Chooses which decoders the player may use for a stream. It asks MediaCodecUtil for every
 * matching decoder, then narrows the list to one decoder when a preferred name is configured for
 * the stream's MIME type. For video with filter value 1, it then keeps only decoders that report
 * support for the stream's codecs string. setPreferredCodecInfos stores the preferences in fields
 * that getDecoderInfos reads on every query, so later queries see updated choices.
 */
package com.branovex.android.player;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;

import mivevan.MediaCodecSelector;
import mivevan.MediaCodecUtil;
import mivevan.MimeTypes;
import mivevan.vy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DefaultMediaCodecSelector implements MediaCodecSelector {

	private static final String TAG = "MediaCodecSelector";

	/**
	 * These two names cover any video or audio MIME type and take precedence over the map below,
	 * which is consulted only when no matching one of these is set.
	 */
	private String preferredVideoCodecName;
	private String preferredAudioCodecName;
	/**
	 * Defaults to PlayerSDK.VIDEO_CODEC_FILTER; only the value 1 changes what getDecoderInfos
	 * returns.
	 */
	private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;
	private HashMap<String, String> mimeTypeToPreferredCodecNameMap;

	@Override
	public List<vy> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder,
			boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
		List<vy> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder,
				requiresTunnelingDecoder);

		if (decoderInfos != null && !decoderInfos.isEmpty()) {
			final vy preferredDecoderInfo = getPreferredDecoderInfo(decoderInfos, mimeType);
			if (preferredDecoderInfo != null) {
				// The query result becomes a fixed-size one-element list, so the codec filter
				// below runs only over the forced decoder.
				decoderInfos = Arrays.asList(preferredDecoderInfo);
			}

			// Filter value 1: keep only video decoders that support the stream codecs
			if( MimeTypes.isVideo(mimeType) && this.videoCodecFilter == 1 ) {
				List<vy> filtered = new ArrayList<vy>();
				// With a null codecs string nothing is added, so a video query under filter 1
				// returns an empty list and the warning below is logged.
				if( codecs != null ) {
					for (int i=0; i<decoderInfos.size(); i++) {
						if( decoderInfos.get(i).isCodecSupported(codecs) ) {
							filtered.add(decoderInfos.get(i));
						}
					}
				}
				decoderInfos = filtered;
			}
		}

		if( decoderInfos == null || decoderInfos.isEmpty() ) {
			Log.w(TAG, "Not found codec for stream mimetype = " + mimeType + ", codecs = " + codecs + ", secure = " + requiresSecureDecoder);
		}

		// Never returns null; a null query result becomes an empty list.
		return decoderInfos == null ? Collections.<vy>emptyList() : decoderInfos;
	}

	@Override
	public vy getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
		return MediaCodecUtil.getPassthroughDecoderInfo();
	}

	/**
	 * Returns the entry whose field a equals the configured name, or null if no name is configured
	 * or no entry matches, in which case the caller keeps the full list. Example: for a video MIME
	 * type with preferredVideoCodecName set, the map is never read, even if it holds an entry for
	 * that type.
	 */
	private vy getPreferredDecoderInfo(List<vy> decoderInfos, String mimeType) {
		String prefferedDecoderName = null;

		if( preferredVideoCodecName != null && MimeTypes.isVideo(mimeType) ) {
			prefferedDecoderName = preferredVideoCodecName;
		}
		else if( preferredAudioCodecName != null && MimeTypes.isAudio(mimeType) ) {
			prefferedDecoderName = preferredAudioCodecName;
		}
		else if( mimeTypeToPreferredCodecNameMap != null ) {
			prefferedDecoderName = mimeTypeToPreferredCodecNameMap.get(mimeType);
		}

		if( prefferedDecoderName != null ) {
			for(vy decoderInfo : decoderInfos) {
				if( prefferedDecoderName.equals(decoderInfo.a) ) {
					Log.d(TAG, "Forcing decoder " + prefferedDecoderName + " for mimetype " + mimeType);
					return decoderInfo;
				}
			}

			Log.e(TAG, "Preferred decoder " + prefferedDecoderName + " for mimetype " + mimeType + " is not found");
		}

		return null;
	}

	public void setPreferredCodecInfos(List<MediaCodecInfo> preferredCodecInfos) {
		// An empty list changes nothing, and a null list throws NullPointerException here.
		if( !preferredCodecInfos.isEmpty() ) {
			if( mimeTypeToPreferredCodecNameMap == null )
				mimeTypeToPreferredCodecNameMap = new HashMap<String, String>();

			for(MediaCodecInfo info : preferredCodecInfos) {
				// The literal keys video and audio set the catch-all names, and a null codecName
				// clears that catch-all. Any other key is treated as a MIME type for the map,
				// where a null codecName removes the entry.
				if( "video".equals(info.mimeType) ) {
					preferredVideoCodecName = info.codecName;
				}
				else if( "audio".equals(info.mimeType) ) {
					preferredAudioCodecName = info.codecName;
				}
				else {
					if( info.codecName == null ) {
						// Remove
						mimeTypeToPreferredCodecNameMap.remove(info.mimeType);
					}
					else {
						mimeTypeToPreferredCodecNameMap.put(info.mimeType, info.codecName);
					}
				}
			}
		}
	}

	public void setVideoCodecFilter(int videoCodecFilterType) {
		this.videoCodecFilter = videoCodecFilterType;
	}
}
