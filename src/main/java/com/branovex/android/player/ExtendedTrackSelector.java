/*
 * Chooses which audio, video, subtitle and metadata tracks each renderer plays, and builds a
 * PlayerModel listing every playable track for the UI. selectTracks binds each track group to the
 * renderer that best supports its first format, and the getSupported*Group methods filter formats
 * by preselection, HD setting, codec support and viewport size. The add*GroupsAndSelect methods
 * then turn the surviving formats into model tracks and pick one per renderer. The result carries
 * a ModelSelection that onSelectionActivated later enriches with subtitle URLs and DASH thumbnail
 * and descriptor data before the listener is told. The setters store user settings that later
 * selection passes read, and some of them call invalidate to force a new pass.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;

import mivevan.C;
import mivevan.ExoPlaybackException;
import mivevan.FixedTrackSelection;
import mivevan.Format;
import mivevan.HlsManifest;
import mivevan.HlsMasterPlaylist;
import mivevan.MediaSource;
import mivevan.Metadata;
import mivevan.MimeTypes;
import mivevan.Period;
import mivevan.Representation;
import mivevan.RendererCapabilities;
import mivevan.RendererConfiguration;
import mivevan.SsManifest;
import mivevan.Timeline;
import mivevan.TrackGroup;
import mivevan.TrackGroupArray;
import mivevan.TrackSelection;
import mivevan.TrackSelectionArray;
import mivevan.TrackSelector;
import mivevan.TrackSelectorResult;
import mivevan.Util;
import mivevan.adh;
import mivevan.AdaptationSet;
import mivevan.DashManifest;
import mivevan.Descriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds the user's track settings between selection passes; each selectTracks call builds a fresh
 * ModelSelection, so model tracks are new objects every time and overrides have to be matched back
 * onto them.
 */
public class ExtendedTrackSelector extends TrackSelector {

    private static final String TAG = "ExtendedTrackSelector";

    /**
     * Divisor for the pixel-count weight in getRenditionScore, so a 3840x2160 format weighs 1.0
     * and 1920x1080 weighs 2073600 / 8294400 = 0.25.
     */
    private static final int MAX_PIXEL_COUNT = 3840 * 2160; // Pixel count of 4K UHD video.

    private final boolean tunnelingEnabled;
    /**
     * Set to true by the constructor and passed unchanged to adh.a when the viewport cap is
     * computed.
     */
    private final boolean orientationMayChange;

    // User Settings
    private Map<Integer, Set<Integer>> preselectedAudioTracks;
    /**
     * Both maps go from track group index to the allowed track indices in that group; null means
     * no restriction, and createMap returns null for a null list.
     */
    private Map<Integer, Set<Integer>> preselectedSubtitleTracks;
    /**
     * URLs of sideloaded subtitles that may pass even when their group is not preselected; null
     * means no sideloaded whitelist is in force.
     */
    private Set<String> preselectedSideloadedTracksUrls;
    /**
     * Allowed track indices applied to every video group alike, so index 2 means the third format
     * of whichever group is being filtered; null allows all.
     */
    private Set<Integer> preselectedVideoQualityIndices;
    /**
     * Renderer positions that findBestRendererCapabilities skips, so their track groups fall to
     * another renderer or count as unsupported.
     */
    private Set<Integer> disabledRendererIndices;

    private boolean isHdPlaybackEnabled = true;
    private int maxViewportWidth = Integer.MAX_VALUE;
    /**
     * Bounds of the viewport used to cap video resolution; a value of zero or less for either
     * makes every video format with a known size exceed the cap.
     */
    private int maxViewportHeight = Integer.MAX_VALUE;
    /**
     * When 1, a format must be fully handled by the renderer; any other value also keeps formats
     * that exceed the renderer's capabilities.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    private boolean disableVideo;
    private boolean disableAudio;
    /**
     * Set when an override setter receives null; the matching add method still fills the model but
     * returns no selection, so selectTracks disables that renderer.
     */
    private boolean disableSubtitle;

    private TrackIndexOverride audioTrackIndexOverride;
    /**
     * Chooses a track by group and track index; a pair that matches no surviving track leads to no
     * selection rather than to a fallback.
     */
    private TrackIndexOverride subtitleTrackIndexOverride;
    /**
     * -2 means unset, so the best-scoring group is used; -1 comes with disableVideo; zero or more
     * selects the group with that original index, and a missing group leaves no video track
     * selected.
     */
    private int initialVideoTrackGroupIndex = -2;

    private String preferredTextLanguage;
    /**
     * Compared with Format.language first in normalized form and then as a lowercase copy; the
     * first matching track in group order wins.
     */
    private String preferredAudioLanguage;

    private VideoTrack videoTrackOverride;
    private AudioTrack audioTrackOverride;
    /**
     * Track objects from an earlier model; TrackMatch looks for the closest track among the newly
     * built ones, since the earlier objects are not part of the new model.
     */
    private SubtitleTrack subtitleTrackOverride;

    private VideoTrackSelection.Factory videoTrackSelectionFactory;
    private ManifestProvider manifestProvider;
    private EventListener eventListener;
    /**
     * Model whose current video quality is restored on the next video selection pass;
     * addVideoGroupsAndSelect clears it afterwards, so it is used at most once.
     */
    private PlayerModel oldModel;

    /**
     * With no manifest provider and no listener, onSelectionActivated resolves no subtitle URLs,
     * extracts no DASH data and reports no events; tunneling stays off.
     */
    public ExtendedTrackSelector() {
        this(new VideoTrackSelection.Factory(), null, null, false);
    }

    public ExtendedTrackSelector(VideoTrackSelection.Factory factory, ManifestProvider manifestProvider, EventListener eventListener, boolean tunnelingEnabled) {
        super();
        this.orientationMayChange = true;
        videoTrackSelectionFactory = factory;
        this.manifestProvider = manifestProvider;
        this.eventListener = eventListener;
        this.tunnelingEnabled = tunnelingEnabled;
    }

