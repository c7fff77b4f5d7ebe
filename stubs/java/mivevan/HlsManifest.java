// Stand-in for the media engine's HlsManifest: keeps its master playlist.
package mivevan;

public final class HlsManifest {
    public final HlsMasterPlaylist masterPlaylist;

    public HlsManifest(HlsMasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }
}
