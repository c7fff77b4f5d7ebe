package com.branovex.android.player;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmUtils;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import mivevan.C;
import mivevan.aaa;
import mivevan.aac;
import mivevan.aad;
import mivevan.aae;
import mivevan.aag;
import mivevan.aft;
import mivevan.qc;
import mivevan.qj;
import mivevan.rz;
import mivevan.ty;
import mivevan.zv;
import mivevan.zw;
import mivevan.zx;
import mivevan.zy;
import mivevan.zz;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends {@link zx} to allow overwriting various parsing functionalities.
 */

public class MPDParser extends zx {
    /**
     * Keyed by schemeIdUri and cleared whenever an AdaptationSet starts, so protections are shared
     * only within one adaptation set. A null schemeIdUri is a valid HashMap key, so all such
     * elements share one entry.
     */
    private static final String TAG = "MPDParser";

    private final boolean prescan;
    private final boolean mergeVideoAdaptationSets;
    private final long forceMinManifestUpdatePeriodMs;
    private final long availabilityStartTimeOffsetOverwriteMs;

    private final Map<String, rz.a> adaptationSetProtections = new HashMap<String, rz.a>();
    /**
     * -1 means the current AdaptationSet has no audioSamplingRate attribute; it is set only while
     * an AdaptationSet is being parsed.
     */
    private int adaptationSetAudioSamplingRate = -1;
    private String adaptationSetCodecs = null;
    /**
     * Filled only by the prescan. The Nth collected URL is handed to the Nth Period parsed.
     */
    private List<String> periodBaseUrls;
    /**
     * Index of the next Period to parse; reset at the start of every parse call.
     */
    private int periodCounter = 0;

    /**
     * Create an instance of {@link MPDParser}.
     *
     * @param prescan                       Whether to scan for BaseURL elements for each Period in the document.
     *                                      This will cause the parser to extend the parsing effort, and it should only be
     *                                      activated if the MPD has a Period that does not define a BaseURL for a Period although
     *                                      Periods with BaseURL exist. If this is set to false, the parser assumes that all time ranges
     *                                      belong to the root4Dash BaseURL if no BaseURL is defined in a Period.
     * @param mergeVideoAdaptationSets      Whether to merge video adaptation sets at runtime with sets of a different type.
     */
    public MPDParser(boolean prescan, boolean mergeVideoAdaptationSets) {
        // C.TIME_UNSET is the unset value this class compares against. With it, the
        // manifest's own update period and the windowSeconds value passed to buildSegmentTemplate
        // are kept.
        this(prescan, mergeVideoAdaptationSets, C.TIME_UNSET, C.TIME_UNSET);
    }

    /**
     * Create an instance of {@link MPDParser}.
     *
     * @param prescan                       Whether to scan for BaseURL elements for each Period in the document.
     *                                      This will cause the parser to extend the parsing effort, and it should only be
     *                                      activated if the MPD has a Period that does not define a BaseURL for a Period although
     *                                      Periods with BaseURL exist. If this is set to false, the parser assumes that all time ranges
     *                                      belong to the root4Dash BaseURL if no BaseURL is defined in a Period.
     * @param mergeVideoAdaptationSets      Whether to merge video adaptation sets at runtime with sets of a different type.
     * @param forceMinManifestUpdatePeriodMs Force dynamic manifest update period (only used for dynamic independent manifest)
     * @param availabilityStartTimeOffsetOverwriteMs If != TIME_UNSET this will overwrite the availability start time
     */
    public MPDParser(boolean prescan, boolean mergeVideoAdaptationSets, long forceMinManifestUpdatePeriodMs, long availabilityStartTimeOffsetOverwriteMs) {
        this.prescan = prescan;
        this.mergeVideoAdaptationSets = mergeVideoAdaptationSets;
        this.forceMinManifestUpdatePeriodMs = forceMinManifestUpdatePeriodMs;
        this.availabilityStartTimeOffsetOverwriteMs = availabilityStartTimeOffsetOverwriteMs;
    }