    /**
     * Adds one AudioTrack per surviving format to the model, then picks one for main content in
     * this order: matched track override, index override, first preferred-language track, first
     * default-flagged track, first track. Ads use only the last two steps. With tracks "en"
     * (default) and "de" and preference "de", "de" is chosen; without a preference "en" is.
     * Returns a fixed selection plus the OR of the groups' filter reasons.
     */
    private Pair<TrackSelection, Integer> addAudioGroupsAndSelect(ModelSelection modelSelection, List<FormatGroup> audioGroups, TrackGroupArray groups)
    {
        TrackSelection selection = null;
        AudioTrack candidate = null;
        AudioTrack hasAudioTrackOverride = null;
        AudioTrack hasAudioLanguagePreference = null;

        int filterReason = 0;
        // Render audio tracks to the model
        for (FormatGroup audioGroup :audioGroups) {
            for (FormatWrapper audioFormat : audioGroup.formatWrapperList) {
                // The id is -1 for each audio track; tracks are told apart by their original group
                // and track indices instead.
                AudioTrack audioTrack = new AudioTrack(-1, audioFormat.format);
                audioTrack.setOriginalGroupIndex(audioGroup.trackGroupIndex);
                audioTrack.setOriginalTrackIndex(audioFormat.trackIndex);

                if(audioTrackIndexOverride != null) {
                    if(audioTrackIndexOverride.trackGroupIndex == audioTrack.getOriginalGroupIndex() && audioTrackIndexOverride.trackIndex == audioTrack.getOriginalTrackIndex()) {
                        hasAudioTrackOverride = audioTrack;
                    }
                }

                // A format counts as default when its selection flags include
                // SELECTION_FLAG_DEFAULT.
                boolean defaultFormat = (audioFormat.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
                boolean preferredLanguage =
                        Util.normalizeLanguageCode(preferredAudioLanguage) != null
                                && Util.normalizeLanguageCode(preferredAudioLanguage).equals(audioFormat.format.language);
                // The lowercase fallback lets a preference such as "EN" match a format whose
                // language is "en" even when the normalized form differs.
                if(!preferredLanguage && preferredAudioLanguage != null) {
                    preferredLanguage = preferredAudioLanguage.toLowerCase().equals(audioFormat.format.language);
                }

                // We consider selecting the first valid tracks
                if(candidate == null && defaultFormat) {
                    // Only the first default-flagged format is kept; later default formats in the
                    // same or later groups are ignored.
                    candidate = audioTrack;
                }

                // We consider selecting the first valid preferred track
                if(hasAudioLanguagePreference == null && preferredLanguage) {
                    hasAudioLanguagePreference = audioTrack;
                }

                // Every surviving format is listed in the model, even when audio is disabled or
                // another track is selected, so the model shows all choices.
                modelSelection.playerModel.addAudioTrack(audioTrack);
            }

            // Collects why formats were dropped across all groups; selectTracks reports this value
            // when the model ends up with no audio tracks.
            filterReason |= audioGroup.filterReason;
        }

        // When audio is disabled the selection stays null, which later leaves the audio renderer
        // disabled.
        if(!disableAudio) {
            if(!modelSelection.isAd) {
                if(audioTrackOverride != null) {
                    modelSelection.selectedAudioTrack = TrackMatch.getBestAudioTrackMatch(modelSelection.playerModel.getAudioTracks(), audioTrackOverride);
                }
                else if(audioTrackIndexOverride != null) {
                    // Used even when no track matched the index pair, so a stale index yields no
                    // audio selection instead of falling back to language or default.
                    modelSelection.selectedAudioTrack = hasAudioTrackOverride;
                }
                else if(hasAudioLanguagePreference != null)
                {
                    modelSelection.selectedAudioTrack = hasAudioLanguagePreference;
                }
                else if(candidate != null) {
                    modelSelection.selectedAudioTrack = candidate;
                }
                else {
                    if(modelSelection.playerModel.getAudioTracks().size() > 0) {
                        modelSelection.selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                    }
                }
            }
            else {
                // Ads ignore overrides and language preferences and take the default track or the
                // first one.
                if(candidate != null) {
                    modelSelection.selectedAudioTrack = candidate;
                }
                else {
                    if(modelSelection.playerModel.getAudioTracks().size() > 0) {
                        modelSelection.selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                    }
                }
            }

            if(modelSelection.selectedAudioTrack != null) {
                // The original group index points into the same TrackGroupArray that was bound to
                // renderers, so the group and track indices address the chosen format directly.
                selection = new FixedTrackSelection(
                                groups.get(modelSelection.selectedAudioTrack.getOriginalGroupIndex()),
                                modelSelection.selectedAudioTrack.getOriginalTrackIndex(),
                                C.SELECTION_REASON_MANUAL,
                                null);
            }
        }

        return new Pair<>(selection, filterReason);
    }

    /**
     * Selects the first format of the first metadata group and ignores any other groups; it does
     * not look at the disable flags or at whether the period is an ad.
     */
    private Pair<TrackSelection, Integer> addMetadataGroupsAndSelect(ModelSelection modelSelection, List<FormatGroup> metadataGroups, TrackGroupArray groups)
    {
        TrackSelection selection = null;
        int filterReason = 0;
        if(metadataGroups.size() > 0) {

            FormatGroup formatGroup = metadataGroups.get(0);
            if(formatGroup.formatWrapperList.size() > 0) {

                FormatWrapper wrapper = formatGroup.formatWrapperList.get(0);

                selection = new FixedTrackSelection(
                        groups.get(formatGroup.trackGroupIndex),
                        wrapper.trackIndex,
                        C.SELECTION_REASON_MANUAL,
                        null);
            }

            // Only the first group's reason is kept, and getSupportedMetadataGroup sets that
            // reason to 0.
            filterReason |= formatGroup.filterReason;
        }

        return new Pair<>(selection, filterReason);
    }

    /**
     * Builds the subtitle part of the model like the audio method, with the same choice order, and
     * additionally marks tracks that carry TextTrackMetadata as sideloaded.
     */
    private Pair<TrackSelection, Integer> addTextGroupsAndSelect(ModelSelection modelSelection, List<FormatGroup> textGroups, TrackGroupArray groups)
    {
        TrackSelection selection = null;
        SubtitleTrack candidate = null;
        SubtitleTrack hasSubtitleTrackOverride = null;
        SubtitleTrack hasTextLanguagePreference = null;

        int filterReason = 0;
        for (FormatGroup textGroup :textGroups) {
            for (FormatWrapper textFormat : textGroup.formatWrapperList) {

                SubtitleTrack subtitleTrack = new SubtitleTrack(textFormat.format);
                subtitleTrack.setOriginalGroupIndex(textGroup.trackGroupIndex);
                subtitleTrack.setOriginalTrackIndex(textFormat.trackIndex);

                if(textFormat.format.metadata != null) {
                    // The first TextTrackMetadata entry supplies the URL and name and marks the
                    // track sideloaded; onSelectionActivated then keeps that URL instead of
                    // resolving one from the manifest.
                    for (int j = 0; j < textFormat.format.metadata.length(); j++) {
                        Metadata.Entry e = textFormat.format.metadata.get(j);
                        if (e instanceof TextTrackMetadata) {
                            TextTrackMetadata metadata = (TextTrackMetadata) e;
                            if(metadata.url != null) {
                                subtitleTrack.setUrl(metadata.url);
                            }

                            if(metadata.name != null) {
                                subtitleTrack.setName(metadata.name);
                            }

                            subtitleTrack.setSideloaded(true);
                            break;
                        }
                    }
                }
                if(subtitleTrackIndexOverride != null) {
                    if(subtitleTrackIndexOverride.trackGroupIndex == subtitleTrack.getOriginalGroupIndex() && subtitleTrackIndexOverride.trackIndex == subtitleTrack.getOriginalTrackIndex()) {
                        // Matched on both original group and track index; the last matching format
                        // wins, though one pair matches one format at most.
                        hasSubtitleTrackOverride = subtitleTrack;
                    }
                }

                boolean defaultFormat = (textFormat.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
                boolean preferredLanguage =
                        Util.normalizeLanguageCode(preferredTextLanguage) != null
                                && Util.normalizeLanguageCode(preferredTextLanguage).equals(textFormat.format.language);
                if(!preferredLanguage && preferredTextLanguage != null) {
                    preferredLanguage = preferredTextLanguage.toLowerCase().equals(textFormat.format.language);
                }

                // We consider selecting the first valid tracks
                if(candidate == null && defaultFormat) {
                    candidate = subtitleTrack;
                }

                // We consider selecting the first valid preferred track
                if(hasTextLanguagePreference == null && preferredLanguage) {
                    hasTextLanguagePreference = subtitleTrack;
                }

                modelSelection.playerModel.addSubtitleTrack(subtitleTrack);
            }

            filterReason |= textGroup.filterReason;
        }

        // With subtitles disabled the model still lists all tracks but no selection is returned.
        if(!disableSubtitle) {
            if(!modelSelection.isAd) {
                if(subtitleTrackOverride != null) {
                    modelSelection.selectedSubtitleTrack = TrackMatch.getBestSubtitleTrackMatch(modelSelection.playerModel.getSubtitleTracks(), subtitleTrackOverride);
                }
                else if(subtitleTrackIndexOverride != null) {
                    // A stored index override that matches nothing leaves no subtitle selected,
                    // without falling back to language or default.
                    modelSelection.selectedSubtitleTrack = hasSubtitleTrackOverride;
                }
                else if(hasTextLanguagePreference != null) {
                    modelSelection.selectedSubtitleTrack = hasTextLanguagePreference;
                }
                else if(candidate != null) {
                    modelSelection.selectedSubtitleTrack = candidate;
                }
                else {
                    if(modelSelection.playerModel.getSubtitleTracks().size() > 0) {
                        modelSelection.selectedSubtitleTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                    }
                }
            }
            else {
                if(candidate != null) {
                    modelSelection.selectedSubtitleTrack = candidate;
                }
                else {
                    if(modelSelection.playerModel.getSubtitleTracks().size() > 0) {
                        modelSelection.selectedSubtitleTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                    }
                }
            }

            if(modelSelection.selectedSubtitleTrack != null) {
                selection = new FixedTrackSelection(
                        groups.get(modelSelection.selectedSubtitleTrack.getOriginalGroupIndex()),
                        modelSelection.selectedSubtitleTrack.getOriginalTrackIndex(),
                        C.SELECTION_REASON_MANUAL,
                        null);
            }
        }

        return new Pair<>(selection, filterReason);
    }

    /**
     * Turns each video group into one VideoTrack whose qualities are the formats within the
     * group's pixel cap. The root is the non-trick-mode group with the highest score above 0; ties
     * keep the earlier group, so scores 1.2 and 1.5 pick the second group. Main content prefers a
     * matched override, then the initial group index if set, then the root; ads take the root. The
     * selection is adaptive across the chosen track's qualities.
     */
    private Pair<TrackSelection, Integer> addVideoGroupsAndSelect(ModelSelection modelSelection, List<FormatGroup> videoGroups, TrackGroupArray groups)
    {
        TrackSelection selection = null;
        VideoTrack hasInitialVideoTrack = null;
        VideoTrack root = null;
        VideoTrack hasVideoTrackOverride = null;
        float bestScore = 0;
        int filterReason = 0;
        for (FormatGroup videoGroup :videoGroups) {

            VideoTrack videoTrack = new VideoTrack();
            videoTrack.setOriginalGroupIndex(videoGroup.trackGroupIndex);
            videoTrack.setTrickModeIds(videoGroup.trickModeIds);

            // An id of -1 means the group carried none, so the track id is left unset.
            if(videoGroup.id != -1) {
                videoTrack.setId(String.valueOf(videoGroup.id));
            }

            for (FormatWrapper videoGroupFormat : videoGroup.formatWrapperList) {
                // The cap comes from getSupportedVideoGroup; if the smallest format covering the
                // viewport has 1280x720 = 921600 pixels, a 1920x1080 format (2073600) is removed
                // and a 640x360 one kept.
                if(!removeByMaxResolution(videoGroupFormat.format, videoGroup.maxVideoPixelsToRetain)) {

                    VideoTrackQuality videoTrackQuality = new VideoTrackQuality(videoGroupFormat.format);
                    videoTrackQuality.setOriginalGroupIndex(videoGroup.trackGroupIndex);
                    videoTrackQuality.setOriginalTrackIndex(videoGroupFormat.trackIndex);

                    videoTrack.addQuality(videoTrackQuality);
                }
                else {
                    // Bit 8 goes with the "Larger than screen size" removal logged below.
                    filterReason |= 8;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), videoGroupFormat.format,
                            "Larger than screen size. Video pixels > Max pixels: %d > %d. Max viewport size W x H: %d x %d",
                                videoGroupFormat.format.getPixelCount(),
                                videoGroup.maxVideoPixelsToRetain,
                                maxViewportWidth, maxViewportHeight));
                }
            }

            // A group whose qualities were all removed is left out of the model and cannot be
            // selected.
            if(videoTrack.getQualities().size() > 0) {
                modelSelection.playerModel.addVideoTrack(videoTrack);

                // Since bestScore starts at 0, a group scoring 0 or less is never the root, and
                // trick-mode groups are skipped.
                if(bestScore < videoGroup.score && !videoGroup.isTrickMode()) {
                    bestScore = videoGroup.score;
                    root = videoTrack;
                }

                // The initial group is looked up only among groups that kept at least one quality.
                if(initialVideoTrackGroupIndex >= 0) {
                    if(videoTrack.getOriginalGroupIndex() == initialVideoTrackGroupIndex) {
                        hasInitialVideoTrack = videoTrack;
                    }
                }
            }

            filterReason |= videoGroup.filterReason;
        }

