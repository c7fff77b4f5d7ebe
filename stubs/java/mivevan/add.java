// Stand-in for the media engine's WebvttDecoder (obfuscated name add, loaded by name by ExoSubtitlesRendererPlugin):
// decodes nothing.
package mivevan;

public final class add implements abr {
}
