package de.briredex.videoplayer.lib.listener;

/**
 * Interface for any error during loading video data
 */
public interface LoadingErrorListener {
    /**
     * Only these three codes are sent by the loaders shown; numbering starts at 2.
     */
    public static final int NETWORK_ERROR = 2;
    public static final int UNEXPECTED_ERROR = 3;
    public static final int TIMEOUT = 4;

    public void onError(int errorType);
}
