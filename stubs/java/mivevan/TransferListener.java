// Stand-in for the media engine's TransferListener under its readable name.
package mivevan;

/** The transfer callbacks; aeo, the engine's, extends it. */
public interface TransferListener {
    void onTransferStart(aea source, aed dataSpec, boolean isNetwork);

    void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(aea source, aed dataSpec, boolean isNetwork);
}
