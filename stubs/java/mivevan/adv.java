// Stand-in for the media engine's Allocator (obfuscated name adv).
package mivevan;

public interface adv {
    /** getTotalBytesAllocated */
    int a();
}
