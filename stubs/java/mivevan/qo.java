// Stand-in for the media engine's Renderer (obfuscated name qo; readable alias Renderer).
package mivevan;

public interface qo {
    int getTrackType();

    ym getStream();
}
