// Stand-in for the media engine's DataSource under its readable name (an aea).
package mivevan;

import java.io.IOException;

/** An aea whose implementers take the readable DataSpec and TransferListener; the aea methods hand on to them. */
public interface DataSource extends aea {
    void addTransferListener(TransferListener transferListener);

    long open(DataSpec dataSpec) throws IOException;

    @Override
    default void addTransferListener(aeo transferListener) {
        addTransferListener((TransferListener) transferListener);
    }

    @Override
    default long open(aed dataSpec) throws IOException {
        return open(dataSpec instanceof DataSpec ? (DataSpec) dataSpec : new DataSpec(dataSpec));
    }
}
