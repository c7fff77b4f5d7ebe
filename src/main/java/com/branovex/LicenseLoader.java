package com.branovex;

/**
 * Supplies the raw licence key that the SDK sends with each playback registration.
 */
public interface LicenseLoader {

    /**
     * @return the licence key bytes.
     * @throws Exception if the licence cannot be read.
     */
    byte[] getLicenseData() throws Exception;
}
