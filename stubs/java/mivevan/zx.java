// Stand-in for the media engine's DashManifestParser (obfuscated name zx): builds, parses no MPD.
package mivevan;

import android.net.Uri;
import android.util.Pair;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The build methods make the model from the values given and the attribute helpers read attributes; parsing a
 * whole MPD structure (manifest, period, adaptation set, segment and protection elements) is the engine's and
 * not part of the stand-in: those throw qj.
 */
public class zx {
    private static final Pattern XS_DURATION = Pattern.compile(
            "^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$");

    public zx() {
    }

    private static qj notInStandIn(String element) {
        return new qj("Parsing the DASH " + element + " is not part of the engine stand-in");
    }

    public zw parse(Uri uri, InputStream inputStream) throws IOException {
        throw notInStandIn("manifest");
    }

    public Pair<aaa, Long> parsePeriod(XmlPullParser xpp, String baseUrl, long defaultStartMs)
            throws XmlPullParserException, IOException {
        throw notInStandIn("Period");
    }

    public zv parseAdaptationSet(XmlPullParser xpp, String baseUrl, aae segmentBase)
            throws XmlPullParserException, IOException {
        throw notInStandIn("AdaptationSet");
    }

    public Pair<String, rz.a> parseContentProtection(XmlPullParser xpp) throws XmlPullParserException, IOException {
        throw notInStandIn("ContentProtection");
    }

    protected aae parseSegmentBase(XmlPullParser xpp, aae parent) throws XmlPullParserException, IOException {
        throw notInStandIn("SegmentBase");
    }

    protected aae parseSegmentList(XmlPullParser xpp, aae parent) throws XmlPullParserException, IOException {
        throw notInStandIn("SegmentList");
    }

    protected aae parseSegmentTemplate(XmlPullParser xpp, aae parent, List<?> adaptationSetSupplementalProperties)
            throws XmlPullParserException, IOException {
        throw notInStandIn("SegmentTemplate");
    }

    /** The channel count in the element's value attribute. */
    public int parseAudioChannelConfiguration(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Reads the value attribute whatever the schemeIdUri; the engine's parser checks the
        // scheme first and reads some schemes' values in other ways.
        int channelCount = parseInt(xpp, "value", Format.NO_VALUE);
        skipToEndTag(xpp, "AudioChannelConfiguration");
        return channelCount;
    }

    /** The EventStream element's attributes; its events are not read. */
    protected zz parseEventStream(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", "");
        String value = parseString(xpp, "value", "");
        long timescale = parseLong(xpp, "timescale", 1);
        skipToEndTag(xpp, "EventStream");
        return new zz(schemeIdUri, value, timescale);
    }

    public qc buildFormat(String id, String containerMimeType, String sampleMimeType, int bitrate, int width,
                          float frameRate, float pixelWidthHeightRatio, float maxPlayoutRate, float volumeScaling,
                          int channelCount, int audioSamplingRate, int selectionFlags, String language,
                          List<zy> roleDescriptors, List<zy> accessibilityDescriptors, String codecs,
                          List<zy> supplementalProperties) {
        // The role, accessibility and supplemental descriptors go unused here, whereas the
        // engine's buildFormat reads them, for example for the accessibility channel of text
        // tracks.
        return new Format(id, null, containerMimeType, sampleMimeType, codecs, bitrate, Format.NO_VALUE, width,
                Format.NO_VALUE, frameRate, pixelWidthHeightRatio, Format.NO_VALUE, maxPlayoutRate, channelCount,
                audioSamplingRate, Format.NO_VALUE, selectionFlags, 0, language, null, null, Long.MAX_VALUE, null);
    }

    public aae.c buildSegmentTemplate(aac initialization, long timescale, long presentationTimeOffset,
                                      double availabilityStartTimeOffsetSecs, long periodStartUnixTimeMs,
                                      long startNumber, long availabilityTimeOffsetUs, List<aae.d> timeline,
                                      aag initializationTemplate, aag mediaTemplate) {
        return new aae.c(initialization, timescale, presentationTimeOffset, availabilityStartTimeOffsetSecs,
                periodStartUnixTimeMs, startNumber, availabilityTimeOffsetUs, timeline, initializationTemplate,
                mediaTemplate);
    }

    protected aaa buildPeriod(String id, long startMs, List<zv> adaptationSets, List<zz> eventStreams) {
        return new aaa(id, startMs, adaptationSets, eventStreams);
    }

    protected static String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl)
            throws XmlPullParserException, IOException {
        xpp.next();
        String text = xpp.getText() == null ? "" : xpp.getText().trim();
        if (parentBaseUrl == null) {
            return text;
        }
        return java.net.URI.create(parentBaseUrl).resolve(text).toString();
    }

    /** An xs:duration attribute in milliseconds, or the default. */
    protected static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        Matcher matcher = XS_DURATION.matcher(value);
        if (!matcher.matches()) {
            // A plain number is taken as seconds here; the engine's xs:duration parser takes such
            // a value as hours.
            return (long) (Double.parseDouble(value) * 1000);
        }
        double durationSeconds = 0;
        durationSeconds += group(matcher, 3) * 31556908;
        durationSeconds += group(matcher, 5) * 2629739;
        durationSeconds += group(matcher, 7) * 86400;
        durationSeconds += group(matcher, 10) * 3600;
        durationSeconds += group(matcher, 12) * 60;
        durationSeconds += group(matcher, 14);
        long durationMillis = (long) (durationSeconds * 1000);
        return matcher.group(1) != null ? -durationMillis : durationMillis;
    }

    private static double group(Matcher matcher, int index) {
        String group = matcher.group(index);
        // An empty count, as in PD, counts as 0 here, where the engine's parser throws
        // NumberFormatException.
        return group == null || group.isEmpty() ? 0 : Double.parseDouble(group);
    }

    protected static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    protected static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    protected static String parseString(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    private static void skipToEndTag(XmlPullParser xpp, String name) throws XmlPullParserException, IOException {
        while (!aft.a_4(xpp, name)) {
            xpp.next();
        }
    }
}
