// Stand-in for the media engine's Format under its vendor name MediaFormatInfo: an alias of qc, which holds the values.
package mivevan;

import java.util.List;

public class MediaFormatInfo extends qc {
    MediaFormatInfo(String id, String label, String containerMimeType, String sampleMimeType, String codecs,
                    int bitrate, int maxInputSize, int width, int height, float frameRate, float pixelWidthHeightRatio,
                    float pictureWidthHeightRatio, float maxPlayoutRate, int channelCount, int sampleRate,
                    int accessibilityChannel, int selectionFlags, int roleFlags, String language,
                    List<byte[]> initializationData, rz drmInitData, long subsampleOffsetUs, Metadata metadata) {
        super(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                pixelWidthHeightRatio, pictureWidthHeightRatio, maxPlayoutRate, channelCount, sampleRate,
                accessibilityChannel, selectionFlags, roleFlags, language, initializationData, drmInitData,
                subsampleOffsetUs, metadata);
    }

    public static MediaFormatInfo createVideoContainerFormat(String id, String label, String containerMimeType,
            String sampleMimeType, String codecs, int bitrate, int width, int height, float pixelWidthHeightRatio,
            float pictureWidthHeightRatio, float frameRate, float maxPlayoutRate, List<byte[]> initializationData,
            int selectionFlags, int roleFlags) {
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, Format.NO_VALUE, width, height,
                frameRate, pixelWidthHeightRatio, pictureWidthHeightRatio, maxPlayoutRate, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, selectionFlags, roleFlags, null, initializationData, null,
                Long.MAX_VALUE, null);
    }
}
