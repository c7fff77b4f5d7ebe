package de.briredex.videoplayer.lib.listener;

/**
 * Interface to know PA connect/disconnect activity through PA
 */
public interface PAStateListener {
    /**
     * Giving notification whether PA is ready to use or not
     * @param paAccess indicates whether PA is accessible or not
     */
    public void paStateReceived(boolean paAccess);
}