    /**
     * Returns the protection already registered for the scheme or registers a new one.
     */
    private rz.a buildContentProtection(String schemeIdUri, UUID uuid, byte[] applicableDataUntilNextPeriod) {
        // The first protection registered for a scheme wins. Later data for the same scheme in the
        // same adaptation set is logged and dropped.
        rz.a existingProtection = getExistingContentProtection(schemeIdUri);
        if (existingProtection != null) {
            Log.d(TAG, "Manifest contains representations with inconsistent content protections");
            return existingProtection;
        } else {
            rz.a protection = new rz.a(uuid, "video/mp4", applicableDataUntilNextPeriod);
            adaptationSetProtections.put(schemeIdUri, protection);
            return protection;
        }
    }

    private rz.a getExistingContentProtection(String schemeIdUri) {
        if (adaptationSetProtections.containsKey(schemeIdUri)) {
            return adaptationSetProtections.get(schemeIdUri);
        } else {
            return null;
        }
    }

    /**
     * Concatenates the eight descriptor lists, with s1 entries ahead of s2 entries. The result
     * takes id -1 and s1's type, and its group type combines both inputs' group types.
     */
    private Pair<Integer, zv> mergeAdaptationSets(Pair<Integer, zv> s1, Pair<Integer, zv> s2) {
        List videoDescriptors = new ArrayList(s1.second.a_4);
        List accessibilityDescriptors = new ArrayList(s1.second.b_3);
        List supplementalDescriptors = new ArrayList(s1.second.c);
        List essentialDescriptors = new ArrayList(s1.second.d);
        List accessibilityDescriptors1 = new ArrayList(s1.second.e);
        List supplementalDescriptors1 = new ArrayList(s1.second.f);
        List videoDescriptors1 = new ArrayList(s1.second.g);
        List inbandEventStreams = new ArrayList(s1.second.h);

        videoDescriptors.addAll(s2.second.a_4);
        accessibilityDescriptors.addAll(s2.second.b_3);
        supplementalDescriptors.addAll(s2.second.c);
        essentialDescriptors.addAll(s2.second.d);
        accessibilityDescriptors1.addAll(s2.second.e);
        supplementalDescriptors1.addAll(s2.second.f);
        videoDescriptors1.addAll(s2.second.g);
        inbandEventStreams.addAll(s2.second.h);

        return new Pair<>(
                PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(s1.first, s2.first),
                new zv(
                        -1,
                        s1.second.b,
                        videoDescriptors,
                        accessibilityDescriptors,
                        videoDescriptors1,
                        supplementalDescriptors,
                        essentialDescriptors,
                        accessibilityDescriptors1,
                        supplementalDescriptors1,
                        inbandEventStreams));
    }

