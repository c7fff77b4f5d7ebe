// Stand-in for the media engine's ExtractorInput (obfuscated name sp): only the type is used.
package mivevan;

public interface sp {
}
