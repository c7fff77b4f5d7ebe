// Stand-in for the media engine's DefaultDashChunkSource (obfuscated name zs): its Factory keeps the data source
// factory.
package mivevan;

public interface zs {
    /** Factory */
    final class a {
        private final aea.a dataSourceFactory;

        public a(aea.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
