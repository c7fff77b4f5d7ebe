// Stand-in for the media engine's DefaultDashChunkSource (obfuscated name zs).
package mivevan;

/** Its Factory keeps the data source factory. */
public interface zs {
    /** Factory */
    final class a {
        private final aea.a dataSourceFactory;

        public a(aea.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
