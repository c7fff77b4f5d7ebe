// Stand-in for the media engine's DefaultSsChunkSource: its Factory keeps the data source factory.
package mivevan;

public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory {
        private final aea.a dataSourceFactory;

        public Factory(aea.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