        if(!disableVideo) {

            if(!modelSelection.isAd) {
                if(videoTrackOverride != null) {
                    hasVideoTrackOverride = TrackMatch.getBestVideoTrackMatch(modelSelection.playerModel.getVideoTracks(), videoTrackOverride);
                }
                if (hasVideoTrackOverride != null) {
                    modelSelection.selectedVideoTrack = hasVideoTrackOverride;
                } else if (initialVideoTrackGroupIndex != -2) {
                    // Used whenever an index has been set, even when no group matched, so video
                    // may end up unselected.
                    modelSelection.selectedVideoTrack = hasInitialVideoTrack;
                } else {
                    modelSelection.selectedVideoTrack = root;
                }
            }
            else {
                modelSelection.selectedVideoTrack = root;
            }

            if (modelSelection.selectedVideoTrack != null && modelSelection.selectedVideoTrack.getQualities().size() > 0) {

                List<VideoTrackQuality> qualities = modelSelection.selectedVideoTrack.getQualities();
                // The selection receives original track indices in the order the qualities were
                // added, which follows the group's format order.
                int[] tracks = new int[qualities.size()];

                for (int j = 0; j < qualities.size(); j++) {
                    tracks[j] = qualities.get(j).getOriginalTrackIndex();

                    // Restore the video quality of the previous model
                    if(oldModel != null && qualities.get(j).equals(oldModel.getCurrentVideoQuality())) {
                        // When a new quality equals the previous model's current quality, it
                        // becomes the new model's current quality so the viewer keeps the same
                        // rendition.
                        modelSelection.playerModel.setVideoTrackQuality(oldModel.getCurrentVideoQuality());
                    }
                }

                // The factory builds a selection over every retained quality of the chosen group,
                // unlike the fixed selections used for audio and text.
                selection = videoTrackSelectionFactory.createTrackSelection(groups.get(modelSelection.selectedVideoTrack.getOriginalGroupIndex()), tracks);
            }
        }

        // Cleared even when video is disabled or nothing was selected, so a stored model affects
        // only this one pass.
        oldModel = null;

