// Stand-in for the media engine's VideoRendererEventListener (obfuscated name agc). The callbacks are declared on
// the readable VideoRendererEventListener, which the project implements; the stand-in renders nothing to call them.
package mivevan;

public interface agc {
}
