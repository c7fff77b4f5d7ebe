// Stand-in for the media engine's MediaCodecSelector under its readable name: an alias of wa.
package mivevan;

public interface MediaCodecSelector extends wa {
}