    /**
     * Merges normal video adaptation sets whose track types do not overlap. Sets that are not
     * candidates keep their input order and come first. Merged sets follow, in first-seen order
     * kept by the linked collections.
     */
    private List<zv> mergeVideoAdaptationSets(List<zv> adaptationSets) {
        List<zv> merged = new ArrayList<>();
        LinkedHashMap<Integer, LinkedHashSet<Pair<Integer, zv>>> supportedTypeComponents = new LinkedHashMap<>();

        int sets = 0;
        // Figure out the supported components of every normal video adaptation set
        for (zv set : adaptationSets) {
            // A trickmode scheme in either g or c excludes the set from merging, even when b is 2.
            boolean hasTrickMode = false;
            for (int i = 0; i < set.g.size() && !hasTrickMode; i++) {
                if ("http://dashif.org/guidelines/trickmode".equals(set.g.get(i).a)) {
                    hasTrickMode = true;
                }
            }
            for (int i = 0; i < set.c.size() && !hasTrickMode; i++) {
                if ("http://dashif.org/guidelines/trickmode".equals(set.c.get(i).a)) {
                    hasTrickMode = true;
                }
            }
            if (set.b != C.TRACK_TYPE_VIDEO || hasTrickMode) {
                // No normal video adaptation set detected
                merged.add(set);
                continue;
            }
            // Starts undefined and folds every representation's track type into one group type for
            // the whole set.
            int type = TrackTypeProvider.TYPE_UNDEFINED;
            LinkedHashSet<Integer> foundTypes = new LinkedHashSet<>();
            for (aad representation : set.a_4) {
                int trackType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(representation.a_4);
                type = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(type, trackType);
                foundTypes.add(trackType);
            }
            // The set is indexed under each distinct track type it contains, so one set can appear
            // in several buckets.
            for (int trackType : foundTypes) {
                LinkedHashSet<Pair<Integer, zv>> supportedSets = supportedTypeComponents.get(trackType);
                if (supportedSets == null) {
                    supportedSets = new LinkedHashSet<>();
                    supportedTypeComponents.put(trackType, supportedSets);
                }
                supportedSets.add(new Pair<>(type, set));
            }
            // Keep track of found components
            sets++;
        }
        Iterator<Map.Entry<Integer, LinkedHashSet<Pair<Integer, zv>>>> iterator = supportedTypeComponents.entrySet().iterator();
        // With fewer than two candidates, or none with representations, the input list is returned
        // unchanged, including its order.
        if (sets > 1 && iterator.hasNext()) {
            // Ok we found multiple sets. Now let's check if we can merge them all together
            LinkedHashSet<Pair<Integer, zv>> first = iterator.next().getValue();
            while (iterator.hasNext()) {
                LinkedHashSet<Pair<Integer, zv>> overlapping = new LinkedHashSet<>();
                LinkedHashSet<Pair<Integer, zv>> overwritten = new LinkedHashSet<>();

                // Let's check for every supported type if it overlaps with the first stream
                Map.Entry<Integer, LinkedHashSet<Pair<Integer, zv>>> otherSet = iterator.next();

                // Loop over all sets that support trackType
                for (Pair<Integer, zv> otherSupported : otherSet.getValue()) {
                    int otherGroupType = otherSupported.first;
                    // Loop over all sets that have already been tested
                    for (Pair<Integer, zv> firstSupported : first) {
                        // Overlapping types mean the other set adds nothing, so the existing one
                        // is kept unless it was already replaced by a merge in this step.
                        if (PlayerSDK.TRACK_TYPE_PROVIDER.typesOverlap(otherGroupType, firstSupported.first)) {
                            // The other element adds no new content
                            if (!overwritten.contains(firstSupported)) {
                                overlapping.add(firstSupported);
                            }
                        } else {
                            // Remove the element and replace it by a merged one
                            overlapping.remove(firstSupported);
                            overlapping.add(mergeAdaptationSets(firstSupported, otherSupported));
                            // Keep track of the items already overwritten so that we don't copy them anymore.
                            overwritten.add(firstSupported);
                        }
                    }
                }
                // Sets from first that overlap nothing in this bucket and were never merged are
                // dropped here.
                first = overlapping;
            }
            // Copy the first items (that are part of first) to the merged list
            for (Pair<Integer, zv> videoSet : first) {
                merged.add(videoSet.second);
            }
            return merged;
        }
        return adaptationSets;
    }

    @Override
    public qc buildFormat(String id, String containerMimeType, String sampleMimeType,
                                              int bitrate, int width, float frameRate, float pixelWidthHeightRatio,
                                              float maxPlayoutRate, float volumeScaling, int channelCount, int audioSamplingRate, int selectionFlags,
                                              String language, List<zy> roleDescriptors, List<zy> accessibilityDescriptors,
                                              String drmSchemeType, List<zy> supplementalProperties) {
        // -1 matches the "absent" default used for the AdaptationSet attribute in
        // parseAdaptationSet.
        if (audioSamplingRate == -1) {
            // Fall back on adaptation set sampling rate.
            audioSamplingRate = adaptationSetAudioSamplingRate;
        }
        if (drmSchemeType == null) {
            // Fall back on adaptation set codec.
            drmSchemeType = adaptationSetCodecs;
        }
        return super.buildFormat(id, containerMimeType, sampleMimeType, bitrate, width,
                frameRate, pixelWidthHeightRatio, maxPlayoutRate, volumeScaling, channelCount, audioSamplingRate, selectionFlags, language,
                roleDescriptors, accessibilityDescriptors, drmSchemeType, supplementalProperties);
    }

