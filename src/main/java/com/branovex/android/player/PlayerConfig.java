/*
 * Holds one playback's settings for the Player in mostly final public fields, built by the nested
 * Builder and passed between components as a Parcel or a Bundle. A Builder starts from a content
 * URL, an existing config or a Bundle of INTENT_* extras, and chained setters then change it. Its
 * get() guesses a missing content type from the URL before copying every builder field into a new
 * PlayerConfig. save and toBundle write the fields under INTENT_* keys that fromBundle reads back,
 * while writeToParcel and the Parcel constructor must follow one fixed field order. buildUpon
 * turns a config back into a Builder for edited copies.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.utils.Log;
import com.branovex.utils.Validate;

import mivevan.C;
import mivevan.afs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specifies the configuration of the {@link Player}.
 */
public class PlayerConfig implements Parcelable {
    /**
     * Public Bundle keys that save and fromBundle both use by constant; the other keys appear as
     * string literals in both methods, so renaming a key means changing it in each place for a
     * saved Bundle to stay readable.
     */
    public static final String INTENT_CONFIGURATION_URL = "INTENT_CONFIGURATION_URL";
    public static final String INTENT_CONFIGURATION_ID = "INTENT_CONFIGURATION_ID";
    public static final String INTENT_LIVE = "INTENT_LIVE";
    public static final String INTENT_THREESIXTY = "INTENT_THREESIXTY";
    public static final String INTENT_METADATA = "INTENT_METADATA";
    public static final String INTENT_PREFERRED_CODEC_INFOS = "INTENT_PREFERRED_CODEC_INFOS";

    /**
     * Default track group index used by the builder for video, audio and subtitles.
     * <p>
     * See {@link #videoTrackGroupIndex}.
     */
    static final int DEFAULT_VIDEO_TRACK_GROUP_INDEX = -2;
    /**
     * Default analytics session type.
     * <p>
     * See {@link #analyticsSessionType}.
     */
    static final int DEFAULT_ANALYTICS_TYPE = 0;
    /**
     * Rebuilds a config by handing the Parcel to the protected constructor, which reads the fields
     * back in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<PlayerConfig> CREATOR = new Parcelable.Creator<PlayerConfig>() {
        @Override
        public PlayerConfig createFromParcel(Parcel source) {
            return new PlayerConfig(source);
        }

        @Override
        public PlayerConfig[] newArray(int size) {
            return new PlayerConfig[size];
        }
    };
    private static final String TAG = "PlayerConfig";
    /**
     * guessFormat matches this against the whole lowercased last path segment, so the segment must
     * end right after the closing parenthesis; for example manifest(format=mpd-time-csf) matches
     * and captures mpd-time-csf.
     */
    private static final Pattern AZURE_URL_PATTERN = Pattern.compile(".*manifest\\(format=([a-zA-z0-9-]+)\\)");

    /**
     * Indicates to initially play/load the stream at the specified position in
     * micro seconds.
     */
    public final long positionUs;

    /**
     * Indicates the starting point of clipping in micro seconds.
     */
    public final long clippingStartUs;

    /**
     * Indicates the end point of clipping in micro seconds.
     */
    public final long clippingEndUs;

    /**
     * A variable indicating the Track group index of the subtitles.
     */
    public final int subtitlesTrackGroupIndex;

    /**
     * A variable indicating the Track index of the subtitles.
     * Indicates which of the sibling sub-tracks should be selected.
     */
    public final int subtitlesTrackIndex;

    /**
     * A variable indicating the Track group index of the audio.
     */
    public final int audioTrackGroupIndex;

    /**
     * A variable indicating the Track index of the audio.
     * Indicates which of the sibling sub-tracks should be selected.
     */
    public final int audioTrackIndex;

    /**
     * A value indicating the Player volume.
     */
    public final float volume;

    /**
     * A variable indicating which video Track group to use.
     * <p>Defaults to {@link #DEFAULT_VIDEO_TRACK_GROUP_INDEX}.</p>
     */
    public final int videoTrackGroupIndex;

    /**
     * Indicates the adaptive bitrate configuration.
     */
    public final AbrConfiguration abrConfiguration;

    /**
     * Indicates which buffer configuration is used.
     */
    public final BufferConfiguration bufferConfiguration;

    /**
     * Indicate whether the Player should merge the tracks into one (if they have different indices).
     */
    public final boolean mergeVideoTracks;

    /**
     * Enables the workaround that treats every video frame as a sync frame.
     */
    public final boolean enableWorkaroundEveryVideoFrameIsSyncFrame;

    /**
     * Indicates whether the Player should clip periods.
     */
    public final boolean clipPeriods;

    /**
     * Indicates the filter for the allowed video codecs.
     * <p>
     * Default value is {@link PlayerSDK#VIDEO_CODEC_FILTER}.
     */
    public final int videoCodecFilter;

    /**
     * Indicates the filter for the allowed video sizes.<br/>
     * Default value is {@link PlayerSDK#VIDEO_SIZE_FILTER}.
     */
    public final Point videoSizeFilter;

    /**
     * Indicates the preferred {@link MediaCodecInfo}s.
     */
    public final List<MediaCodecInfo> preferredCodecInfos;

    /**
     * Indicates the download location.
     */
    public final String downloadFolder;

    public final boolean enableTunneling;

    /**
     * Indicates which analytics session type should be used.
     */
    public final int analyticsSessionType;

    public final String userID;

    public final LiveConfiguration liveConfiguration;

    public final NetworkConfiguration networkConfiguration;

    public final TrickplayConfiguration trickplayConfiguration;

    /**
     * Indicates whether trickplay mode is enabled.
     */
    public final boolean enableTrickplayMode;

    public final boolean enableDashEventCallback;

    /**
     * The request for adverts, or null if none.
     */
    public final AdRequest adRequest;

    /**
     * Indicates the url of the remote configuration.
     */
    public final String configurationUrl;

    /**
     * Indicates the id to search in configuration.
     */
    public final String id;

    /**
     * The playback URL; a builder refuses null or empty values through contentUrl(...), and get()
     * uses it to guess contentType while that is still -1.
     */
    public final String contentUrl;

    /**
     * The content delivery type: 0 for DASH, 1 for HLS, 2 for Smooth Streaming, 3 for other.
     */
    public final int contentType;

    /**
     * Indicates whether the playback should start playing directly or not.
     */
    public final boolean autoPlay;

    /**
     * Indicates the stream has indefinite length
     */
    public final boolean live;

    /**
     * Indicates the content is 360.
     */
    public final boolean threesixty;

    /**
     * The preferred language for the textual content
     */
    public final String preferredTextLanguage;

    /**
     * The preferred language of the audio
     */
    public final String preferredAudioLanguage;

    /**
     * Unmodifiable when built by the Builder; fromBundle fills it with subtitle bundle tracks,
     * then a sideloaded track list, then a thumbnail track, in that order.
     */
    public final List<SideloadedTrack> sideloadedTracks;

    /**
     * JSON Object that carries info about this media item.
     */
    public final JSONObject metaData;

    /**
     * Bundle containing all the parameters to perform the content requests before downloading the segments.
     */
    public final Bundle contentParameters;

    /**
     * Bundle containing all the parameters to perform the segments requests.
     */
    public final Bundle segmentParameters;

    /**
     * Bundle containing all the query parameters to perform the content requests before downloading the segments.
     */
    public final Bundle contentQueryParameters;

    /**
     * Bundle containing all the query parameters to perform the segments requests.
     */
    public final Bundle segmentQueryParameters;

    /**
     * DRM config
     */
    public final DrmConfiguration drmConfiguration;

    /**
     * Indicates whether the player should preserve its surface when disposing/hiding the view
     * By default, this is false
     */
    public final boolean preservePlayerViewSurface;

    /**
     * When this is enabled, once the Player is disposed, the surface view will show a black screen
     * By default, this is false
     */
    public final boolean pushBlackScreenOnDispose;

    /**
     * Whether a standalone media clock is used.
     */
    public boolean useStandaloneMediaClock;

    /**
     * Not final, and left out of equals, hashCode, save and the Parcel form, so a saved Bundle or
     * a Parcel loses it; buildUpon and fromConfig carry it over, and fromBundle reads it only from
     * an INTENT_ANALYTICS_DATA extra the caller added.
     */
    public AnalyticsMetaData analyticsMetaData;

