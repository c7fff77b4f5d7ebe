package de.briredex.videoplayer.lib.listener;

/**
 * Interface to know IFE connect/disconnect activity through PA
 */
public interface IFEAccessListener {
    /**
     * Giving notification whether IFE is ready to use or not
     * @param ifeAccess indicates whether IFE is accessible or not
     */
    public void ifeAccessStateReceived(boolean ifeAccess);
}
