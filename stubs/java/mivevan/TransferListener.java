// Stand-in for the media engine's TransferListener under its readable name: the transfer callbacks; aeo, the
// engine's, extends it.
package mivevan;

public interface TransferListener {
    void onTransferStart(aea source, aed dataSpec, boolean isNetwork);

    void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(aea source, aed dataSpec, boolean isNetwork);
}
