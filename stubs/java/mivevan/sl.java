// Stand-in for the media engine's DefaultExtractorInput (obfuscated name sl): keeps its source, position and length.
package mivevan;

public final class sl implements sp {
    private final aea dataSource;
    private final long position;
    private final long length;

    /**
     * Keeps the source and bounds only and offers no reads, where the library's input reads
     * through the source.
     */
    public sl(aea dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
    }
}