    /**
     * Copies every builder field as is, so Bundles, JSON metadata and configuration objects are
     * shared with the builder by reference; only the two lists get extra handling.
     */
    private PlayerConfig(final Builder builder) {
        this.positionUs = builder.positionUs;
        this.clippingStartUs = builder.clippingStartUs;
        this.clippingEndUs = builder.clippingEndUs;
        this.subtitlesTrackGroupIndex = builder.subtitlesTrackGroupIndex;
        this.subtitlesTrackIndex = builder.subtitlesTrackIndex;
        this.audioTrackGroupIndex = builder.audioTrackGroupIndex;
        this.audioTrackIndex = builder.audioTrackIndex;
        this.volume = builder.volume;
        this.videoTrackGroupIndex = builder.videoTrackGroupIndex;
        this.abrConfiguration = builder.abrConfiguration;
        this.bufferConfiguration = builder.bufferConfiguration;
        this.mergeVideoTracks = builder.mergeVideoTracks;
        this.enableWorkaroundEveryVideoFrameIsSyncFrame = builder.enableWorkaroundEveryVideoFrameIsSyncFrame;
        this.clipPeriods = builder.clipPeriods;
        this.videoCodecFilter = builder.videoCodecFilter;
        this.videoSizeFilter = builder.videoSizeFilter;
        // Collections.unmodifiableList wraps the builder's list without copying it, so config and
        // builder share one list; a null list becomes a new empty one, so a built config always
        // has a list.
        this.preferredCodecInfos = Collections.unmodifiableList(builder.preferredCodecInfos == null ? new ArrayList<MediaCodecInfo>() : builder.preferredCodecInfos);
        this.downloadFolder = builder.downloadFolder;
        this.enableTunneling = builder.enableTunneling;
        this.analyticsSessionType = builder.analyticsSessionType;
        this.userID = builder.userID;
        this.liveConfiguration = builder.liveConfiguration;
        this.networkConfiguration = builder.networkConfiguration;
        this.trickplayConfiguration = builder.trickplayConfiguration;
        this.enableTrickplayMode = builder.enableTrickplayMode;
        this.enableDashEventCallback = builder.enableDashEventCallback;
        this.adRequest = builder.adRequest;
        this.configurationUrl = builder.configurationUrl;
        this.id = builder.id;
        this.contentUrl = builder.contentUrl;
        this.contentType = builder.contentType;
        this.autoPlay = builder.autoPlay;
        this.live = builder.live;
        this.threesixty = builder.threesixty;
        this.preferredTextLanguage = builder.preferredTextLanguage;
        this.preferredAudioLanguage = builder.preferredAudioLanguage;
        // Same handling as preferredCodecInfos: a null track list becomes empty and the result is
        // a read-only view of the builder's list.
        this.sideloadedTracks = Collections.unmodifiableList(builder.sideloadedTracks == null ? new ArrayList<SideloadedTrack>() : builder.sideloadedTracks);
        this.metaData = builder.metaData;
        this.contentParameters = builder.contentParameters;
        this.segmentParameters = builder.segmentParameters;
        this.contentQueryParameters = builder.contentQueryParameters;
        this.segmentQueryParameters = builder.segmentQueryParameters;
        this.drmConfiguration = builder.drmConfiguration;
        this.preservePlayerViewSurface = builder.preservePlayerViewSurface;
        this.pushBlackScreenOnDispose = builder.pushBlackScreenOnDispose;
        this.useStandaloneMediaClock = builder.useStandaloneMediaClock;
        this.analyticsMetaData = builder.analyticsMetaData;
    }

    /**
     * Maps a URL to a content type by its last path segment: 1 for a segment ending in m3u8, 0 for
     * mpd, 2 for manifest, 3 for the listed file extensions, then the manifest(format=...) form,
     * and -1 when nothing fits. A null URL throws NullPointerException instead of returning -1.
     */
    public static int guessFormat(String contentUrl) {
        if (contentUrl == null) {
            throw new NullPointerException("NULL url not permitted!");
        }

        // Parse the URI so that in case there are get parameters, we remove them before determining the type
        Uri uri = Uri.parse(contentUrl);
        String lps = uri.getLastPathSegment();
        if (lps != null) {
            contentUrl = lps;
        } else {
            Log.w(TAG, "Unable to extract last path segment from " + contentUrl);
        }

        // Makes the suffix checks case-insensitive, so Stream.M3U8 becomes stream.m3u8 and returns
        // 1.
        contentUrl = contentUrl.toLowerCase();

        // The checks run in this order and the first suffix that fits decides the result.
        if (contentUrl.endsWith("m3u8")) {
            return 1; // HLS
        } else if (contentUrl.endsWith("mpd")) {
            return 0; // DASH
        } else if (contentUrl.endsWith("manifest")) {
            // Fits a segment ending exactly in manifest, such as Manifest in /video.ism/Manifest
            // after lowercasing; a segment with a (format=...) suffix fails here and reaches the
            // pattern below.
            return 2; // Smooth Streaming
        } else if (contentUrl.endsWith(".mp4") || contentUrl.endsWith(".mp3") || contentUrl.endsWith(".ismv") || contentUrl.endsWith(".aac") || contentUrl.endsWith(".piff") || contentUrl.endsWith(".webm")) {
            return 3; // other
        } else {
            // Try to make a guess by looking at the azure manifest definition, which has a format query parameter indicating the protocol
            Matcher matcher = AZURE_URL_PATTERN.matcher(contentUrl);
            // matches() requires the whole segment to fit the pattern, so any text after the
            // closing parenthesis prevents a match.
            if (matcher.matches()) {
                // group(0) is the whole matched segment: manifest(format=mpd-time-csf) contains
                // mpd and returns 0, manifest(format=m3u8-aapl) returns 1, and a match naming
                // neither falls through to -1.
                String match = matcher.group(0);
                if (match.contains("mpd")) {
                    return 0;
                } else if (match.contains("m3u8")) {
                    return 1;
                }
            }

            // No luck
            Log.w(TAG, "Unable to guess format for URL: " + contentUrl + ". Please specify the content type explicitly.");
            // Builder.get turns this -1 into an IllegalArgumentException; the warning shows the
            // lowercased segment rather than the URL as passed in.
            return -1;
        }
    }

