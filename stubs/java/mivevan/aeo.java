// Stand-in for the media engine's TransferListener (obfuscated name aeo): the readable TransferListener with the
// engine's added callback.
package mivevan;

public interface aeo extends TransferListener {
    void onTransferInitializing(aea source, aed dataSpec, boolean isNetwork);
}
