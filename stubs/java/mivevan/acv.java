// Stand-in for the media engine's Tx3gDecoder (obfuscated name acv, loaded by name by ExoSubtitlesRendererPlugin):
// decodes nothing.
package mivevan;

public final class acv implements abr {
}