    @Override
    public aae.c buildSegmentTemplate(aac item, long timeline, long duration,
                                                          double windowSeconds, long periodStartUnixTimeMs, long startNumber, long availabilityTimeOffsetUs,
                                                          List<aae.d> segments, aag initializationTemplate,
                                                          aag mediaTemplate) {
        double availabilityStartTimeOffsetSecs;
        // The overwrite replaces windowSeconds after converting to seconds, e.g. 2500 ms becomes
        // 2.5.
        if (this.availabilityStartTimeOffsetOverwriteMs != C.TIME_UNSET) {
            availabilityStartTimeOffsetSecs = (double) this.availabilityStartTimeOffsetOverwriteMs / 1000.0;
        } else {
            availabilityStartTimeOffsetSecs = windowSeconds;
        }

        return super.buildSegmentTemplate(item, timeline, duration, availabilityStartTimeOffsetSecs, periodStartUnixTimeMs, startNumber, availabilityTimeOffsetUs, segments, initializationTemplate, mediaTemplate);
    }

    @Override
    public zw parse(Uri uri, InputStream stream) throws IOException {
        // Reset so a reused parser assigns prescanned BaseURLs from the first Period again.
        periodCounter = 0;
        zw mdp;
        // Pre-scan for BaseUrls
        if (prescan) {
            // The whole manifest is buffered because the stream can be read only once, and the
            // prescan needs a separate pass.
            byte[] data = IOUtils.toByteArray(stream);
            //region Prescan periods for BaseURLs
            prescanForPeriodBaseUrls(uri, new ByteArrayInputStream(data));
            //endregion
            mdp = super.parse(uri, new ByteArrayInputStream(data));
        } else {
            mdp = super.parse(uri, stream);
        }
        // Add the location on the fly for dynamic manifests that do not define one
        if (mdp.a_7 == null && mdp.a_4) {
            Log.d(TAG, "Applying Manifest Location for dynamic manifest Updates using " + uri.toString());
            // Capacity and contents come from mdp.a() and mdp.a_4(i), copied in index order.
            List<aaa> locations = new ArrayList<>(mdp.a());
            for (int i = 0; i < mdp.a(); i++) {
                locations.add(mdp.a_4(i));
            }
            // Respect the override
            long updatePeriod = forceMinManifestUpdatePeriodMs <= 0 ? mdp.d : forceMinManifestUpdatePeriodMs;
            // A non-positive override, including the unset default, keeps mdp.d. An unset mdp.f
            // becomes 30000 ms.
            long minUpdate = mdp.f != C.TIME_UNSET ? mdp.f : 30000;
            // The request uri is passed in as the location for later updates.
            mdp = new zw(mdp.a, mdp.b, mdp.c, mdp.a_4, updatePeriod, mdp.e, minUpdate, mdp.g, mdp.a_6, uri, locations);
        }
        return mdp;
    }

    @Override
    public zv parseAdaptationSet(XmlPullParser parser,
                                                         String baseUrl, aae segmentBase)
            throws IOException, XmlPullParserException {
        // Limits the protection reuse in buildContentProtection to this adaptation set.
        adaptationSetProtections.clear();
        // Propagated AdaptationSet attributes.
        adaptationSetAudioSamplingRate = parseInt(parser, "audioSamplingRate", -1);
        adaptationSetCodecs = parser.getAttributeValue(null, "codecs");
        // The fields are set before super runs, so buildFormat can fall back on them while
        // representations are parsed.
        zv adaptationSet = super.parseAdaptationSet(parser, baseUrl, segmentBase);
        // Cleared afterwards so formats built outside an AdaptationSet get no stale fallback.
        adaptationSetAudioSamplingRate = -1;
        adaptationSetCodecs = null;
        return adaptationSet;
    }

    @Override
    public int parseAudioChannelConfiguration(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Parse default schemes
        try {
            // Values the base parser accepts are returned as is. A NumberFormatException falls
            // through to reading the value as a hex channel mask.
            return super.parseAudioChannelConfiguration(parser);
        } catch (NumberFormatException ex) {
            // Count the channels of the hexadecimal channel mask
            String audioChannelConfiguration = parseString(parser, "value", "0");
            // A missing value parses "0" and yields 0 channels. A non-hex value throws a
            // NumberFormatException out of this handler.
            long maskedChannelConfig = Long.parseLong(audioChannelConfiguration, 16);
            int channelCount = 0;
            // Only these six bits are counted and all others are ignored, e.g. "F801" gives 6 and
            // "A000" gives 2.
            if ((maskedChannelConfig & 0x8000L) == 0x8000L) {
                channelCount++;
            }
            if ((maskedChannelConfig & 0x4000L) == 0x4000L) {
                channelCount++;
            }
            if ((maskedChannelConfig & 0x2000L) == 0x2000L) {
                channelCount++;
            }
            if ((maskedChannelConfig & 0x1000L) == 0x1000L) {
                channelCount++;
            }
            if ((maskedChannelConfig & 0x0800L) == 0x0800L) {
                channelCount++;
            }
            if ((maskedChannelConfig & 0x0001L) == 0x0001L) {
                channelCount++;
            }
            // Skip anything else
            do {
                // Moves to the closing AudioChannelConfiguration tag, so the caller continues
                // after this element.
                parser.next();
            } while (!aft.a_4(parser, "AudioChannelConfiguration"));
            return channelCount;
        }
    }

