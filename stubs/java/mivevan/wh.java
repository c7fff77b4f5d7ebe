// Stand-in for the media engine's MetadataOutput (obfuscated name wh).
package mivevan;

public interface wh {
    void onMetadata(wd metadata);
}