    /**
     * Goes through fromConfig, so edits on the returned builder produce a new config and leave
     * this config's fields as they are; Bundles, JSON metadata and configuration objects are still
     * shared by reference.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parceled contents.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain PlayerConfig, in either direction.
        if (o == null || getClass() != o.getClass()) return false;

        PlayerConfig that = (PlayerConfig) o;

        // Compares the fields one by one and leaves out analyticsMetaData; metadata counts as
        // equal when both toString forms match, the four parameter Bundles go through
        // Validate.areEqual, and the other object fields through afs.a.
        return positionUs == that.positionUs
               && clippingStartUs == that.clippingStartUs
               && clippingEndUs == that.clippingEndUs
               && subtitlesTrackGroupIndex == that.subtitlesTrackGroupIndex
               && subtitlesTrackIndex == that.subtitlesTrackIndex
               && audioTrackGroupIndex == that.audioTrackGroupIndex
               && audioTrackIndex == that.audioTrackIndex
               && volume == that.volume
               && videoTrackGroupIndex == that.videoTrackGroupIndex
               && afs.a(abrConfiguration, that.abrConfiguration)
               && afs.a(bufferConfiguration, that.bufferConfiguration)
               && mergeVideoTracks == that.mergeVideoTracks
               && enableWorkaroundEveryVideoFrameIsSyncFrame == that.enableWorkaroundEveryVideoFrameIsSyncFrame
               && clipPeriods == that.clipPeriods
               && videoCodecFilter == that.videoCodecFilter
               && afs.a(videoSizeFilter, that.videoSizeFilter)
               && afs.a(preferredCodecInfos, that.preferredCodecInfos)
               && afs.a((Object) downloadFolder, (Object) that.downloadFolder)
               && enableTunneling == that.enableTunneling
               && analyticsSessionType == that.analyticsSessionType
               && afs.a((Object) userID, (Object) that.userID)
               && afs.a(liveConfiguration, that.liveConfiguration)
               && afs.a(networkConfiguration, that.networkConfiguration)
               && afs.a(trickplayConfiguration, that.trickplayConfiguration)
               && enableTrickplayMode == that.enableTrickplayMode
               && enableDashEventCallback == that.enableDashEventCallback
               && afs.a(adRequest, that.adRequest)
               && afs.a((Object) configurationUrl, (Object) that.configurationUrl)
               && afs.a((Object) id, (Object) that.id)
               && afs.a((Object) contentUrl, (Object) that.contentUrl)
               && contentType == that.contentType
               && autoPlay == that.autoPlay
               && live == that.live
               && threesixty == that.threesixty
               && afs.a((Object) preferredTextLanguage, (Object) that.preferredTextLanguage)
               && afs.a((Object) preferredAudioLanguage, (Object) that.preferredAudioLanguage)
               && afs.a(sideloadedTracks, that.sideloadedTracks)
               && afs.a((metaData != null ? (Object) metaData.toString() : (Object) null), (that.metaData != null ? (Object) that.metaData.toString() : (Object) null))
               && Validate.areEqual(contentParameters, that.contentParameters)
               && Validate.areEqual(segmentParameters, that.segmentParameters)
               && Validate.areEqual(contentQueryParameters, that.contentQueryParameters)
               && Validate.areEqual(segmentQueryParameters, that.segmentQueryParameters)
               && afs.a(drmConfiguration, that.drmConfiguration)
               && preservePlayerViewSurface == that.preservePlayerViewSurface
               && pushBlackScreenOnDispose == that.pushBlackScreenOnDispose
               && useStandaloneMediaClock == that.useStandaloneMediaClock;
    }

    @Override
    public int hashCode() {
        // Folds each field into result with the multiply-by-31 step, in the same field order as
        // equals and also without analyticsMetaData. Starting from 0, a positionUs of 5 makes
        // result 5 after the first step, since Long.hashCode of 5 is 5.
        int result = 0;
        result = 31 * result + Long.valueOf(positionUs).hashCode();
        result = 31 * result + Long.valueOf(clippingStartUs).hashCode();
        result = 31 * result + Long.valueOf(clippingEndUs).hashCode();
        result = 31 * result + Integer.valueOf(subtitlesTrackGroupIndex).hashCode();
        result = 31 * result + Integer.valueOf(subtitlesTrackIndex).hashCode();
        result = 31 * result + Integer.valueOf(audioTrackGroupIndex).hashCode();
        result = 31 * result + Integer.valueOf(audioTrackIndex).hashCode();
        result = 31 * result + Float.valueOf(volume).hashCode();
        result = 31 * result + Integer.valueOf(videoTrackGroupIndex).hashCode();
        result = 31 * result + (abrConfiguration != null ? abrConfiguration.hashCode() : 0);
        result = 31 * result + (bufferConfiguration != null ? bufferConfiguration.hashCode() : 0);
        // Boolean.hashCode gives 1231 for true and 1237 for false, so every flag shifts the result
        // whichever way it is set.
        result = 31 * result + Boolean.valueOf(mergeVideoTracks).hashCode();
        result = 31 * result + Boolean.valueOf(enableWorkaroundEveryVideoFrameIsSyncFrame).hashCode();
        result = 31 * result + Boolean.valueOf(clipPeriods).hashCode();
        result = 31 * result + Integer.valueOf(videoCodecFilter).hashCode();
        result = 31 * result + (videoSizeFilter != null ? videoSizeFilter.hashCode() : 0);
        result = 31 * result + (preferredCodecInfos != null ? preferredCodecInfos.hashCode() : 0);
        result = 31 * result + (downloadFolder != null ? downloadFolder.hashCode() : 0);
        result = 31 * result + Boolean.valueOf(enableTunneling).hashCode();
        result = 31 * result + Integer.valueOf(analyticsSessionType).hashCode();
        result = 31 * result + (userID != null ? userID.hashCode() : 0);
        result = 31 * result + (liveConfiguration != null ? liveConfiguration.hashCode() : 0);
        result = 31 * result + (networkConfiguration != null ? networkConfiguration.hashCode() : 0);
        result = 31 * result + (trickplayConfiguration != null ? trickplayConfiguration.hashCode() : 0);
        result = 31 * result + Boolean.valueOf(enableTrickplayMode).hashCode();
        result = 31 * result + Boolean.valueOf(enableDashEventCallback).hashCode();
        result = 31 * result + (adRequest != null ? adRequest.hashCode() : 0);
        result = 31 * result + (configurationUrl != null ? configurationUrl.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (contentUrl != null ? contentUrl.hashCode() : 0);
        result = 31 * result + Integer.valueOf(contentType).hashCode();
        result = 31 * result + Boolean.valueOf(autoPlay).hashCode();
        result = 31 * result + Boolean.valueOf(live).hashCode();
        result = 31 * result + Boolean.valueOf(threesixty).hashCode();
        result = 31 * result + (preferredTextLanguage != null ? preferredTextLanguage.hashCode() : 0);
        result = 31 * result + (preferredAudioLanguage != null ? preferredAudioLanguage.hashCode() : 0);
        result = 31 * result + (sideloadedTracks != null ? sideloadedTracks.hashCode() : 0);
        // Hashing the JSON through its toString text keeps this in step with equals, which also
        // compares the toString forms.
        result = 31 * result + (metaData != null ? metaData.toString().hashCode() : 0);
        // Only each parameter Bundle's key set is hashed, so Bundles with the same keys but
        // different values contribute the same amount here.
        result = 31 * result + (contentParameters != null ? contentParameters.keySet().hashCode() : 0);
        result = 31 * result + (segmentParameters != null ? segmentParameters.keySet().hashCode() : 0);
        result = 31 * result + (contentQueryParameters != null ? contentQueryParameters.keySet().hashCode() : 0);
        result = 31 * result + (segmentQueryParameters != null ? segmentQueryParameters.keySet().hashCode() : 0);
        result = 31 * result + (drmConfiguration != null ? drmConfiguration.hashCode() : 0);
        result = 31 * result + Boolean.valueOf(preservePlayerViewSurface).hashCode();
        result = 31 * result + Boolean.valueOf(pushBlackScreenOnDispose).hashCode();
        result = 31 * result + Boolean.valueOf(useStandaloneMediaClock).hashCode();
        return result;
    }

    /**
     * Saves the player config into the provided Bundle.
     * All the data is merged with the previous one, if any.
     * <p>
     * NB: This does not save the analytics metadata.
     *
     * @param bundle the bundle where to save the data
     */
    public void save(final Bundle bundle) {
        // Values under the same keys in the bundle are overwritten; other keys already in it are
        // left untouched.
        if (bundle == null) {
            throw new NullPointerException("null Bundle not permitted");
        }
        // INTENT_URL is the one key fromBundle requires; without it the bundle cannot be read
        // back.
        bundle.putString("INTENT_URL", this.contentUrl);
        bundle.putLong("INTENT_POSITION_TO_PLAY", this.positionUs);
        bundle.putLong("INTENT_CLIPPING_START", this.clippingStartUs);
        bundle.putLong("INTENT_CLIPPING_END", this.clippingEndUs);
        bundle.putInt("INTENT_AUDIO_TRACK_GROUP_IDX", this.audioTrackGroupIndex);
        bundle.putInt("INTENT_AUDIO_TRACK_IDX", this.audioTrackIndex);
        bundle.putInt("INTENT_SUBTITLE_TRACK_GROUP_IDX", this.subtitlesTrackGroupIndex);
        bundle.putInt("INTENT_SUBTITLE_TRACK_IDX", this.subtitlesTrackIndex);
        bundle.putBoolean("INTENT_START_PLAYING", this.autoPlay);
        bundle.putInt("INTENT_CONTENT_TYPE", this.contentType);
        bundle.putFloat("INTENT_AUDIO_VOLUME", this.volume);
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", this.drmConfiguration);
        bundle.putInt("INTENT_VIDEO_TRACK_GROUP_IDX", this.videoTrackGroupIndex);
        bundle.putParcelable("INTENT_ABR_CONFIGURATION", this.abrConfiguration);
        bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", this.preferredAudioLanguage);
        bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", this.preferredTextLanguage);
        bundle.putString("INTENT_DOWNLOAD_FOLDER", this.downloadFolder);
        bundle.putBoolean("INTENT_TUNNELING_ENABLED", this.enableTunneling);
        bundle.putInt("INTENT_VIDEO_CODEC_FILTER", this.videoCodecFilter);
        // Both lists are copied into new ArrayLists because putParcelableArrayList takes an
        // ArrayList while the fields hold unmodifiable views; fromBundle reads them back under the
        // same keys.
        bundle.putParcelableArrayList(PlayerConfig.INTENT_PREFERRED_CODEC_INFOS, new ArrayList<>(this.preferredCodecInfos));
        bundle.putParcelable("INTENT_VIDEO_SIZE_FILTER", this.videoSizeFilter);
        bundle.putInt("INTENT_ANALYTICS_SESSION_TYPE", this.analyticsSessionType);
        bundle.putParcelable("INTENT_BUFFER_CONFIGURATION", this.bufferConfiguration);
        bundle.putString("INTENT_USER_ID", this.userID);

        bundle.putParcelable("INTENT_LIVE_CONFIGURATION", this.liveConfiguration);
        bundle.putParcelable("INTENT_NETWORK_CONFIGURATION", this.networkConfiguration);
        bundle.putParcelable("INTENT_TRICKPLAY_CONFIGURATION", this.trickplayConfiguration);
        bundle.putBoolean("INTENT_TRICKPLAY_ENABLED", this.enableTrickplayMode);
        bundle.putBoolean("INTENT_ENABLE_DASH_EVENT_CALLBACK", this.enableDashEventCallback);
        // The ad request is stored as its own Bundle, which fromBundle turns back into an
        // AdRequest; a null request is stored as null, and fromBundle then keeps the builder's
        // earlier ad request.
        bundle.putParcelable("INTENT_ADVERTS_DATA", this.adRequest != null ? this.adRequest.getBundle() : null);

        bundle.putBoolean("INTENT_MERGE_VIDEO_TRACKS", this.mergeVideoTracks);
        bundle.putBoolean("INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME", this.enableWorkaroundEveryVideoFrameIsSyncFrame);
        bundle.putBoolean("INTENT_CLIP_PERIODS", this.clipPeriods);
        bundle.putString(PlayerConfig.INTENT_CONFIGURATION_URL, this.configurationUrl);
        bundle.putString(PlayerConfig.INTENT_CONFIGURATION_ID, this.id);
        bundle.putBoolean(PlayerConfig.INTENT_LIVE, this.live);
        bundle.putBoolean(PlayerConfig.INTENT_THREESIXTY, this.threesixty);
        // Tracks that first came from subtitle bundles or a thumbnail track are saved here as
        // well, so on reading back they arrive through INTENT_SIDELOADED_TRACKS_ARRAYLIST rather
        // than through their original keys.
        bundle.putParcelableArrayList("INTENT_SIDELOADED_TRACKS_ARRAYLIST", new ArrayList<>(this.sideloadedTracks));
        // Each parameter Bundle is saved whole; fromBundle reads these back as the specific
        // content and segment Bundles that override the shared header and query Bundles, which
        // save never writes.
        bundle.putBundle("INTENT_CONTENT_PARAMETERS", this.contentParameters);
        bundle.putBundle("INTENT_SEGMENT_PARAMETERS", this.segmentParameters);
        bundle.putBundle("INTENT_CONTENT_QUERY_PARAMETERS", this.contentQueryParameters);
        bundle.putBundle("INTENT_SEGMENT_QUERY_PARAMETERS", this.segmentQueryParameters);
        // Metadata travels as JSON text; fromBundle parses it again and throws
        // IllegalArgumentException if the text is not a valid JSON object.
        bundle.putString(PlayerConfig.INTENT_METADATA, metaData != null ? metaData.toString() : null);
        bundle.putBoolean("INTENT_PRESERVE_PLAYER_VIEW_SURFACE", this.preservePlayerViewSurface);
        bundle.putBoolean("INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE", this.pushBlackScreenOnDispose);
        bundle.putBoolean("INTENT_USE_STANDALONE_MEDIA_CLOCK", this.useStandaloneMediaClock);
    }

