// Stand-in for the media engine's TtmlDecoder (obfuscated name aco, loaded by name by ExoSubtitlesRendererPlugin):
// decodes nothing.
package mivevan;

public final class aco implements abr {
}
