// Stand-in for the media engine's MediaPeriod (obfuscated name yd): only the type is used.
package mivevan;

public interface yd {
}
