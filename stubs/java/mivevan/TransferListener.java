// Stand-in for the media engine's TransferListener under its readable name: an alias of aeo.
package mivevan;

public interface TransferListener extends aeo {
    /** The given aeo under this name. */
    static TransferListener of(aeo listener) {
        return new TransferListener() {
            @Override
            public void onTransferInitializing(aea source, aed dataSpec, boolean isNetwork) {
                listener.onTransferInitializing(source, dataSpec, isNetwork);
            }

            @Override
            public void onTransferStart(aea source, aed dataSpec, boolean isNetwork) {
                listener.onTransferStart(source, dataSpec, isNetwork);
            }

            @Override
            public void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred) {
                listener.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
            }

            @Override
            public void onTransferEnd(aea source, aed dataSpec, boolean isNetwork) {
                listener.onTransferEnd(source, dataSpec, isNetwork);
            }
        };
    }
}
