// Stand-in for the media engine's Cea608Decoder (obfuscated name aby, loaded by name by ExoSubtitlesRendererPlugin):
// keeps its MIME type and accessibility channel; decodes nothing.
package mivevan;

public final class aby implements abr {
    private final String mimeType;
    private final int accessibilityChannel;

    public aby(String mimeType, int accessibilityChannel) {
        this.mimeType = mimeType;
        this.accessibilityChannel = accessibilityChannel;
    }
}
