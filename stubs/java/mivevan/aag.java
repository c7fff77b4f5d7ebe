// Stand-in for the media engine's UrlTemplate (obfuscated name aag): a plain type.
package mivevan;

public final class aag {
}
