// Stand-in for the media engine's DecoderCounters (obfuscated name ru): counts nothing.
package mivevan;

/** Decoder event counts; the project only passes them on, and the stand-in (decoding nothing) keeps none. */
public class ru {
}
