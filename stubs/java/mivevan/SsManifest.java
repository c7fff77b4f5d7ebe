// Stand-in for the media engine's SsManifest: keeps its protection element and stream elements.
package mivevan;

import android.net.Uri;

import java.util.UUID;

public class SsManifest {
    public final ProtectionElement protectionElement;
    public final StreamElement[] streamElements;

    public SsManifest(ProtectionElement protectionElement, StreamElement[] streamElements) {
        this.protectionElement = protectionElement;
        this.streamElements = streamElements;
    }

    public static class ProtectionElement {
        public final UUID uuid;
        public final byte[] data;

        public ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    public static class StreamElement {
        private final String baseUri;
        private final String chunkTemplate;
        private final int[] bitrates;
        private final long[] chunkStartTimes;

        public StreamElement(String baseUri, String chunkTemplate, int[] bitrates, long[] chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.bitrates = bitrates;
            this.chunkStartTimes = chunkStartTimes;
        }

        /** The chunk's URI: the template with the track's bitrate and the chunk's start time, on the base URI. */
        public Uri buildRequestUri(int track, int chunkIndex) {
            String chunkUrl = chunkTemplate
                    .replace("{bitrate}", Integer.toString(bitrates[track]))
                    .replace("{Bitrate}", Integer.toString(bitrates[track]))
                    .replace("{start time}", Long.toString(chunkStartTimes[chunkIndex]))
                    .replace("{start_time}", Long.toString(chunkStartTimes[chunkIndex]));
            // java.net.URI.create throws IllegalArgumentException on characters such as spaces,
            // which ExoPlayer's string-based UriUtil resolution accepts.
            return Uri.parse(java.net.URI.create(baseUri).resolve(chunkUrl).toString());
        }
    }
}