    @Override
    public Pair<String, rz.a> parseContentProtection(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        byte[] applicableDataUntilNextPeriod;
        UUID uuid = null;
        applicableDataUntilNextPeriod = null;

        rz.a playReady = null;

        do {
            xpp.next();
            // Base64 text of cenc:pssh becomes the scheme data. When ty.a_5 yields no UUID, one is
            // taken from a urn:uuid: schemeIdUri, then from a Widevine header, then from a
            // PlayReady header, in that order.
            if (aft.b_3(xpp, "cenc:pssh") && xpp.next() == XmlPullParser.TEXT) {
                applicableDataUntilNextPeriod = Base64.decode(xpp.getText(), Base64.DEFAULT);
                uuid = ty.a_5(applicableDataUntilNextPeriod);
                if (uuid == null) {
                    if (schemeIdUri != null && schemeIdUri.startsWith("urn:uuid:")) {
                        // UUID.fromString throws IllegalArgumentException if the rest of the URI
                        // is malformed.
                        uuid = UUID.fromString(schemeIdUri.substring("urn:uuid:".length()));
                    }
                    if (uuid == null) {
                        if (DrmUtils.isWidevineHeader(applicableDataUntilNextPeriod)) {
                            uuid = SdkConsts.WIDEVINE_UUID;
                        } else if (DrmUtils.isPlayreadyHeader(applicableDataUntilNextPeriod)) {
                            uuid = SdkConsts.PLAYREADY_UUID;
                        }
                    }
                    if (uuid != null) {
                        // A derived UUID is always passed with the data through ty.a before being
                        // stored.
                        applicableDataUntilNextPeriod = ty.a(uuid, applicableDataUntilNextPeriod);
                        Log.d(TAG, "Wrapped CENC:PSSH into new PSSH-Box after identifying UUID " + uuid);
                    } else {
                        // A cenc:pssh whose UUID cannot be determined fails the whole parse rather
                        // than skipping the element.
                        throw new qj("Invalid pssh atom in cenc:pssh element. Unable to extract UUID for scheme data!");
                    }
                }
            } else if (aft.b_3(xpp, "mspr:pro") && xpp.next() == XmlPullParser.TEXT) {
                // Only the last mspr:pro element is kept, and it is used only if no cenc:pssh
                // supplied a UUID.
                byte[] prData = Base64.decode(xpp.getText(), Base64.DEFAULT);
                playReady = new rz.a(SdkConsts.PLAYREADY_UUID, "video/mp4", prData);
            }
        } while (!aft.a_4(xpp, "ContentProtection"));

        Pair<String, rz.a> returnValue = null;

        // cenc:pssh data takes precedence over mspr:pro whenever a UUID was found.
        if (playReady != null && uuid == null) {
            returnValue = new Pair<>(null, buildContentProtection(schemeIdUri, SdkConsts.PLAYREADY_UUID, playReady.a_6));
        } else if (applicableDataUntilNextPeriod != null && uuid != null) {
            returnValue = new Pair<>(null, buildContentProtection(schemeIdUri, uuid, applicableDataUntilNextPeriod));
        } else {
            Log.d(TAG, "Skipped unsupported ContentProtection element");
            // Unsupported elements return a pair of nulls, never null itself.
            returnValue = new Pair<>(null, null);
        }
        return returnValue;
    }

