// Stand-in for the media engine's ChunkExtractorWrapper (obfuscated name zd).
package mivevan;

/** Keeps its extractor and the track output provider it is given; the stand-in extracts no sample formats. */
public final class zd {
    /** extractor */
    public final so a_8;
    private final int primaryTrackType;
    private final qc primaryTrackManifestFormat;
    private zd.b trackOutputProvider;

    public zd(so extractor, int primaryTrackType, qc primaryTrackManifestFormat) {
        this.a_8 = extractor;
        this.primaryTrackType = primaryTrackType;
        this.primaryTrackManifestFormat = primaryTrackManifestFormat;
    }

    /** init */
    public void a(zd.b trackOutputProvider, long startTimeUs, long endTimeUs) {
        // Only stores; the engine's init also initialises the extractor, then seeks it on later
        // calls.
        this.trackOutputProvider = trackOutputProvider;
    }

    /** getSampleFormats: none, as nothing is extracted. */
    public qc[] a_5() {
        return null;
    }

    /** TrackOutputProvider */
    public interface b {
        sy track(int id, int type);
    }
}