        return new Pair<>(selection, filterReason);
    }

    /**
     * Walks every track group and assigns it to the renderer that best supports its first format;
     * the map is keyed by the renderer object and keeps groups in array order. Groups are added
     * even when all their formats were filtered out, which lets selectTracks tell bound-but-empty
     * content apart from absent content. Groups no renderer can take are logged and reported
     * through onNoRendererFound.
     */
    private Map<RendererCapabilities, List<FormatGroup>> bindSupportedGroupsToRenderers(RendererCapabilities[] rendererCapabilities, TrackGroupArray groups, boolean isAd)
    {
        Map<RendererCapabilities, List<FormatGroup>> formatGroupMap = new HashMap<>();
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {

            TrackGroup group = groups.get(groupIndex);
            if(group.length > 0) {
                RendererCapabilities bestRenderer = findBestRendererCapabilities(rendererCapabilities, group);

                if(bestRenderer != null) {
                    FormatGroup formatGroup = getSupportedFormatGroup(bestRenderer, group, groupIndex, isAd);
                    // getSupportedFormatGroup returns null only for a renderer type other than
                    // audio, video, text or metadata.
                    if(formatGroup != null) {
                        if(!formatGroupMap.containsKey(bestRenderer)) {
                            formatGroupMap.put(bestRenderer, new ArrayList<>());
                        }

                        formatGroupMap.get(bestRenderer).add(formatGroup);
                    }
                }
                else {
                    String type = group.getFormat(0).sampleMimeType;
                    Log.w(TAG, "Unsupported track group with index: " + groupIndex + ", type: " + type);

                    if(eventListener != null) {
                        int trackType = MimeTypes.getTrackType(type);
                        // The MIME type of the group's first format decides which media type is
                        // reported.
                        eventListener.onNoRendererFound(getMediaType(trackType));
                    }
                }
            }
            else {
                Log.w(TAG, "Empty track group with index: " + groupIndex);
            }
        }
        return formatGroupMap;
    }

    /**
     * Groups override pairs by group index, so pairs (1,0), (1,2) and (3,1) give {1: {0, 2}, 3:
     * {1}}; duplicates collapse, and a null list gives null, meaning no restriction.
     */
    private Map<Integer, Set<Integer>> createMap(List<TrackIndexOverride> list) {
        Map<Integer, Set<Integer>> preselected = null;
        if(list != null) {
            preselected = new HashMap<>();

            for (TrackIndexOverride trackIndexOverride : list) {

                if (!preselected.containsKey(trackIndexOverride.trackGroupIndex)) {
                    preselected.put(trackIndexOverride.trackGroupIndex, new HashSet<Integer>());
                }

                preselected.get(trackIndexOverride.trackGroupIndex).add(trackIndexOverride.trackIndex);
            }
        }

        return preselected;
    }
    /**
     * Returns null for a null list so that callers can treat null as "no restriction"; duplicate
     * entries collapse.
     */
    private <T> Set<T> createSet(List<T> list) {
        Set<T> preselected = null;
        if(list != null) {
            preselected = new HashSet<>();

            for (T trackIndexOverride : list) {
                preselected.add(trackIndexOverride);
            }
        }

        return preselected;
    }

    /**
     * Same as the list version for a primitive array; null input gives a null set.
     */
    private Set<Integer> createSet(int[] list) {
        Set<Integer> preselected = null;
        if(list != null) {
            preselected = new HashSet<>();

            for (int trackIndexOverride : list) {
                preselected.add(trackIndexOverride);
            }
        }

        return preselected;
    }

    /**
     * Works only with a DASH manifest. For each period it checks the first representation of each
     * adaptation set and, when MimeTypes.d_3 accepts its container type, builds a thumbnail track
     * from it. Only segment-templated representations with a valid "thumbnail_tile" descriptor are
     * added to the model. Afterwards the DASH descriptors of the current period are attached to
     * the model's video, audio and subtitle tracks.
     */
    private void extractDashMetadata(ModelSelection modelSelection)
    {
        if(manifestProvider != null && manifestProvider.getManifest() instanceof DashManifest) {

            DashManifest manifest = (DashManifest) manifestProvider.getManifest();
            for (int i = 0; i < manifest.getPeriodCount(); i++) {
                Period p = manifest.getPeriod(i);
                for (AdaptationSet adaption : p.adaptationSets) {
                    Representation r = adaption.representations.get(0);
                    if(MimeTypes.d_3(r.format.containerMimeType)) {
                        ThumbnailDataTrack thumbnailDataTrack = new ThumbnailDataTrack(r.format);
                        thumbnailDataTrack.setSideloaded(false);
                        thumbnailDataTrack.setPeriodStartMs(p.startMs);

                        long periodDurationMs = manifest.getPeriodDurationMs(i);
                        // When the manifest gives no period duration, the duration of the first
                        // timeline window spanning this period index is used instead.
                        if(periodDurationMs == C.TIME_UNSET) {
                            Timeline.Window window = new Timeline.Window();
                            for (int j = 0; j < modelSelection.timeline.getWindowCount(); j++) {
                                modelSelection.timeline.getWindow(j, window);

                                if (i >= window.firstPeriodIndex && i <= window.lastPeriodIndex) {
                                    // Window durations are in microseconds and the thumbnail track
                                    // stores milliseconds.
                                    periodDurationMs = TimeUtils.us2ms(window.durationUs);
                                    break;
                                }
                            }
                        }

                        thumbnailDataTrack.setPeriodDurationMs(periodDurationMs);

                        if (r instanceof Representation.MultiSegmentRepresentation) {

                            Representation.MultiSegmentRepresentation tr = (Representation.MultiSegmentRepresentation) r;

                            thumbnailDataTrack.setStartSegmentNumber(tr.getFirstSegmentNum());

                            long segmentDurationUs = tr.b(0, manifest.getPeriodDurationUs(i));
                            // TimeUnit.convert truncates, so a 2,500,000 microsecond value is
                            // stored as 2 seconds.
                            thumbnailDataTrack.setTemplateDuration(TimeUnit.SECONDS.convert(segmentDurationUs, TimeUnit.MICROSECONDS));
                            thumbnailDataTrack.setRepresentation(tr);

                            boolean tilesFound = false;
                            boolean validProperty = false;

                            for (Descriptor descriptor : r.b_3) {
                                // The scheme URI is matched case-insensitively on its ending, and
                                // only the first matching descriptor is examined.
                                boolean endsWith = descriptor.schemeIdUri.toLowerCase().endsWith("thumbnail_tile");
                                if(endsWith) {
                                    tilesFound = true;
                                    // A value such as "10x5" sets a grid 10 wide and 5 high;
                                    // "10x5x2" splits into three parts and "ax5" throws, and both
                                    // leave the property invalid.
                                    String[] tiles = descriptor.value.split("x");
                                    try {
                                        if(tiles.length == 2) {
                                            thumbnailDataTrack.setGridWidth(Integer.parseInt(tiles[0]));
                                            thumbnailDataTrack.setGridHeight(Integer.parseInt(tiles[1]));
                                            validProperty = true;
                                        }
                                    }
                                    catch (NumberFormatException e) {
                                        validProperty = false;
                                    }
                                    break;
                                }
                            }

                            if (!tilesFound) {
                                Log.w(TAG, "Could not find a 'thumbnail_tile' EssentialProperty.");
                            } else {
                                if (validProperty) {
                                    modelSelection.playerModel.addThumbnailTrack(thumbnailDataTrack);
                                } else {
                                    Log.w(TAG, "Invalid number format in Thumbnails EssentialProperty.");
                                }
                            }
                        }
                    }
                }
            }

            // Descriptors come only from the provider's current period; a value of -1 means there
            // is none and the tracks keep their descriptors.
            int periodIndex = manifestProvider.getCurrentPeriodIndex();
            if (periodIndex != -1) {
                Period period = manifest.getPeriod(periodIndex);
                setTrackDescriptors(period, modelSelection.playerModel.getVideoTracks());
                setTrackDescriptors(period, modelSelection.playerModel.getAudioTracks());
                setTrackDescriptors(period, modelSelection.playerModel.getSubtitleTracks());
            }
        }
    }

    /**
     * Asks each enabled renderer how well it supports the group's first format and keeps the
     * highest masked support level. Ties keep the earlier renderer because the comparison is
     * strict, and a renderer reporting 0 is never chosen. The loop stops once a renderer reaches
     * FORMAT_HANDLED, since no later renderer can beat it. A renderer that throws is logged and
     * passed over.
     */
    private RendererCapabilities findBestRendererCapabilities(RendererCapabilities[] rendererCapabilities, TrackGroup group)
    {
        RendererCapabilities bestRenderer = null;

        int bestFormatSupport = 0;
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if (bestFormatSupport == RendererCapabilities.FORMAT_HANDLED) {
                break;
            }

            RendererCapabilities rc = rendererCapabilities[i];

            if(disabledRendererIndices != null) {
                if(disabledRendererIndices.contains(i)) {
                    // Ignore a renderer that has been deactivated.
                    continue;
                }
            }

            try {
                int capability = rc.supportsFormat(group.getFormat(0));
                int formatSupport = capability & RendererCapabilities.FORMAT_SUPPORT_MASK;
                if(formatSupport > bestFormatSupport) {
                    bestRenderer = rc;
                    bestFormatSupport = formatSupport;
                }
            } catch (ExoPlaybackException e) {
                Log.e(TAG, "Cannot determine format support: " + e.getMessage());
            }
        }

        return bestRenderer;
    }

    // Maps a track type to the media type reported to the event listener.
    private static int getMediaType(int trackType) {
        // Audio, video and text map to distinct values; every other track type shares the fallback
        // value.
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_TEXT:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * The reason is first formatted with its own arguments and then embedded; the bitrate is
     * divided by 1000 in integer arithmetic, so 2,500,500 bits per second shows as 2500 kbps.
     */
    private static String getRemovalMessage(String what, Format format, String reason, Object... args) {
        String details = String.format(reason, args);
        return StringUtils.format(Locale.ENGLISH, "Removed %s representation: %dx%d@%d kbps Framerate: %.2f [%s]",
                what,
                format.width,
                format.height,
                format.bitrate / 1000,
                format.frameRate,
                details);
    }

    /**
     * Unknown types are shown with their numeric value so that log lines still identify them.
     */
    private static String getRendererTypeString(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return "AUDIO";
            case C.TRACK_TYPE_METADATA:
                return "METADATA";
            case C.TRACK_TYPE_VIDEO:
                return "VIDEO";
            case C.TRACK_TYPE_TEXT:
                return "TEXT";
            default:
                return "TYPE = " + trackType;
        }
    }

    /**
     * Scores one video format as a weighted sum of four terms: decoder implementation, the track
     * type weight from the track type provider, codec MIME type and relative pixel count. The
     * weights and preferences come from PlayerSDK and differ between hardware and software
     * decoding for H.264 and H.265. A 1280x720 format contributes 921600 / 8294400 ≈ 0.111 as
     * pixel weight, and a format with unknown size contributes 0.
     */
    private float getRenditionScore(Format formatInfo, int trackType, boolean hardware) {

        float trackTypeWeight = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackTypeWeight(trackType);

        float pixelCountWeight = formatInfo.getPixelCount() != Format.NO_VALUE ? (float) formatInfo.getPixelCount() / MAX_PIXEL_COUNT : 0;

        // The codec MIME type is derived from the format's codecs string, not from its sample MIME
        // type.
        String mimeType = MimeTypes.getVideoMediaMimeType(formatInfo.codecs);

        float mimeWeight;
        if(MimeTypes.VIDEO_H264.equals(mimeType)) {
            mimeWeight = hardware ? PlayerSDK.CODEC_WEIGHT_MIME_H264_HW : PlayerSDK.CODEC_WEIGHT_MIME_H264_SW;
        }
        else if(MimeTypes.VIDEO_H265.equals(mimeType)) {
            mimeWeight = hardware ? PlayerSDK.CODEC_WEIGHT_MIME_H265_HW : PlayerSDK.CODEC_WEIGHT_MIME_H265_SW;
        }
        else {
            mimeWeight = PlayerSDK.CODEC_WEIGHT_MIME_OTHER;
        }

        float codecImplWeight = hardware ? PlayerSDK.CODEC_WEIGHT_IMPL_HW : PlayerSDK.CODEC_WEIGHT_IMPL_SW;

        return (PlayerSDK.PREFERENCE_CODEC_IMPL * codecImplWeight) +
                (PlayerSDK.PREFERENCE_TRACK_TYPE * trackTypeWeight) +
                (PlayerSDK.PREFERENCE_CODEC_MIME * mimeWeight) +
                (PlayerSDK.PREFERENCE_PIXEL_COUNT * pixelCountWeight);
    }

    /**
     * Finds the address of a non-sideloaded subtitle track in the loaded manifest. For DASH it
     * takes the base URL of the representation at the track index in the adaptation set at the
     * group index of the current period. For HLS it takes the last variant in masterPlaylist.e
     * whose format equals the track's format. For Smooth Streaming it builds a request URI from
     * the stream element at the group index; in every other case the result is null.
     */
    private String getSubtitlesUrl(ManifestProvider manifestProvider, Format trackFormat, int trackGroupIndex, int trackIndex) {

        Object manifest = manifestProvider.getManifest();

        if(manifest instanceof DashManifest) {

            int periodIndex = manifestProvider.getCurrentPeriodIndex();
            if(periodIndex != -1 && trackGroupIndex >= 0 && trackIndex >= 0) {

                List<AdaptationSet> adaptationSets = ((DashManifest) manifest).getPeriod(periodIndex).adaptationSets;
                if(trackGroupIndex < adaptationSets.size()) {
                    AdaptationSet set = adaptationSets.get(trackGroupIndex);
                    // This relies on the track group index matching the adaptation set position in
                    // the current period.
                    return set.representations.get(trackIndex).baseUrl;
                }
            }
        }
        else if(manifest instanceof HlsManifest) {

            HlsManifest hlsManifest = (HlsManifest) manifest;
            // The last entry with a matching format wins
            String subtitleUrl = null;
            for (HlsMasterPlaylist.a variant : hlsManifest.masterPlaylist.e) {
                if (variant.format.equals(trackFormat)) {
                    // An absolute URL is used as is; the loop still continues, so a later matching
                    // variant can replace it.
                    if (variant.url != null && variant.url.isAbsolute()) {
                        subtitleUrl = variant.url.toString();
                        continue;
                    }

                    String baseUri = hlsManifest.masterPlaylist.baseUri;
                    int lastSlash = baseUri.lastIndexOf("/");

                    // A relative URL is joined to the directory of the playlist's base URI, so a
                    // base ending in "dir/master.m3u8" with URL "subs.vtt" gives "dir/subs.vtt".
                    subtitleUrl = baseUri.substring(0, lastSlash) + "/" + variant.url;
                }
            }
            return subtitleUrl;
        }
        else if(manifest instanceof SsManifest) {
            SsManifest ssManifest = (SsManifest) manifest;
            if(ssManifest.streamElements != null && trackGroupIndex >= 0 && trackGroupIndex < ssManifest.streamElements.length) {
                SsManifest.StreamElement streamElement = ssManifest.streamElements[trackGroupIndex];
                // The URI is built from the track index with 0 as the second argument.
                return streamElement.buildRequestUri(trackIndex, 0).toString();
            }
        }

        return null;
    }

    /**
     * Collects the formats of an audio track group that are preselected and supported by the renderer.
     *
     * @param group                  Represents the TrackGroup object that provides and fully qualified track format.
     * @param isAdPeriod             Specifies if the current period is played as ad.
     */
    private FormatGroup getSupportedAudioGroup(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean isAdPeriod)
    {
        // Ads bypass the preselection checks completely but still go through the codec check.
        List<FormatWrapper> supportedFormats = new ArrayList<>();
        int filterReason = 0;

        // A group passes when no audio preselection exists, when its index is listed, or when the
        // period is an ad; otherwise the whole group is dropped and bit 2 is set.
        if(preselectedAudioTracks == null || preselectedAudioTracks.containsKey(groupIndex) || isAdPeriod) {

            for (int k = 0; k < group.length; k++) {
                Format trackFormat = group.getFormat(k);
                Set<Integer> preselectedFormatIndices = null;

                if(preselectedAudioTracks != null && !isAdPeriod) {
                    preselectedFormatIndices = preselectedAudioTracks.get(groupIndex);
                }

                // Within a listed group only the listed track indices pass, so with {2: {0, 1}}
                // group 2 keeps tracks 0 and 1 and drops track 2.
                boolean formatBlacklisted = preselectedFormatIndices != null && !preselectedFormatIndices.contains(k);
                if (formatBlacklisted && !isAdPeriod) {
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), trackFormat, "Track blacklisted"));
                    filterReason |= 2;
                    continue;
                }

                // The first value of the pair is the removal decision; the hardware flag is only
                // needed when scoring video.
                Pair<Boolean, Boolean> codecSupport = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_AUDIO), trackFormat, renderer);
                if (codecSupport.first) {
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), trackFormat, "No codec support"));
                    filterReason |= 0x10;
                    continue;
                }

                // Audio formats get type 0 and score 1 since they are not ranked.
                supportedFormats.add(new FormatWrapper(trackFormat, k, 0, 1));
            }
        }
        else {
            // The audio track group was not preselected, so the whole group is blacklisted
            Log.i(TAG, "Audio track group blacklisted with index: " + groupIndex);
            filterReason |= 2;
        }

        // group.a is passed as the FormatGroup id and group.a_5 as its trick mode ids.
        FormatGroup formatGroup = new FormatGroup(group.a, supportedFormats, groupIndex, group.a_5, 0, 1);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    private FormatGroup getSupportedFormatGroup(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean isAdPeriod) {

        FormatGroup formatGroup = null;
        // The renderer's type, not the format's MIME type, decides which filter is applied.
        switch (renderer.getTrackType()) {
            case C.TRACK_TYPE_AUDIO:
                formatGroup = getSupportedAudioGroup(renderer, group, groupIndex, isAdPeriod);
                break;
            case C.TRACK_TYPE_VIDEO:
                formatGroup = getSupportedVideoGroup(renderer, group, groupIndex, isAdPeriod);
                break;
            case C.TRACK_TYPE_TEXT:
                formatGroup = getSupportedTextGroup(renderer, group, groupIndex, isAdPeriod);
                break;
            case C.TRACK_TYPE_METADATA:
                formatGroup = getSupportedMetadataGroup(renderer, group, groupIndex, isAdPeriod);
                break;
            default:
                Log.w(TAG, "Not supported render type: " + renderer.getTrackType() + ", track group index: " + groupIndex + ", track type: " + group.getFormat(0).sampleMimeType);
                break;
        }

        return formatGroup;
    }

    private FormatGroup getSupportedMetadataGroup(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean isAdPeriod)
    {
        // Metadata formats are not filtered, so every format of the group is kept and the filter
        // reason stays 0.
        List<FormatWrapper> supportedFormats = new ArrayList<>();
        int filterReason = 0;

        for (int k = 0; k < group.length; k++) {

            Format trackFormat = group.getFormat(k);
            supportedFormats.add(new FormatWrapper(trackFormat, k, C.TRACK_TYPE_METADATA, 1));
        }

        FormatGroup formatGroup = new FormatGroup(group.a, supportedFormats, groupIndex, group.a_5, C.TRACK_TYPE_METADATA, 1);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    /**
     * Collects the formats of a text track group that are preselected and supported by the renderer.
     *
     * @param group                  Represents the TrackGroup object that provides and fully qualified track format.
     * @param isAdPeriod             Specifies if the current period is played as ad.
     */
    private FormatGroup getSupportedTextGroup(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean isAdPeriod)
    {
        // A format passes when the period is an ad or, outside ads, when its group is preselected
        // or its sideloaded URL is whitelisted, and when the group's index set (if any) includes
        // it; it must then pass the codec check.
        List<FormatWrapper> supportedFormats = new ArrayList<>();
        int filterReason = 0;

        boolean groupPreselected = false;
        // A null map counts as every group being preselected.
        if(preselectedSubtitleTracks == null || preselectedSubtitleTracks.containsKey(groupIndex)) {
            groupPreselected = true;
        }

        // The group is dropped outright only when it is not preselected, no whitelist exists and
        // the period is not an ad.
        if(groupPreselected == false && preselectedSideloadedTracksUrls == null && !isAdPeriod) {
            // The subtitle track group was not preselected and no sideloaded tracks are preselected
            Log.i(TAG, "Subtitle track group blacklisted with index: " + groupIndex);
            filterReason |= 2;
        }
        else {
            for (int k = 0; k < group.length; k++) {

                Format trackFormat = group.getFormat(k);

                if(!isAdPeriod) {

                    boolean trackInSideloadedWhitelist = false;
                    if (preselectedSideloadedTracksUrls != null) {
                        if (trackFormat.metadata != null) {

                            for (int t = 0; t < trackFormat.metadata.length(); t++) {
                                Metadata.Entry entry = trackFormat.metadata.get(t);
                                if (entry instanceof TextTrackMetadata) {
                                    TextTrackMetadata metadata = (TextTrackMetadata) entry;
                                    // Subtitle track URL has to be white listed
                                    if (preselectedSideloadedTracksUrls.contains(metadata.url)) {
                                        // One whitelisted TextTrackMetadata URL is enough for the
                                        // track to pass the group check.
                                        trackInSideloadedWhitelist = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    Set<Integer> preselectedFormatIndices = null;
                    if (preselectedSubtitleTracks != null) {
                        preselectedFormatIndices = preselectedSubtitleTracks.get(groupIndex);
                    }

                    // Read as (not whitelisted and group not preselected) or (index set excludes
                    // k); with {1: {0}} and a whitelist, track 1 of group 1 is dropped even if its
                    // URL is whitelisted.
                    boolean formatBlacklisted = (trackInSideloadedWhitelist == false && groupPreselected == false) || preselectedFormatIndices != null && !preselectedFormatIndices.contains(k);
                    if (formatBlacklisted) {
                        Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), trackFormat, "Track blacklisted"));
                        filterReason |= 2;
                        continue;
                    }
                }

                Pair<Boolean, Boolean> codecSupport = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_TEXT), trackFormat, renderer);
                if (codecSupport.first) {
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), trackFormat, "No codec support"));
                    filterReason |= 0x10;
                    continue;
                }

                // Text formats get type 0 and score 1 since they are not ranked.
                supportedFormats.add(new FormatWrapper(trackFormat, k, 0, 1));
            }
        }

        FormatGroup formatGroup = new FormatGroup(group.a, supportedFormats, groupIndex, group.a_5, 0, 1);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    /**
     * Collects and scores the formats of a video track group that are permitted and supported by the renderer.
     *
     * @param group                  Represents the TrackGroup object that provides and fully qualified track format.
     * @param isAdPeriod             Specifies if the current period is an ad.
     */
    private FormatGroup getSupportedVideoGroup(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean isAdPeriod)
    {
        // Besides filtering, this computes the group's score as the sum of its kept formats'
        // rendition scores and the pixel cap that addVideoGroupsAndSelect applies later.
        List<FormatWrapper> supportedFormats = new ArrayList<>();
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;
        int filterReason = 0;
        float score = 0;
        int groupType = TrackTypeProvider.TYPE_UNDEFINED;
        for (int k = 0; k < group.length; k++)
        {
            Format trackFormat = group.getFormat(k);

            // Ads skip the preselection and HD filters but still go through codec filtering.
            if(!isAdPeriod) {
                // Filter videoTracks that were not preselected
                if (isIndexBlacklisted(preselectedVideoQualityIndices, k)) {
                    // Bit 2 goes with a blacklisted format, bit 4 with a removed HD format and bit
                    // 0x10 with missing codec support.
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), trackFormat, "Track blacklisted"));
                    filterReason |= 2;
                    continue;
                }

                // If video HD is disabled, and if the format is HD, do not add it to the model
                if (removeByHdOption(trackFormat)) {
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), trackFormat, "HD-Representation not permitted"));
                    filterReason |= 4;
                    continue;
                }
            }

            Pair<Boolean, Boolean> codecSupport = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_VIDEO), trackFormat, renderer);
            if (codecSupport.first) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), trackFormat, "No codec support"));
                filterReason |= 0x10;
                continue;
            }

            // Formats with unknown size neither change the cap nor are removed by it later.
            if(trackFormat.width > 0 && trackFormat.height > 0) {

                if(maxViewportWidth > 0 && maxViewportHeight > 0) {

                    // The result of adh.a gives the width and height each format is compared with.
                    Point point = adh.a(orientationMayChange, maxViewportWidth, maxViewportHeight, trackFormat.width, trackFormat.height);

                    // Retain the smallest pixel count that still fills the viewport
                    int calculatedPixelCount = trackFormat.width * trackFormat.height;
                    // The 0.98 factor tolerates small shortfalls: against 1280x720 the thresholds
                    // are 1254 and 705, so a 1260x710 format counts as covering. When no format
                    // covers, the cap stays at Integer.MAX_VALUE and nothing is removed.
                    if (trackFormat.width >= (int) (point.x * 0.98f) && trackFormat.height >= (int) (point.y * 0.98f) && calculatedPixelCount < maxVideoPixelsToRetain) {
                        maxVideoPixelsToRetain = calculatedPixelCount;
                    }
                }
                else {
                    // A viewport with a zero or negative side sets the cap to 0, which later
                    // removes every format with a known pixel count.
                    maxVideoPixelsToRetain = 0;
                }
            }

            int trackType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(trackFormat);
            float renditionScore = getRenditionScore(trackFormat, trackType, codecSupport.second);

            // The group score grows with every kept format, so a group with more renditions tends
            // to outrank one with fewer.
            score += renditionScore;

            supportedFormats.add(new FormatWrapper(trackFormat, k, trackType, renditionScore));

            // The group type is accumulated across the format types by the track type provider,
            // starting undefined.
            groupType = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(groupType, trackType);
        }

        FormatGroup formatGroup = new FormatGroup(group.a, supportedFormats, groupIndex, group.a_5, groupType, score);
        formatGroup.maxVideoPixelsToRetain = maxVideoPixelsToRetain;
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    private boolean isIndexBlacklisted(Set<Integer> from, int index)
    {
        // A null set blacklists nothing; otherwise any index missing from the set is blacklisted.
        return from != null && !from.contains(index);
    }

    private void mapDescriptors(List<DashDescriptor> descriptors, List<Descriptor> source, int type) {
        for (Descriptor descriptor : source) {
            // Each descriptor is copied with the given type tag so the tracks can tell which
            // adaptation set list it came from.
            descriptors.add(new DashDescriptor(type, descriptor.schemeIdUri, descriptor.value, descriptor.id));
        }
    }

    /**
     * Returns (remove, hardwareAccelerated). The remove decision compares the masked support level
     * against FORMAT_HANDLED when the codec filter is 1, and against FORMAT_EXCEEDS_CAPABILITIES
     * otherwise. If supportsFormat throws, both values stay true, so the format is removed and the
     * error is logged.
     */
    private Pair<Boolean, Boolean> removeByCodecSupport(String what, Format trackFormat, RendererCapabilities renderer) {
        boolean remove = true;
        boolean hardwareAccelerated = true;
        try {
            int rendererSupport = renderer.supportsFormat(trackFormat);

            remove = videoCodecFilter == 1 ? ((rendererSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_HANDLED) : ((rendererSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES);
            // The 0x8000 bit marks hardware decoding support
            hardwareAccelerated = ((rendererSupport & 0x8000) == 0x8000);
        } catch (ExoPlaybackException e) {
            Log.w(TAG, getRemovalMessage(what, trackFormat, "Error: " + e.getMessage()));
        }

        return new Pair<>(remove, hardwareAccelerated);
    }

    /**
     * With HD disabled, a format is removed when either side reaches the HD threshold, so both
     * 1280x536 and 960x720 are removed; formats of unknown size are logged and kept even when HD
     * is enabled.
     */
    private boolean removeByHdOption(Format trackFormat) {
        if (trackFormat.width > 0 && trackFormat.height > 0) {
            if (!isHdPlaybackEnabled) {
                // HD playback is disabled: remove formats of HD size or larger.
                if ( trackFormat.width >= 1280 || trackFormat.height >= 720 ) {
                    return true;
                }
            }
        } else {
            Log.w(TAG, "Format resolution is unset, resolution filtering will not work, format = " + trackFormat.toString());
        }

        return false;
    }

    private boolean removeByMaxResolution(Format format, int videoPixelsToRetain)
    {
        // A format whose pixel count is unknown is never removed here, and one exactly at the cap
        // is kept.
        int formatPixelCount = format.getPixelCount();
        if(formatPixelCount != Format.NO_VALUE)
        {
            if(formatPixelCount > videoPixelsToRetain)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether the renderer is considered to use tunneling for {@code selection}. The
     * renderer should use tunneling if all selected formats suport it.
     *
     * @param selection The track selection.
     * @param rendererCapabilities The renderer.
     * @return Whether the renderer uses tunneling.
     */
    private static boolean rendererSupportsTunneling(
            TrackSelection selection, RendererCapabilities rendererCapabilities) {
        // A missing selection counts as no tunneling, which in selectTracks switches tunneling off
        // for every renderer.
        if (selection == null) {
            return false;
        }
        for (int i = 0; i < selection.length(); i++) {
            try {
                int rendererTunnelingSupport =
                        rendererCapabilities.supportsFormat(selection.getFormat(i))
                                & RendererCapabilities.TUNNELING_SUPPORT_MASK;
                if (rendererTunnelingSupport != RendererCapabilities.TUNNELING_SUPPORTED) {
                    // One selected format without full tunneling support, or a support query that
                    // throws, makes the whole selection non-tunneling.
                    return false;
                }
            } catch (ExoPlaybackException e) {
                Log.e(TAG, "Unable to determine tunneling support: " + e.getMessage(), e);
                return false;
            }
        }

        return true;
    }

    /**
     * Attaches each track's DASH descriptors by using its original group index as an adaptation
     * set position in the period. Seven descriptor lists are tagged 0 to 6 in a fixed order.
     * Tracks whose index is past the end keep their descriptors, and a null adaptation set yields
     * an empty list.
     */
    private void setTrackDescriptors(Period period, List<? extends Track> tracks) {

        for (Track track : tracks) {

            int originalGroupIndex = track.getOriginalGroupIndex();
            if(period.adaptationSets.size() > originalGroupIndex) {

                AdaptationSet adaption = period.adaptationSets.get(originalGroupIndex);
                ArrayList<DashDescriptor> descriptors = new ArrayList<>();
                if(adaption != null) {

                    mapDescriptors(descriptors, adaption.d, 0);
                    mapDescriptors(descriptors, adaption.b_3, 3);
                    mapDescriptors(descriptors, adaption.g, 1);
                    mapDescriptors(descriptors, adaption.c, 2);
                    mapDescriptors(descriptors, adaption.e, 4);
                    mapDescriptors(descriptors, adaption.f, 5);
                    mapDescriptors(descriptors, adaption.h, 6);
                }
                track.setDescriptors(descriptors);
            }
        }
    }

    private int[] toIntArray(List<Integer> list) {
        // Each element is unboxed, so a null entry throws NullPointerException.
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    /**
     * Returns the ModelSelection that selectTracks stored as the result's info, or null for
     * results from elsewhere.
     */
    public ModelSelection createModel(TrackSelectorResult result)
    {
        ModelSelection modelSelection = null;
        if(result.info instanceof ModelSelection) {
            modelSelection = (ModelSelection) result.info;
        }
        return modelSelection;
    }

    public String getPreferredAudioLanguage() {
        return preferredAudioLanguage;
    }

    public String getPreferredSubtitleLanguage() {
        return preferredTextLanguage;
    }

    /**
     * Runs when the player takes a selection into use. For main content it fills in subtitle URLs,
     * then DASH thumbnails and descriptors, and only then notifies the listener, so the listener
     * sees a complete model. For ads it does nothing and the listener is not called.
     */
    @Override
    public void onSelectionActivated(Object selectionInfo) {
        if(selectionInfo instanceof ModelSelection) {
            ModelSelection modelSelection = (ModelSelection) selectionInfo;
            if(!modelSelection.isAd) {

                // Resolve the URLs of the subtitle tracks that are not sideloaded from the manifest
                for (SubtitleTrack textTrack : modelSelection.playerModel.getSubtitleTracks()) {
                    // Sideloaded tracks already carry their URL from TextTrackMetadata; only the
                    // others are resolved from the manifest.
                    if (!textTrack.getSideloaded() && manifestProvider != null) {
                        textTrack.setUrl(getSubtitlesUrl(manifestProvider, (Format) textTrack.getFormat(), textTrack.getOriginalGroupIndex(), textTrack.getOriginalTrackIndex()));
                    }
                }

                extractDashMetadata(modelSelection);

                if (eventListener != null) {
                    eventListener.onTrackSelectionChanged(modelSelection);
                }
            }
        }
    }

    /**
     * Gives package code access to invalidate, which makes the player request a new selection.
     */
    void refresh() {
        invalidate();
    }

    /**
     * Delegates with the period's ad flag, since the rest of the selection needs only that flag
     * from the period id.
     */
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray groups, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        return selectTracks(rendererCapabilities, groups, periodId.isAd(), timeline);
    }

    /**
     * Builds a new model, binds track groups to renderers, runs the type-specific add method for
     * each renderer and reports types whose bound groups all filtered out. It then works out
     * tunneling and a configuration per renderer, leaving renderers without a selection disabled.
     * The ModelSelection travels as the result's info to createModel and onSelectionActivated.
     */
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray groups, boolean isAdPeriod, Timeline timeline) {

        ModelSelection modelSelection = new ModelSelection();
        modelSelection.isAd = isAdPeriod;
        modelSelection.timeline = timeline;
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];

        Map<RendererCapabilities, List<FormatGroup>> formatGroupMap = bindSupportedGroupsToRenderers(rendererCapabilities, groups, isAdPeriod);
        int tunnelingAudioRendererIndex = -1;
        int tunnelingVideoRendererIndex = -1;
        // Starts from the constructor flag and can only be cleared; it also needs one tunneling
        // audio renderer and one tunneling video renderer, checked after the loop.
        boolean tunnelingSupported = tunnelingEnabled;

        for (int i = 0; i < rendererCapabilities.length; i++) {

            RendererCapabilities renderer = rendererCapabilities[i];

            Pair<TrackSelection, Integer> selectionResult = null;
            if(formatGroupMap.containsKey(renderer)) {

                List<FormatGroup> formatGroups = formatGroupMap.get(renderer);
                switch (renderer.getTrackType()) {
                    case C.TRACK_TYPE_AUDIO:
                        selectionResult = addAudioGroupsAndSelect(modelSelection, formatGroups, groups);

                        if(selectionResult.first != null) {
                            modelSelection.audioSelectionReason = selectionResult.first.getSelectionReason();
                        }

                        /// TUNNELING
                        if (tunnelingEnabled) {
                            if (rendererSupportsTunneling(selectionResult.first, renderer)) {
                                if (tunnelingAudioRendererIndex != -1) {
                                    tunnelingSupported = false;
                                    // The break leaves the switch at once, so the
                                    // unsupported-content check below is not reached for this
                                    // renderer.
                                    break;
                                } else {
                                    tunnelingAudioRendererIndex = i;
                                }
                            } else {
                                tunnelingSupported = false;
                            }
                        }

                        // Fires when groups were bound to the renderer but every format was
                        // filtered out; the second argument is the OR of the groups' filter
                        // reasons.
                        if(eventListener != null && modelSelection.playerModel.getAudioTracks().size() == 0 && formatGroups.size() > 0) {
                            eventListener.onUnsupportedContent(1, selectionResult.second);
                        }
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        selectionResult = addVideoGroupsAndSelect(modelSelection, formatGroups, groups);

                        if(selectionResult.first != null) {
                            modelSelection.videoSelectionReason = selectionResult.first.getSelectionReason();
                        }

                        /// TUNNELING
                        if (tunnelingEnabled) {
                            if (rendererSupportsTunneling(selectionResult.first, renderer)) {
                                if (tunnelingVideoRendererIndex != -1) {
                                    tunnelingSupported = false;
                                    break;
                                } else {
                                    tunnelingVideoRendererIndex = i;
                                }
                            } else {
                                tunnelingSupported = false;
                            }
                        }

                        // The same check as for audio, using the video track count and the first
                        // argument 0.
                        if(eventListener != null && modelSelection.playerModel.getVideoTracks().size() == 0 && formatGroups.size() > 0) {
                            eventListener.onUnsupportedContent(0, selectionResult.second);
                        }
                        break;
                    case C.TRACK_TYPE_TEXT:
                        selectionResult = addTextGroupsAndSelect(modelSelection, formatGroups, groups);

                        if(selectionResult.first != null) {
                            modelSelection.textSelectionReason = selectionResult.first.getSelectionReason();
                        }

                        if(eventListener != null && modelSelection.playerModel.getSubtitleTracks().size() == 0 && formatGroups.size() > 0) {
                            eventListener.onUnsupportedContent(2, selectionResult.second);
                        }
                        break;
                    case C.TRACK_TYPE_METADATA:
                        selectionResult = addMetadataGroupsAndSelect(modelSelection, formatGroups, groups);
                        break;
                    default:
                        break;
                }
            }
            else {
                Log.i(TAG, "No tracks found for renderer: " + getRendererTypeString(renderer.getTrackType()));
            }

            if(selectionResult != null) {
                if(selectionResult.first == null) {
                    Log.d(TAG, "No track selection created for renderer: " + getRendererTypeString(renderer.getTrackType()));
                }
                else {
                    if(renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                        // Subtitles are selected like other tracks but are not awaited before
                        // playback starts.
                        Log.w(TAG, "The playback will not be blocked whilst the subtitles are loading");
                    }
                }
            }

            // Renderers with no bound groups, or with no selection made, get null here and are
            // disabled below.
            selections[i] = selectionResult != null ? selectionResult.first : null;
        }

        TrackSelectionArray selectionArray = new TrackSelectionArray(selections);
        int audioSessionId = AudioManager.AUDIO_SESSION_ID_GENERATE;
        // Tunneling needs both one audio and one video renderer whose selections support it.
        tunnelingSupported &= tunnelingAudioRendererIndex != -1 && tunnelingVideoRendererIndex != -1;

        RendererConfiguration[] rendererConfigurations =
                new RendererConfiguration[rendererCapabilities.length];
        boolean[] enableRenderer = new boolean[rendererCapabilities.length];

        if (tunnelingSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A generated audio session id is required for tunneling and needs API level 21 or
                // higher.
                audioSessionId = C.generateAudioSessionIdV21(PlayerSDK.getContext());
            }
            else {
                tunnelingSupported = false;
                Log.w(TAG, "Tunneling is only supported on API >= 21!");
            }
        }

        if(tunnelingSupported) {
            Log.i(TAG, "Enabled Tunneling Support");
        }

        for (int i = 0; i < rendererCapabilities.length; i++) {
            // A renderer is enabled exactly when it received a selection; disabled renderers get a
            // null configuration.
            enableRenderer[i] = selections[i] != null;
            if (!enableRenderer[i]) {
                rendererConfigurations[i] = null;
            } else if (tunnelingSupported && (i == tunnelingAudioRendererIndex || i == tunnelingVideoRendererIndex)) {
                Log.d(TAG, "Enable Tunneling for renderer " + i);
                // Only the two tunneling renderers share the generated audio session id; every
                // other enabled renderer gets the default configuration.
                rendererConfigurations[i] = new RendererConfiguration(audioSessionId);
            } else {
                rendererConfigurations[i] = RendererConfiguration.DEFAULT;
            }
        }

        // The groups and enable flags are passed in but only the configurations, selections and
        // model reach the base result.
        return new ForceSwitchTrackSelectorResult(groups, enableRenderer,
                selectionArray, modelSelection, rendererConfigurations);
    }

    /**
     * Sets a track to be played as audio track.
     */
    public void setAudioTrackIndexOverride(TrackIndexOverride trackIndexOverride) {
        // Replaces any track-object override so that only one kind of audio override is active;
        // passing null disables audio, and invalidate triggers a new selection.
        audioTrackIndexOverride = trackIndexOverride;
        audioTrackOverride = null;
        disableAudio = trackIndexOverride == null;

        invalidate();
    }

    /**
     * Sets a track to be played as audio track.
     */
    public void setAudioTrackOverride(AudioTrack track) {
        // Matched against the new model by TrackMatch on the next pass; passing null disables
        // audio rather than clearing the choice.
        audioTrackOverride = track;
        audioTrackIndexOverride = null;
        disableAudio = track == null;

        invalidate();
    }

    public void setDisabledRendererIndices(List<Integer> ignoredRendererIndices) {
        // Takes effect through invalidate; null re-enables every renderer.
        this.disabledRendererIndices = createSet(ignoredRendererIndices);
        invalidate();
    }

    /**
     * Sets a track to be played as first selected video track
     */
    public void setInitialVideoTrackGroupIndex(int initialVideoGroupIndex) {
        // Does not call invalidate, so it applies on the next selection; -1 disables video and any
        // other value re-enables it.
        initialVideoTrackGroupIndex = initialVideoGroupIndex;
        disableVideo = initialVideoGroupIndex == -1;
    }

    void setOldModel(PlayerModel oldModel) {
        // Consumed and cleared by the next video selection pass.
        this.oldModel = oldModel;
    }

    /**
     * Sets preferred language of the audio track.
     */
    void setPreferredAudioLanguage(String preferredAudioLanguage) {
        // Does not call invalidate; it is read by the next audio selection and ignored for ads and
        // whenever an override is set.
        this.preferredAudioLanguage = preferredAudioLanguage;
    }

    /**
     * Sets preferred language of the text track.
     */
    void setPreferredSubtitleLanguage(String preferredTextLanguage) {
        this.preferredTextLanguage = preferredTextLanguage;
    }

    /**
     * Sets a list of allowed audio tracks
     */
    public void setPreselectedAudio(List<TrackIndexOverride> trackIndexOverrides) {
        // Does not call invalidate; null removes the audio restriction.
        preselectedAudioTracks = createMap(trackIndexOverrides);
    }

    /**
     * Sets a list of allowed sideloaded text tracks.
     */
    public void setPreselectedSideloadedTracks(List<SubtitleTrack> tracks) {
        // A null list leaves the existing whitelist unchanged; otherwise the tracks' URLs replace
        // it and duplicate URLs collapse.
        if(tracks != null) {
            java.util.List<String> list = new ArrayList<>();
            for (SubtitleTrack t : tracks) {
                list.add(t.getUrl());
            }
            preselectedSideloadedTracksUrls = createSet(list);
        }
    }

    /**
     * Sets a list of allowed text tracks.
     */
    public void setPreselectedSubtitle(List<TrackIndexOverride> trackIndexOverrides) {
        // Does not call invalidate; null lets every subtitle group pass the group check.
        preselectedSubtitleTracks = createMap(trackIndexOverrides);
    }

    /**
     * Sets a list of permitted video qualities in the adaptive video stream.
     */
    public void setPreselectedVideoQualities(int[] videoQualityIndices) {
        // Applies the same indices to every video group on the next pass; null permits every
        // quality.
        preselectedVideoQualityIndices = createSet(videoQualityIndices);
    }

    /**
     * Sets a track to be played as text track
     */
    public void setSubtitleTrackIndexOverride(TrackIndexOverride trackIndexOverride) {
        // Replaces any track-object override; null disables subtitles, and invalidate triggers a
        // new selection.
        subtitleTrackIndexOverride = trackIndexOverride;
        subtitleTrackOverride = null;
        disableSubtitle = trackIndexOverride == null;

        invalidate();
    }

    /**
     * Sets a track to be played as text track.
     */
    public void setSubtitleTrackOverride(SubtitleTrack track) {
        // Matched against the new model by TrackMatch on the next pass; passing null disables
        // subtitles.
        subtitleTrackOverride = track;
        subtitleTrackIndexOverride = null;
        disableSubtitle = track == null;

        invalidate();
    }

    public void setVideoCodecFilter(int videoCodecFilter) {
        // Does not call invalidate; it changes which support level removeByCodecSupport accepts on
        // the next pass.
        this.videoCodecFilter = videoCodecFilter;
    }

    /**
     * Defines if video tracks will be played in HD when available.
     */
    public void setVideoHdEnabled(boolean hdPlaybackEnabled) {
        // Does not call invalidate; it is read by removeByHdOption on the next main-content pass.
        isHdPlaybackEnabled = hdPlaybackEnabled;
    }

    public void setVideoMaxResolution(int width, int height) {
        // Sets the viewport used to cap video resolution; invalidate makes the new cap apply at
        // once.
        maxViewportWidth = width;
        maxViewportHeight = height;

        invalidate();
    }

    public void setVideoTrackOverride(VideoTrack videoTrack) {
        // Unlike the audio and subtitle setters, this leaves the initial group index alone, though
        // a matched override takes priority over it; null disables video.
        videoTrackOverride = videoTrack;
        disableVideo = videoTrack == null;

        invalidate();
    }

    /**
     * Selection result whose equivalence check can report a change for video even when the base
     * check finds the selections equal.
     */
    static class ForceSwitchTrackSelectorResult extends TrackSelectorResult {

        public ForceSwitchTrackSelectorResult(TrackGroupArray groups, boolean[] renderersEnabled,
                                              TrackSelectionArray selections, Object info, RendererConfiguration[] rendererConfigurations) {

            super(rendererConfigurations, selections.getAll(), info);
        }

        @Override
        public boolean isEquivalent(TrackSelectorResult other, int rendererIndex) {
            // For a video selection, a result the base check calls equivalent stays so only when
            // resetTrackOnManualSelection returns false for the other result's selected format and
            // selection reason.
            boolean isEquivalent = super.isEquivalent(other, rendererIndex);
            if(isEquivalent && other != null) {
                TrackSelection _this = selections.get(rendererIndex);
                if(_this != null && _this instanceof VideoTrackSelection) {
                    VideoTrackSelection _thisAndroidTrackSelection = (VideoTrackSelection) _this;
                    TrackSelection _other = other.selections.get(rendererIndex);
                    isEquivalent = !_thisAndroidTrackSelection.resetTrackOnManualSelection(_other == null ? null : _other.getSelectedFormat(), _other == null ? C.SELECTION_REASON_UNKNOWN : _other.getSelectionReason());
                }
            }

            return isEquivalent;
        }
    }

    /**
     * Selection state for one pass: the model, the timeline used for DASH period durations, the
     * chosen track of each type and the reason of each selection, which stays 0 when no selection
     * was made.
     */
    public class ModelSelection {

        public PlayerModel playerModel;
        public Timeline timeline;

        public AudioTrack selectedAudioTrack;
        public SubtitleTrack selectedSubtitleTrack;
        public VideoTrack selectedVideoTrack;

        boolean isAd;

        int videoSelectionReason = 0;
        int audioSelectionReason = 0;
        int textSelectionReason = 0;

        public ModelSelection() {
            this.playerModel = new PlayerModel();
        }
    }

    /**
     * onUnsupportedContent receives a type value and the OR of the filter reasons;
     * onNoRendererFound receives the value from getMediaType.
     */
    public interface EventListener {

        void onNoRendererFound(int mediaErrorType);
        void onTrackSelectionChanged(ModelSelection modelSelection);
        void onUnsupportedContent(int type, int reason);
    }

    /**
     * getCurrentPeriodIndex returns -1 when no period applies, which turns off descriptor and DASH
     * subtitle lookups.
     */
    public interface ManifestProvider {
        Object getManifest();

        int getCurrentPeriodIndex();
    }

    /**
     * Filtered formats of one track group together with data for selecting among them;
     * trackGroupIndex indexes the TrackGroupArray passed to selectTracks.
     */
    class FormatGroup {

        final int trackGroupIndex;
        final List<FormatWrapper> formatWrapperList;
        final int id;
        final int typeSet;

        /**
         * For video this is the sum of the kept formats' rendition scores; audio and text groups
         * use 1.
         */
        float score;

        int filterReason;

        /**
         * Pixel count above which addVideoGroupsAndSelect drops a format; only video groups change
         * it from Integer.MAX_VALUE.
         */
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;

        int trickModeIds[];

        FormatGroup(int id, List<FormatWrapper> formatList, int trackGroupIndex, int[] trickModeIds, int typeSet, float initialScore) {
            this.id = id;
            this.formatWrapperList = formatList;
            this.trackGroupIndex = trackGroupIndex;
            this.trickModeIds = trickModeIds;
            this.typeSet = typeSet;
            this.score = initialScore;
        }

        boolean isTrickMode() {
            // A group with any trick mode ids counts as trick mode and cannot become the default
            // video root.
            return trickModeIds.length != 0;
        }
    }

    /**
     * One kept format with its index inside the track group, a type from the track type provider
     * (0 for audio and text) and its own score.
     */
    class FormatWrapper {

        final Format format;
        final int trackIndex;
        final int type;
        final float score;

        FormatWrapper(Format format, int trackIndex, int type, float score) {
            this.format = format;
            this.trackIndex = trackIndex;
            this.type = type;
            this.score = score;
        }
    }
}
