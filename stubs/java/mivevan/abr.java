// Stand-in for the media engine's SubtitleDecoder (obfuscated name abr): only the type is used.
package mivevan;

public interface abr {
}
