// Stand-in for the media engine's DecoderCounters under its readable name: an alias of ru.
package mivevan;

public class DecoderCounters extends ru {
}
