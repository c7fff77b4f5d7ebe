// Stand-in for the media engine's Mp4WebvttDecoder (obfuscated name acy, loaded by name by ExoSubtitlesRendererPlugin):
// decodes nothing.
package mivevan;

public final class acy implements abr {
}
