// Stand-in for the media engine's TransferListener (obfuscated name aeo; readable alias TransferListener).
package mivevan;

public interface aeo {
    void onTransferInitializing(aea source, aed dataSpec, boolean isNetwork);

    void onTransferStart(aea source, aed dataSpec, boolean isNetwork);

    void onBytesTransferred(aea source, aed dataSpec, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(aea source, aed dataSpec, boolean isNetwork);
}