    @Override
    public Pair<aaa, Long> parsePeriod(XmlPullParser xpp, String assetId, long defaultStart) throws IOException, XmlPullParserException {
        String id = xpp.getAttributeValue(null, "id");
        long startNumber = parseDuration(xpp, "start", defaultStart);
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        aae currentAdaptationSet = null;
        List<zv> adaptationSets = new ArrayList<>();
        List<zz> eventStreams = new ArrayList<>();
        boolean usableBaseUrlExists = false;
        // A prescanned URL takes precedence, and it also blocks any BaseURL inside this Period
        // from being used.
        if (periodBaseUrls != null && periodBaseUrls.size() > periodCounter && periodBaseUrls.get(periodCounter) != null) {
            assetId = periodBaseUrls.get(periodCounter);
            usableBaseUrlExists = true;
        }
        // The counter advances for every Period, including those without a prescanned URL.
        periodCounter++;
        do {
            xpp.next();
            if (aft.b_3(xpp, "BaseURL")) {
                // To ensure we only pick the base URL for the given period we stop once we found it
                if (!usableBaseUrlExists) {
                    assetId = parseBaseUrl(xpp, assetId);
                    usableBaseUrlExists = true;
                }
            } else if (aft.b_3(xpp, "AdaptationSet")) {
                // Each AdaptationSet gets only the Period-level segment base that appeared before
                // it. Later ones replace it for the sets that follow.
                adaptationSets.add(parseAdaptationSet(xpp, assetId, currentAdaptationSet));
            } else if (aft.b_3(xpp, "EventStream")) {
                eventStreams.add(parseEventStream(xpp));
            } else if (aft.b_3(xpp, "SegmentBase")) {
                currentAdaptationSet = parseSegmentBase(xpp, null);
            } else if (aft.b_3(xpp, "SegmentList")) {
                currentAdaptationSet = parseSegmentList(xpp, null);
            } else if (aft.b_3(xpp, "SegmentTemplate")) {
                currentAdaptationSet = parseSegmentTemplate(xpp, null, Collections.emptyList());
            }
        } while (!aft.a_4(xpp, "Period"));
        // Merging runs per Period, after all of its adaptation sets are parsed.
        return Pair.create(buildPeriod(id, startNumber, mergeVideoAdaptationSets? mergeVideoAdaptationSets(adaptationSets) : adaptationSets, eventStreams), durationMs);
    }

    protected void prescanForPeriodBaseUrls(Uri uri, InputStream stream) throws qj {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(stream, null);
            // The document must open directly with the MPD element; anything else is rejected.
            if (xpp.next() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new qj("inputStream does not contain a valid media presentation description");
            }
            // Until an MPD-level BaseURL is found, Period BaseURLs resolve against the manifest
            // uri.
            String baseUrl = uri.toString();
            boolean usableBaseUrlExists = false;
            // We need a mini SAX parsing here as every that we can find either a Period with a BaseURL
            // or the global level BaseURL
            periodBaseUrls = new ArrayList<>();
            do {
                xpp.next();
                // Only the first BaseURL outside a Period is taken. Period URLs resolve against
                // whatever base is known when they are reached.
                if (aft.b_3(xpp, "BaseURL")) {
                    if (!usableBaseUrlExists) {
                        baseUrl = parseBaseUrl(xpp, baseUrl);
                        usableBaseUrlExists = true;
                    }
                } else if (aft.b_3(xpp, "Period")) {
                    // This works only in a correct XML file as one BaseURL may live inside a Period
                    int depth = (xpp.getDepth() + 1);
                    String periodBaseUrl = null;
                    do {
                        xpp.next();
                        if (aft.b_3(xpp, "BaseURL")) {
                            // Make sure we only collect BaseURLs that live at the depth of Period+1
                            if (xpp.getDepth() == depth && periodBaseUrl == null) {
                                // Only the first direct BaseURL of a Period is kept.
                                periodBaseUrl = parseBaseUrl(xpp, baseUrl);
                            }
                        }
                    } while (!aft.a_4(xpp, "Period"));
                    // Every Period adds one entry, null when it has no direct BaseURL.
                    periodBaseUrls.add(periodBaseUrl);
                }
            } while (!aft.a_4(xpp, "MPD"));
        } catch (Exception e) {
            // Any failure, including I/O and XML errors, is reported as the same qj.
            throw new qj("inputStream does not contain a valid media presentation description");
        }
    }
}
