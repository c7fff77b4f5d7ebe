// Stand-in for the media engine's RendererCapabilities (obfuscated name qp; readable alias RendererCapabilities).
package mivevan;

public interface qp {
    int getTrackType();

    int supportsFormat(qc format) throws pw;

    int supportsMixedMimeTypeAdaptation();
}
