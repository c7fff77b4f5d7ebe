// Stand-in for the media engine's Format under its readable name: an alias of qc, which carries the values.
package mivevan;

import java.util.List;

public class Format extends MediaFormatInfo {
    public static final int NO_VALUE = -1;

    Format(String id, String label, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
           int maxInputSize, int width, int height, float frameRate, float pixelWidthHeightRatio,
           float pictureWidthHeightRatio, float maxPlayoutRate, int channelCount, int sampleRate,
           int accessibilityChannel, int selectionFlags, int roleFlags, String language, List<byte[]> initializationData,
           rz drmInitData, long subsampleOffsetUs, Metadata metadata) {
        super(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                pixelWidthHeightRatio, pictureWidthHeightRatio, maxPlayoutRate, channelCount, sampleRate,
                accessibilityChannel, selectionFlags, roleFlags, language, initializationData, drmInitData,
                subsampleOffsetUs, metadata);
    }
}
