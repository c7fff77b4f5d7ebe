// Stand-in for the media engine's TransferListener (obfuscated name aeo).
package mivevan;

/** The readable TransferListener with the engine's added callback. */
public interface aeo extends TransferListener {
    void onTransferInitializing(aea source, aed dataSpec, boolean isNetwork);
}