    /**
     * Converts the player config into a Bundle.
     * This is the equivalent of running {@code save(new Bundle())}
     *
     * @return the new {@link Bundle} created
     */
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        save(bundle);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; adding, removing or
        // reordering a field in one method without the other shifts every later read onto the
        // wrong value.
        dest.writeLong(this.positionUs);
        dest.writeLong(this.clippingStartUs);
        dest.writeLong(this.clippingEndUs);
        dest.writeInt(this.subtitlesTrackGroupIndex);
        dest.writeInt(this.subtitlesTrackIndex);
        dest.writeInt(this.audioTrackGroupIndex);
        dest.writeInt(this.audioTrackIndex);
        dest.writeFloat(this.volume);
        dest.writeInt(this.videoTrackGroupIndex);
        dest.writeParcelable(this.abrConfiguration, flags);
        dest.writeParcelable(this.bufferConfiguration, flags);
        // Booleans go out as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(this.mergeVideoTracks ? 1 : 0);
        dest.writeInt(this.enableWorkaroundEveryVideoFrameIsSyncFrame ? 1 : 0);
        dest.writeInt(this.clipPeriods ? 1 : 0);
        dest.writeInt(this.videoCodecFilter);
        dest.writeParcelable(this.videoSizeFilter, flags);
        // writeList writes each element together with its class so that readArrayList can restore
        // it; analyticsMetaData is never written, so a config read from a Parcel has it null.
        dest.writeList(this.preferredCodecInfos);
        dest.writeString(this.downloadFolder);
        dest.writeInt(this.enableTunneling ? 1 : 0);
        dest.writeInt(this.analyticsSessionType);
        dest.writeString(this.userID);

        dest.writeParcelable(this.liveConfiguration, flags);
        dest.writeParcelable(this.networkConfiguration, flags);
        dest.writeParcelable(this.trickplayConfiguration, flags);
        dest.writeInt(this.enableTrickplayMode ? 1 : 0);
        dest.writeInt(this.enableDashEventCallback ? 1 : 0);
        // Only the ad request's Bundle is written; the reader builds a new AdRequest from it, and
        // a null request is written as null.
        dest.writeParcelable(this.adRequest != null ? this.adRequest.getBundle() : null, flags);

