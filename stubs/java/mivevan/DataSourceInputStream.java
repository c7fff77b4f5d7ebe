// Stand-in for the media engine's DataSourceInputStream under its readable name: an alias of aec.
package mivevan;

import java.io.IOException;

public class DataSourceInputStream extends aec {
    public DataSourceInputStream(aea dataSource, aed dataSpec) {
        super(dataSource, dataSpec);
    }

    public void open() throws IOException {
        a();
    }
}
