// Stand-in for the media engine's VideoRendererEventListener (obfuscated name agc).
package mivevan;

/**
 * The callbacks are declared on the readable VideoRendererEventListener, which the project implements; the
 * stand-in renders nothing to call them.
 */
public interface agc {
}