        dest.writeString(this.configurationUrl);
        dest.writeString(this.id);
        dest.writeString(this.contentUrl);
        dest.writeInt(this.contentType);
        dest.writeInt(this.autoPlay ? 1 : 0);
        dest.writeInt(this.live ? 1 : 0);
        dest.writeInt(this.threesixty ? 1 : 0);
        dest.writeString(this.preferredTextLanguage);
        dest.writeString(this.preferredAudioLanguage);
        dest.writeList(this.sideloadedTracks);
        // JSON metadata goes out as text; null metadata writes a null string, which the reader
        // turns back into null.
        dest.writeString(metaData != null ? metaData.toString() : null);
        dest.writeParcelable(this.contentParameters, flags);
        dest.writeParcelable(this.segmentParameters, flags);
        dest.writeParcelable(this.contentQueryParameters, flags);
        dest.writeParcelable(this.segmentQueryParameters, flags);
        dest.writeParcelable(this.drmConfiguration, flags);
        dest.writeInt(this.preservePlayerViewSurface ? 1 : 0);
        dest.writeInt(this.pushBlackScreenOnDispose ? 1 : 0);
        dest.writeInt(this.useStandaloneMediaClock ? 1 : 0);
    }

    /**
     * Called by CREATOR.createFromParcel; reads the fields in exactly the order writeToParcel
     * wrote them.
     */
    protected PlayerConfig(Parcel in) {
        this.positionUs = in.readLong();
        this.clippingStartUs = in.readLong();
        this.clippingEndUs = in.readLong();
        this.subtitlesTrackGroupIndex = in.readInt();
        this.subtitlesTrackIndex = in.readInt();
        this.audioTrackGroupIndex = in.readInt();
        this.audioTrackIndex = in.readInt();
        this.volume = in.readFloat();
        this.videoTrackGroupIndex = in.readInt();
        // Each nested Parcelable is read with its own class's loader so that the concrete SDK type
        // can be found while unparceling.
        this.abrConfiguration = in.readParcelable(AbrConfiguration.class.getClassLoader());
        this.bufferConfiguration = in.readParcelable(BufferConfiguration.class.getClassLoader());
        this.mergeVideoTracks = in.readInt() != 0;
        this.enableWorkaroundEveryVideoFrameIsSyncFrame = in.readInt() != 0;
        this.clipPeriods = in.readInt() != 0;
        this.videoCodecFilter = in.readInt();
        this.videoSizeFilter = in.readParcelable(Point.class.getClassLoader());
        // readArrayList fills a new ArrayList through the MediaCodecInfo loader; it is assigned as
        // returned, without the unmodifiable view used on the Builder path.
        this.preferredCodecInfos = in.readArrayList(MediaCodecInfo.class.getClassLoader());
        this.downloadFolder = in.readString();
        this.enableTunneling = in.readInt() != 0;
        this.analyticsSessionType = in.readInt();
        this.userID = in.readString();

        this.liveConfiguration = in.readParcelable(LiveConfiguration.class.getClassLoader());
        this.networkConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.trickplayConfiguration = in.readParcelable(TrickplayConfiguration.class.getClassLoader());
        this.enableTrickplayMode = in.readInt() != 0;
        this.enableDashEventCallback = in.readInt() != 0;
        // Mirrors the write side: a null Bundle means there was no ad request, and a non-null one
        // becomes a new AdRequest.
        final Bundle advertsBundle = in.readParcelable(Bundle.class.getClassLoader());
        if (advertsBundle != null) {
            this.adRequest = new AdRequest(advertsBundle);
        } else {
            this.adRequest = null;
        }

        this.configurationUrl = in.readString();
        this.id = in.readString();
        this.contentUrl = in.readString();
        this.contentType = in.readInt();
        this.autoPlay = in.readInt() != 0;
        this.live = in.readInt() != 0;
        this.threesixty = in.readInt() != 0;
        this.preferredTextLanguage = in.readString();
        this.preferredAudioLanguage = in.readString();
        this.sideloadedTracks = in.readArrayList(SideloadedTrack.class.getClassLoader());
        // Metadata that fails to parse is logged and left null instead of failing the whole read,
        // whereas fromBundle throws for invalid JSON.
        final String metaDataJson = in.readString();
        JSONObject metaData = null;
        if (metaDataJson != null) {
            try {
                metaData = new JSONObject(metaDataJson);
            } catch (JSONException e) {
                Log.w(TAG, "Exception reading metadata: " + e);
            }
        }
        this.metaData = metaData;
        this.contentParameters = in.readParcelable(Bundle.class.getClassLoader());
        this.segmentParameters = in.readParcelable(Bundle.class.getClassLoader());
        this.contentQueryParameters = in.readParcelable(Bundle.class.getClassLoader());
        this.segmentQueryParameters = in.readParcelable(Bundle.class.getClassLoader());
        this.drmConfiguration = in.readParcelable(DrmConfiguration.class.getClassLoader());
        this.preservePlayerViewSurface = in.readInt() != 0;
        this.pushBlackScreenOnDispose = in.readInt() != 0;
        this.useStandaloneMediaClock = in.readInt() != 0;
    }

    /**
     * Collects settings in mutable fields that start at SDK defaults, and get() copies them into a
     * PlayerConfig. The three constructors fill it from a Bundle, an existing config or a URL, and
     * every setter returns this for chaining. Each get() builds a new config, but lists, Bundles
     * and metadata pass to it by reference.
     */
    public static final class Builder {

        private long positionUs = 0L;

        private long clippingStartUs = C.TIME_UNSET;

        private long clippingEndUs = C.TIME_UNSET;

        /**
         * Audio, subtitle and video group indices all start at DEFAULT_VIDEO_TRACK_GROUP_INDEX,
         * while the track indices within a group differ: -1 for subtitles and 0 for audio.
         */
        private int subtitlesTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;

        private int subtitlesTrackIndex = -1;

        private int audioTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;

        private int audioTrackIndex = 0;

        private int videoTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;

        private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

        /**
         * -1 marks the content type as unknown; get() then guesses it from the content URL and
         * throws if the guess is also -1.
         */
        private int contentType = -1;

        private int analyticsSessionType = DEFAULT_ANALYTICS_TYPE;

        private float volume = 1f;

        private AbrConfiguration abrConfiguration = null;

        /**
         * Buffer, live, network and trickplay settings start from shared SdkConsts defaults, while
         * ABR and DRM configuration start as null.
         */
        private BufferConfiguration bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;

        private LiveConfiguration liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;

        private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;

        private TrickplayConfiguration trickplayConfiguration = SdkConsts.DEFAULT_PLAYER_TRICKPLAY_CONFIGURATION;

        private boolean enableTrickplayMode = false;

        private boolean enableDashEventCallback = PlayerSDK.ENABLE_DASH_EVENT_CALLBACK;

        private DrmConfiguration drmConfiguration = null;

        private AdRequest adRequest = null;

        private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;

        /**
         * Stays null until a codec setter, fromBundle or fromConfig creates it; the config
         * constructor turns null into an empty list.
         */
        private List<MediaCodecInfo> preferredCodecInfos = null;

        private String downloadFolder = null;

        private String userID = null;

        private String configurationUrl = null;

        private String id = null;

        private String contentUrl = null;

        private String preferredTextLanguage = null;

        private String preferredAudioLanguage = null;

        private List<SideloadedTrack> sideloadedTracks = null;

        private boolean mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;

        private boolean enableWorkaroundEveryVideoFrameIsSyncFrame = PlayerSDK.ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME;

        private boolean clipPeriods = PlayerSDK.CLIP_PERIODS;

        private boolean enableTunneling = false;

        private boolean autoPlay = true;

        private boolean live = false;

        private boolean threesixty = false;

        // Advanced query parameters

        private Bundle contentParameters = null;

        private Bundle segmentParameters = null;

        private Bundle contentQueryParameters = null;

        private Bundle segmentQueryParameters = null;


        // Metadata

        private JSONObject metaData = null;

        private boolean preservePlayerViewSurface = false;

        private boolean pushBlackScreenOnDispose = false;

        private boolean useStandaloneMediaClock = false;

        /**
         * Public, so it can be assigned directly as well as through analyticsMetaData(...);
         * fromBundle overwrites it with null when the bundle lacks INTENT_ANALYTICS_DATA.
         */
        public AnalyticsMetaData analyticsMetaData = null;

        /**
         * Reads every supported extra over the field defaults, and throws if the bundle is null,
         * lacks INTENT_URL or holds a value of the wrong type.
         */
        public Builder(final Bundle source) {
            fromBundle(source);
        }

        /**
         * Copies all fields of config, including its already resolved content type, so get() does
         * not guess the format again.
         */
        public Builder(final PlayerConfig config) {
            fromConfig(config);
        }

        /**
         * Sets only the URL; a null or empty URL throws NullPointerException, and get() guesses
         * the content type unless contentType(...) is called first.
         */
        public Builder(final String contentUrl) {
            this.contentUrl(contentUrl);
        }

        /**
         * Returns defaultValue when the value is null (a missing key), the value itself when its
         * class is expectedType or a subclass, and otherwise throws IllegalArgumentException with
         * message. A Bundle keeps the boxed type of each put call, so putInt for
         * INTENT_POSITION_TO_PLAY stores an Integer and fails the Long check in fromBundle, while
         * putLong passes.
         */
        @SuppressWarnings("unchecked")
        private static Object typeCheck(Object value, Class<?> expectedType, Object defaultValue, String message) {
            if (value == null) {
                return defaultValue;
            }
            if (expectedType.isAssignableFrom(value.getClass())) {
                return value;
            }
            throw new IllegalArgumentException(message);
        }

        public Builder abrConfiguration(AbrConfiguration adaptationMode) {
            this.abrConfiguration = adaptationMode;
            return this;
        }

        public Builder adRequest(AdRequest adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        /**
         * Sets the analytics metadata that need to be used by the analytics module for this playback session.
         *
         * @param analyticsMetaData the analyticsMetaData to use
         */
        public Builder analyticsMetaData(AnalyticsMetaData analyticsMetaData) {
            this.analyticsMetaData = analyticsMetaData;
            return this;
        }

        /**
         * Sets the session type to be used with the analytics module.
         *
         * @param analyticsSessionType the session type
         * @return this builder instance for chaining
         */
        public Builder analyticsSessionType(int analyticsSessionType) {
            this.analyticsSessionType = analyticsSessionType;
            return this;
        }

        /**
         * Appends rather than replaces, creating the list on first use, so repeated audioCodec and
         * videoCodec calls keep every entry in call order; an entry added after get() also appears
         * in that config, whose list is a view of this one.
         */
        public Builder audioCodec(String codec) {
            if (this.preferredCodecInfos == null) {
                this.preferredCodecInfos = new ArrayList<>();
            }
            this.preferredCodecInfos.add(new MediaCodecInfo("audio", codec));
            return this;
        }

        /**
         * Sets the index of the preferred audio {@link com.google.android.exoplayer2.source.TrackGroup}.
         *
         * @param audioTrackGroupIndex the index of the {@link com.google.android.exoplayer2.source.TrackGroup} to use
         * @return this builder instance for chaining
         */
        public Builder audioTrackGroupIndex(int audioTrackGroupIndex) {
            this.audioTrackGroupIndex = audioTrackGroupIndex;
            return this;
        }

        public Builder audioTrackIndex(int audioTrackIndex) {
            this.audioTrackIndex = audioTrackIndex;
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder bufferConfiguration(BufferConfiguration bufferConfiguration) {
            this.bufferConfiguration = bufferConfiguration;
            return this;
        }

        public Builder clipPeriods(boolean clipPeriods) {
            this.clipPeriods = clipPeriods;
            return this;
        }

        public Builder clippingEndUs(long clippingEndUs) {
            this.clippingEndUs = clippingEndUs;
            return this;
        }

        public Builder clippingStartUs(long clippingStartUs) {
            this.clippingStartUs = clippingStartUs;
            return this;
        }

        public Builder configurationUrl(String configurationUrl) {
            this.configurationUrl = configurationUrl;
            return this;
        }

        /**
         * Sets the content parameters for the Player MediaSource
         *
         * @param contentParameters the Bundle containing the header parameters
         */
        public Builder contentParameters(final Bundle contentParameters) {
            this.contentParameters = contentParameters;
            return this;
        }

        public Builder contentQueryParameters(final Bundle contentQueryParameters) {
            this.contentQueryParameters = contentQueryParameters;
            return this;
        }

        /**
         * Sets the content type. If it stays -1, {@link #get()} guesses it from the content url.
         *
         * @param contentType the content type
         * @return this builder instance for chaining
         */
        public Builder contentType(final int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Sets the content Url for playback
         *
         * @param contentUrl the content Url as String
         */
        public Builder contentUrl(final String contentUrl) {
            // Empty strings are refused with the same NullPointerException; guessFormat would find
            // no format in an empty URL.
            if (contentUrl == null || contentUrl.isEmpty()) {
                throw new NullPointerException("Content url cannot be null or empty.");
            }
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder downloadFolder(String downloadFolder) {
            this.downloadFolder = downloadFolder;
            return this;
        }

        /**
         * Sets the {@link DrmConfiguration} to be used when using DRM enabled streams.
         *
         * @param drmConfiguration the DRM configuration to use
         */
        public Builder drmConfiguration(DrmConfiguration drmConfiguration) {
            this.drmConfiguration = drmConfiguration;
            return this;
        }

        public Builder enableDashEventCallback(boolean enableDashEventCallback) {
            this.enableDashEventCallback = enableDashEventCallback;
            return this;
        }

        public Builder enableTrickplayMode(boolean enableTrickplayMode) {
            this.enableTrickplayMode = enableTrickplayMode;
            return this;
        }

        public Builder enableTunneling(boolean enableTunneling) {
            this.enableTunneling = enableTunneling;
            return this;
        }

        public Builder enableWorkaroundEveryVideoFrameIsSyncFrame(boolean enableWorkaroundEveryVideoFrameIsSyncFrame) {
            this.enableWorkaroundEveryVideoFrameIsSyncFrame = enableWorkaroundEveryVideoFrameIsSyncFrame;
            return this;
        }

        /**
         * Injects into this {@link Builder} the values found in the passed {@link Bundle}.
         * <p>
         * This is useful when receiving the configuration
         * from an activity or a service with the bundle extras.
         *
         * @param source Bundle source
         */
        public Builder fromBundle(final Bundle source) {
            if (source == null) {
                throw new NullPointerException("Null Bundle not permitted!");
            }

            // The URL is read first, so a bundle without one fails before any builder field
            // changes; an empty string passes this check and is rejected by contentUrl(...)
            // further down.
            final String url = (String) typeCheck(source.get("INTENT_URL"), String.class,
                  null,
                  "Expected a String for the value of INTENT_URL");

            if (url == null) {
                throw new NullPointerException("No URL specified. Use SdkConsts.INTENT_URL to inject the playback URL");
            }

            // Each read falls back to the builder's current field when the key is absent, so
            // values set before fromBundle survive a bundle that omits them.
            this.autoPlay = (Boolean) typeCheck(source.get("INTENT_START_PLAYING"), Boolean.class,
                  this.autoPlay,
                  "Expected a Boolean for the value of INTENT_START_PLAYING");

            this.drmConfiguration = (DrmConfiguration) typeCheck(source.get("INTENT_DRM_CONFIGURATION"),
                  DrmConfiguration.class,
                  this.drmConfiguration,
                  "Expected a DrmConfiguration for the value of INTENT_DRM_CONFIGURATION");

            // Positions and clipping points must be stored as Long, as save does with putLong; any
            // other numeric type throws.
            this.positionUs = (Long) typeCheck(source.get("INTENT_POSITION_TO_PLAY"), Long.class,
                  this.positionUs,
                  "Expected a Long for the value of INTENT_POSITION_TO_PLAY");

            this.clippingStartUs = (Long) typeCheck(source.get("INTENT_CLIPPING_START"), Long.class,
                  this.clippingStartUs,
                  "Expected a Long for the value of INTENT_CLIPPING_START");

            this.clippingEndUs = (Long) typeCheck(source.get("INTENT_CLIPPING_END"), Long.class,
                  this.clippingEndUs,
                  "Expected a Long for the value of INTENT_CLIPPING_END");

            // Track indices must be stored as Integer, matching save's putInt; an absent key keeps
            // the builder default.
            this.audioTrackGroupIndex = (Integer) typeCheck(source.get("INTENT_AUDIO_TRACK_GROUP_IDX"), Integer.class,
                  this.audioTrackGroupIndex,
                  "Expected a int for the value of INTENT_AUDIO_TRACK_GROUP_IDX");

            this.audioTrackIndex = (Integer) typeCheck(source.get("INTENT_AUDIO_TRACK_IDX"), Integer.class,
                  this.audioTrackIndex,
                  "Expected a int for the value of INTENT_AUDIO_TRACK_IDX");

            this.subtitlesTrackGroupIndex = (Integer) typeCheck(source.get("INTENT_SUBTITLE_TRACK_GROUP_IDX"), Integer.class,
                  this.subtitlesTrackGroupIndex,
                  "Expected a int for the value of INTENT_SUBTITLE_TRACK_GROUP_IDX");

            this.subtitlesTrackIndex = (Integer) typeCheck(source.get("INTENT_SUBTITLE_TRACK_IDX"), Integer.class,
                  this.subtitlesTrackIndex,
                  "Expected a int for the value of INTENT_SUBTITLE_TRACK_IDX");

            // Volume must be a Float; a Double stored with putDouble throws even when it holds the
            // same number.
            this.volume = (Float) typeCheck(source.get("INTENT_AUDIO_VOLUME"), Float.class,
                  this.volume,
                  "Expected a float for the value of INTENT_AUDIO_VOLUME");

            this.videoTrackGroupIndex = (Integer) typeCheck(source.get("INTENT_VIDEO_TRACK_GROUP_IDX"), Integer.class,
                  this.videoTrackGroupIndex,
                  "Expected a int for the value of INTENT_VIDEO_TRACK_GROUP_IDX");

            this.abrConfiguration = (AbrConfiguration) typeCheck(source.get("INTENT_ABR_CONFIGURATION"), AbrConfiguration.class,
                  this.abrConfiguration,
                  "Expected an AbrConfiguration for the value of INTENT_ABR_CONFIGURATION");

            // Flags must be Boolean values; the text true stored with putString throws instead of
            // being parsed.
            this.mergeVideoTracks = (Boolean) typeCheck(source.get("INTENT_MERGE_VIDEO_TRACKS"), Boolean.class,
                  this.mergeVideoTracks,
                  "Expected a boolean for the value of INTENT_MERGE_VIDEO_TRACKS");

            this.enableWorkaroundEveryVideoFrameIsSyncFrame = (Boolean) typeCheck(source.get("INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME"), Boolean.class,
                  this.enableWorkaroundEveryVideoFrameIsSyncFrame,
                  "Expected a boolean for the value of INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME");

            this.clipPeriods = (Boolean) typeCheck(source.get("INTENT_CLIP_PERIODS"), Boolean.class,
                  this.clipPeriods,
                  "Expected a boolean for the value of INTENT_CLIP_PERIODS");

            this.videoCodecFilter = (Integer) typeCheck(source.get("INTENT_VIDEO_CODEC_FILTER"), Integer.class,
                  this.videoCodecFilter,
                  "Expected a int for the value of INTENT_VIDEO_CODEC_FILTER");

            // Unlike most keys, a missing codec list resets the field to an empty list instead of
            // keeping codecs added earlier; typeCheck checks only that the value is an ArrayList,
            // not the type of its elements.
            this.preferredCodecInfos = (ArrayList<MediaCodecInfo>) typeCheck(source.get(INTENT_PREFERRED_CODEC_INFOS), ArrayList.class,
                  new ArrayList<>(),
                  "Expected an ArrayList of MediaCodecInfo for the value of INTENT_PREFERRED_CODEC_INFOS");

            this.videoSizeFilter = (Point) typeCheck(source.get("INTENT_VIDEO_SIZE_FILTER"), Point.class,
                  this.videoSizeFilter,
                  "Expected a Point for the value of INTENT_VIDEO_SIZE_FILTER");

            this.enableTunneling = (Boolean) typeCheck(source.get("INTENT_TUNNELING_ENABLED"), Boolean.class,
                  this.enableTunneling,
                  "Expected a boolean for the value of INTENT_TUNNELING_ENABLED");

            // The content type is read before the URL, and assertValidContentType receives
            // whatever value results, including the builder's own -1 when the key is absent.
            this.contentType = (Integer) typeCheck(source.get("INTENT_CONTENT_TYPE"), Integer.class,
                  this.contentType,
                  "Expected a int for the value of INTENT_CONTENT_TYPE");

            SdkConsts.assertValidContentType(this.contentType);

            this.preferredAudioLanguage = (String) typeCheck(source.get("INTENT_PREFERRED_AUDIO_LANGUAGE"), String.class,
                  this.preferredAudioLanguage,
                  "Expected a String for the value of INTENT_PREFERRED_AUDIO_LANGUAGE");

            this.preferredTextLanguage = (String) typeCheck(source.get("INTENT_PREFERRED_TEXT_LANGUAGE"), String.class,
                  this.preferredTextLanguage,
                  "Expected a String for the value of INTENT_PREFERRED_TEXT_LANGUAGE");

            // Configuration objects must be the exact SDK types or subclasses; absent keys keep
            // the SdkConsts defaults the builder started with.
            this.bufferConfiguration = (BufferConfiguration) typeCheck(source.get("INTENT_BUFFER_CONFIGURATION"), BufferConfiguration.class,
                  this.bufferConfiguration,
                  "Expected a BufferConfiguration for the value of INTENT_BUFFER_CONFIGURATION");

            this.userID = (String) typeCheck(source.get("INTENT_USER_ID"), String.class,
                  this.userID,
                  "Expected a String for the value of INTENT_USER_ID");

            this.liveConfiguration = (LiveConfiguration) typeCheck(source.get("INTENT_LIVE_CONFIGURATION"), LiveConfiguration.class,
                  this.liveConfiguration,
                  "Expected a LiveConfiguration for the value of INTENT_LIVE_CONFIGURATION");

            this.networkConfiguration = (NetworkConfiguration) typeCheck(source.get("INTENT_NETWORK_CONFIGURATION"), NetworkConfiguration.class,
                  this.networkConfiguration,
                  "Expected a NetworkConfiguration for the value of INTENT_NETWORK_CONFIGURATION");

            this.trickplayConfiguration = (TrickplayConfiguration) typeCheck(source.get("INTENT_TRICKPLAY_CONFIGURATION"), TrickplayConfiguration.class,
                  this.trickplayConfiguration,
                  "Expected a TrickplayConfiguration for the value of INTENT_TRICKPLAY_CONFIGURATION");

            this.enableTrickplayMode = (Boolean) typeCheck(source.get("INTENT_TRICKPLAY_ENABLED"), Boolean.class,
                  this.enableTrickplayMode,
                  "Expected a boolean for the value of INTENT_TRICKPLAY_ENABLED");

            this.enableDashEventCallback = (Boolean) typeCheck(source.get("INTENT_ENABLE_DASH_EVENT_CALLBACK"), Boolean.class,
                  this.enableDashEventCallback,
                  "Expected a boolean for the value of INTENT_ENABLE_DASH_EVENT_CALLBACK");

            // Only a Bundle that is present replaces the ad request; when the key is absent the
            // earlier adRequest stays.
            final Bundle advertsBundle = (Bundle) typeCheck(source.get("INTENT_ADVERTS_DATA"), Bundle.class, null,
                  "Expected a Bundle for the value of INTENT_ADVERTS_DATA");
            if (advertsBundle != null) {
                this.adRequest = new AdRequest(advertsBundle);
            }

            this.downloadFolder = (String) typeCheck(source.get("INTENT_DOWNLOAD_FOLDER"), String.class,
                  this.downloadFolder,
                  "Expected a String for the value of INTENT_DOWNLOAD_FOLDER");

            this.analyticsSessionType = (Integer) typeCheck(source.get("INTENT_ANALYTICS_SESSION_TYPE"), Integer.class,
                  this.analyticsSessionType,
                  "Expected a int for the value of INTENT_ANALYTICS_SESSION_TYPE");

            // Configuration URL and id are read under the public constants that save also writes
            // them with.
            this.configurationUrl = (String) typeCheck(source.get(PlayerConfig.INTENT_CONFIGURATION_URL), String.class,
                  this.configurationUrl,
                  "Expected a String for the value of INTENT_CONFIGURATION_URL");

            this.id = (String) typeCheck(source.get(PlayerConfig.INTENT_CONFIGURATION_ID), String.class,
                  this.id,
                  "Expected a String for the value of INTENT_CONFIGURATION_ID");

            // Goes through contentUrl(...) so the empty-string check applies; the fallback
            // argument is never used, because the URL was already shown to be non-null above.
            this.contentUrl((String) typeCheck(source.get("INTENT_URL"), String.class,
                  this.contentUrl,
                  "Expected a String for the value of INTENT_URL"));

            this.live = (Boolean) typeCheck(source.get(PlayerConfig.INTENT_LIVE), Boolean.class,
                  this.live,
                  "Expected a boolean for the value of INTENT_LIVE");

            this.threesixty = (Boolean) typeCheck(source.get(PlayerConfig.INTENT_THREESIXTY), Boolean.class,
                  this.threesixty,
                  "Expected a boolean for the value of INTENT_THREESIXTY");

            this.preservePlayerViewSurface = (Boolean) typeCheck(source.get("INTENT_PRESERVE_PLAYER_VIEW_SURFACE"), Boolean.class,
                  this.preservePlayerViewSurface,
                  "Expected a boolean for the value of INTENT_PRESERVE_PLAYER_VIEW_SURFACE");

            this.pushBlackScreenOnDispose = (Boolean) typeCheck(source.get("INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE"), Boolean.class,
                  this.pushBlackScreenOnDispose,
                  "Expected a boolean for the value of INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE");

            this.useStandaloneMediaClock = (Boolean) typeCheck(source.get("INTENT_USE_STANDALONE_MEDIA_CLOCK"), Boolean.class,
                  this.useStandaloneMediaClock,
                  "Expected a boolean for the value of INTENT_USE_STANDALONE_MEDIA_CLOCK");

            // Subtitles may be given as an ArrayList of bundles
            final List<SideloadedTrack> tracks = new ArrayList<>();
            // A missing subtitle list defaults to an empty list, so the loop below does nothing.
            final Collection<Bundle> subtitles = (Collection<Bundle>) typeCheck(source.get("INTENT_SUBTITLE_BUNDLE_ARRAYLIST"), ArrayList.class,
                  Collections.EMPTY_LIST,
                  "Expected an ArrayList of Bundle for the value of INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
            // Each element is cast to Bundle, so a non-Bundle element throws ClassCastException;
            // each bundle needs a URL and a mime type or a NullPointerException follows, while
            // language and name may be absent and reach the SubtitleBuilder as null.
            for (final Bundle b : subtitles) {
                final String subtitleUrl = (String) typeCheck(b.get("INTENT_SUBTITLE_URL"), String.class,
                      null,
                      "Expected a String for the value of INTENT_SUBTITLE_URL");

                final String mimeType = (String) typeCheck(b.get("INTENT_SUBTITLE_MIME_TYPE"), String.class,
                      null,
                      "Expected a String for the value of INTENT_SUBTITLE_MIME_TYPE");


                final String language = (String)  typeCheck(b.get("INTENT_SUBTITLE_LANGUAGE"), String.class,
                      null,
                      "Expected a String for the value of INTENT_SUBTITLE_LANGUAGE");

                final String label = (String) typeCheck(b.get("INTENT_SUBTITLE_NAME"), String.class,
                      null,
                      "Expected a String for the value of INTENT_SUBTITLE_NAME");

                if (subtitleUrl == null) {
                    throw new NullPointerException("null subtitle URL not permitted!");
                }

                if (mimeType == null) {
                    throw new NullPointerException("null subtitle mime type not permitted!");
                }

                tracks.add(new SideloadedTrack.SubtitleBuilder()
                      .label(label)
                      .mimeType(mimeType)
                      .url(subtitleUrl)
                      .language(language)
                      .get());
            }

            // We may also have the tracks as an ArrayList so combine the 2 possibilities
            final ArrayList<SideloadedTrack> arrayListTracks = (ArrayList<SideloadedTrack>) typeCheck(source.get("INTENT_SIDELOADED_TRACKS_ARRAYLIST"), ArrayList.class,
                  null,
                  "Expected an ArrayList of SideloadedTrack for the value of INTENT_SIDELOADED_TRACKS_ARRAYLIST");
            // Sideloaded tracks follow the subtitle tracks, so a bundle written by save, which has
            // no subtitle bundles, returns its tracks in the saved order.
            if (arrayListTracks != null) {
                tracks.addAll(arrayListTracks);
            }

            // Add any thumbnails data as we allow them to be specified separately
            final ThumbnailDataTrack thumbnailDataTrack = (ThumbnailDataTrack) typeCheck(source.get("com.branovex.thumbnail.data"), ThumbnailDataTrack.class,
                  null,
                  "Expected a ThumbnailDataTrack for the value of SdkConsts.INTENT_THUMBNAILS_DATA");
            // A thumbnail track is appended last, converted into a sideloaded thumbnail track with
            // its grid size, URL and interval.
            if (thumbnailDataTrack != null) {
                tracks.add(new SideloadedTrack.ThumbnailBuilder()
                      .gridWidth(thumbnailDataTrack.getGridWidth())
                      .gridHeight(thumbnailDataTrack.getGridHeight())
                      .url(thumbnailDataTrack.getUrl())
                      .intervalMs(thumbnailDataTrack.getTimeMs())
                      .get());
            }

            // The collected tracks always replace any earlier sideloadedTracks, so a bundle with
            // no tracks leaves an empty list.
            this.sideloadedTracks = new ArrayList<>(tracks);

            // Metadata
            final String metaDataStr = (String) typeCheck(source.get(PlayerConfig.INTENT_METADATA), String.class,
                  null,
                  "Expected a stringified JSON for the value of INTENT_METADATA");

            // Make sure the provided metadata is a valid JSON.
            if (metaDataStr != null) {
                try {
                    // Parsing here rejects bad JSON early with IllegalArgumentException; when the
                    // key is absent the earlier metaData stays.
                    this.metaData = new JSONObject(metaDataStr);
                } catch (final JSONException e) {
                    throw new IllegalArgumentException("Invalid JSON Object for key " + PlayerConfig.INTENT_METADATA + ": " + metaDataStr);
                }
            }

            // Fresh Bundles replace any parameter Bundles set before fromBundle, so earlier
            // contentParameters(...) and similar calls are discarded, and the caller's Bundles are
            // copied in rather than kept.
            contentParameters = new Bundle();
            segmentParameters = new Bundle();
            contentQueryParameters = new Bundle();
            segmentQueryParameters = new Bundle();

            // Query parameters
            final Bundle queryParams = (Bundle) typeCheck(source.get("INTENT_QUERY_PARAMS_BUNDLE"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_QUERY_PARAMS_BUNDLE");

            // Both default to Bundle.EMPTY, so the putAll calls below add nothing when these keys
            // are absent.
            final Bundle headerParams = (Bundle) typeCheck(source.get("INTENT_HEADER_PARAMS_BUNDLE"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_HEADER_PARAMS_BUNDLE");

            // Header parameters go into both content and segment Bundles, and query parameters
            // into both query Bundles, before the specific Bundles are read.
            this.contentParameters.putAll(headerParams);
            this.segmentParameters.putAll(headerParams);
            this.contentQueryParameters.putAll(queryParams);
            this.segmentQueryParameters.putAll(queryParams);

            // Advanced Query Parameters takes the precedence
            final Bundle contentParams = (Bundle) typeCheck(source.get("INTENT_CONTENT_PARAMETERS"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_CONTENT_PARAMETERS");

            final Bundle segmentParams = (Bundle) typeCheck(source.get("INTENT_SEGMENT_PARAMETERS"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_SEGMENT_PARAMETERS");

            final Bundle contentQueryParams = (Bundle) typeCheck(source.get("INTENT_CONTENT_QUERY_PARAMETERS"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_CONTENT_QUERY_PARAMETERS");

            final Bundle segmentQueryParams = (Bundle) typeCheck(source.get("INTENT_SEGMENT_QUERY_PARAMETERS"), Bundle.class,
                  Bundle.EMPTY,
                  "Expected a Bundle for the value of INTENT_SEGMENT_QUERY_PARAMETERS");

            // Applied after the shared Bundles, so these keys win on a clash: a header Auth=a with
            // INTENT_SEGMENT_PARAMETERS Auth=b leaves content Auth=a and segment Auth=b.
            this.contentParameters.putAll(contentParams);
            this.segmentParameters.putAll(segmentParams);
            this.contentQueryParameters.putAll(contentQueryParams);
            this.segmentQueryParameters.putAll(segmentQueryParams);

            // Analytics meta data (if any)
            this.analyticsMetaData = (AnalyticsMetaData) typeCheck(source.get("INTENT_ANALYTICS_DATA"), AnalyticsMetaData.class,
                  null,
                  "Expected a AnalyticsMetaData for the value of SdkConsts.INTENT_ANALYTICS_DATA");
            return this;
        }

        /**
         * Injects into this {@link Builder} the values found in the passed {@link PlayerConfig}.
         *
         * @param source the configuration to inject
         */
        public Builder fromConfig(PlayerConfig source) {
            if (source == null) {
                throw new NullPointerException("Null PlayerConfig not permitted!");
            }

            // Scalars are copied by value; configuration objects, Bundles, metadata and the track
            // list are shared by reference with source.
            this.positionUs = source.positionUs;
            this.clippingStartUs = source.clippingStartUs;
            this.clippingEndUs = source.clippingEndUs;
            this.subtitlesTrackGroupIndex = source.subtitlesTrackGroupIndex;
            this.subtitlesTrackIndex = source.subtitlesTrackIndex;
            this.audioTrackGroupIndex = source.audioTrackGroupIndex;
            this.audioTrackIndex = source.audioTrackIndex;
            this.volume = source.volume;
            this.videoTrackGroupIndex = source.videoTrackGroupIndex;
            this.abrConfiguration = source.abrConfiguration;
            this.bufferConfiguration = source.bufferConfiguration;
            this.mergeVideoTracks = source.mergeVideoTracks;
            this.enableWorkaroundEveryVideoFrameIsSyncFrame = source.enableWorkaroundEveryVideoFrameIsSyncFrame;
            this.clipPeriods = source.clipPeriods;
            this.videoCodecFilter = source.videoCodecFilter;
            // Copy, as the config's list is unmodifiable and the builder may add to it
            this.preferredCodecInfos = source.preferredCodecInfos != null ? new ArrayList<>(source.preferredCodecInfos) : null;
            this.videoSizeFilter = source.videoSizeFilter;
            this.downloadFolder = source.downloadFolder;
            this.enableTunneling = source.enableTunneling;
            this.analyticsSessionType = source.analyticsSessionType;
            this.userID = source.userID;
            this.liveConfiguration = source.liveConfiguration;
            this.networkConfiguration = source.networkConfiguration;
            this.trickplayConfiguration = source.trickplayConfiguration;
            this.enableTrickplayMode = source.enableTrickplayMode;
            this.enableDashEventCallback = source.enableDashEventCallback;
            this.adRequest = source.adRequest;
            this.configurationUrl = source.configurationUrl;
            this.id = source.id;
            this.contentUrl = source.contentUrl;
            this.contentType = source.contentType;
            this.autoPlay = source.autoPlay;
            this.live = source.live;
            this.threesixty = source.threesixty;
            this.preferredTextLanguage = source.preferredTextLanguage;
            this.preferredAudioLanguage = source.preferredAudioLanguage;
            // The config's unmodifiable track list is kept as it is; the builder only ever
            // replaces sideloadedTracks and never adds to it.
            this.sideloadedTracks = source.sideloadedTracks;
            this.metaData = source.metaData;
            this.contentParameters = source.contentParameters;
            this.segmentParameters = source.segmentParameters;
            this.contentQueryParameters = source.contentQueryParameters;
            this.segmentQueryParameters = source.segmentQueryParameters;
            this.drmConfiguration = source.drmConfiguration;
            this.preservePlayerViewSurface = source.preservePlayerViewSurface;
            this.pushBlackScreenOnDispose = source.pushBlackScreenOnDispose;
            this.useStandaloneMediaClock = source.useStandaloneMediaClock;
            // Unlike equals, save and the Parcel form, this copy carries analyticsMetaData along.
            this.analyticsMetaData = source.analyticsMetaData;
            return this;
        }

        /**
         * Creates a new instance of a {@link PlayerConfig} basing on the configuration
         * created by this builder.
         *
         * @return the new instance of {@link PlayerConfig}
         */
        public PlayerConfig get() {
            // Ensure we have the content type mandatory field
            if (this.contentType == -1) {
                // The guessed type is stored in the builder, so later get() calls on the same
                // builder do not guess again; a null contentUrl makes guessFormat throw
                // NullPointerException.
                this.contentType = PlayerConfig.guessFormat(this.contentUrl);
                // Was the format valid / could be guessed from the url ?
                if (this.contentType == -1) {
                    throw new IllegalArgumentException("Unable to determine the content format from '"
                          + this.contentUrl + "'. Please specify the format explicitly");
                }
            }
            // The new config takes views of the builder's lists and shares its Bundles and
            // metadata.
            return new PlayerConfig(this);
        }

        /**
         * Sets the identifier for this config.
         *
         * @param id the identifier for this config
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * Specifies whether this stream is a "live" media or not, meaning it has potentially indefinite duration
         * <p>
         * Defaults to false.
         */
        public Builder live(boolean live) {
            this.live = live;
            return this;
        }

        public Builder liveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        /**
         * Appends all given entries to the existing list, like audioCodec and videoCodec; a null
         * argument makes addAll throw NullPointerException.
         */
        public Builder mediaCodecInfos(ArrayList<MediaCodecInfo> mediaCodecInfo) {
            if (this.preferredCodecInfos == null) {
                this.preferredCodecInfos = new ArrayList<>();
            }
            this.preferredCodecInfos.addAll(mediaCodecInfo);
            return this;
        }

        /**
         * Indicate whether the Player should merge the tracks into one (if they have different indices).
         * <p>
         * Defaults to {@link PlayerSDK#MERGE_VIDEO_TRACKS}.
         */
        public Builder mergeVideoTracks(boolean mergeVideoTracks) {
            this.mergeVideoTracks = mergeVideoTracks;
            return this;
        }

        /**
         * Stored as given; equals, hashCode and both serialised forms use its toString text.
         */
        public Builder metaData(JSONObject metaData) {
            this.metaData = metaData;
            return this;
        }

        public Builder networkConfiguration(NetworkConfiguration networkConfiguration) {
            this.networkConfiguration = networkConfiguration;
            return this;
        }

        public Builder positionUs(long positionUs) {
            this.positionUs = positionUs;
            return this;
        }

        public Builder preferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        public Builder preferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Builder preservePlayerViewSurface(boolean preservePlayerViewSurface) {
            this.preservePlayerViewSurface = preservePlayerViewSurface;
            return this;
        }

        public Builder pushBlackScreenOnDispose(boolean pushBlackScreenOnDispose) {
            this.pushBlackScreenOnDispose = pushBlackScreenOnDispose;
            return this;
        }

        /**
         * Sets the segment parameters for the Player media source
         *
         * @param segmentParameters the Bundle containing the header parameters
         */
        public Builder segmentParameters(final Bundle segmentParameters) {
            this.segmentParameters = segmentParameters;
            return this;
        }

        public Builder segmentQueryParameters(final Bundle segmentQueryParameters) {
            this.segmentQueryParameters = segmentQueryParameters;
            return this;
        }

        /**
         * Replaces the whole track list; the builder keeps this ArrayList reference, and each
         * config built from it gets a read-only view of it.
         */
        public Builder sideloadedTracks(ArrayList<SideloadedTrack> sideloadedTracks) {
            this.sideloadedTracks = sideloadedTracks;
            return this;
        }

        /**
         * Sets the index of the preferred subtitles {@link com.google.android.exoplayer2.source.TrackGroup}.
         *
         * @param subtitlesTrackGroupIndex the index of the {@link com.google.android.exoplayer2.source.TrackGroup} to use
         * @return this builder instance for chaining
         */
        public Builder subtitlesTrackGroupIndex(int subtitlesTrackGroupIndex) {
            this.subtitlesTrackGroupIndex = subtitlesTrackGroupIndex;
            return this;
        }

        public Builder subtitlesTrackIndex(int subtitlesTrackIndex) {
            this.subtitlesTrackIndex = subtitlesTrackIndex;
            return this;
        }

        public Builder threesixty(boolean threesixty) {
            this.threesixty = threesixty;
            return this;
        }

        public Builder trickplayConfiguration(TrickplayConfiguration trickplayConfiguration) {
            this.trickplayConfiguration = trickplayConfiguration;
            return this;
        }

        /**
         * Sets whether a standalone media clock is used.
         */
        public Builder useStandaloneMediaClock(boolean useStandaloneMediaClock) {
            this.useStandaloneMediaClock = useStandaloneMediaClock;
            return this;
        }

        public Builder userID(String userID) {
            this.userID = userID;
            return this;
        }

        /**
         * Works like audioCodec but tags the entry as video.
         */
        public Builder videoCodec(String codec) {
            if (this.preferredCodecInfos == null) {
                this.preferredCodecInfos = new ArrayList<>();
            }
            this.preferredCodecInfos.add(new MediaCodecInfo("video", codec));
            return this;
        }

        public Builder videoCodecFilter(int videoCodecFilter) {
            this.videoCodecFilter = videoCodecFilter;
            return this;
        }

        public Builder videoSizeFilter(Point videoSizeFilter) {
            this.videoSizeFilter = videoSizeFilter;
            return this;
        }

        /**
         * Sets the index of the preferred video {@link com.google.android.exoplayer2.source.TrackGroup}.
         *
         * @param videoTrackGroupIndex the index of the {@link com.google.android.exoplayer2.source.TrackGroup} to use
         * @return this builder instance for chaining
         */
        public Builder videoTrackGroupIndex(int videoTrackGroupIndex) {
            this.videoTrackGroupIndex = videoTrackGroupIndex;
            return this;
        }

        /**
         * Any float is accepted here; fromBundle needs INTENT_AUDIO_VOLUME stored as a Float, as
         * save does with putFloat.
         */
        public Builder volume(float volume) {
            this.volume = volume;
            return this;
        }

    }
}
