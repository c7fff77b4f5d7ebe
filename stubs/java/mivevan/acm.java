// Stand-in for the media engine's SubripDecoder (obfuscated name acm, loaded by name by ExoSubtitlesRendererPlugin):
// decodes nothing.
package mivevan;

public final class acm implements abr {
}
