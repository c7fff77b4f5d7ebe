// Stand-in for the media engine's Renderer under its readable name: an alias of qo.
package mivevan;

public interface Renderer extends qo {
}
