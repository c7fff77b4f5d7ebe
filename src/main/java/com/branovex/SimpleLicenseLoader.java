/*
 * Returns a key given at construction as UTF-8 bytes. The null check runs on each call, so a null
 * key only fails when the licence is first requested.
 */
package com.branovex;

import java.nio.charset.Charset;

/**
 * Licence loader for a key handed over by the application as a string.
 */
public class SimpleLicenseLoader implements LicenseLoader {

    private final String licenseKey;

    public SimpleLicenseLoader(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    @Override
    public byte[] getLicenseData() throws Exception {
        if (licenseKey == null) {
            throw new IllegalStateException("No license key specified");
        }
        return licenseKey.getBytes(Charset.forName("UTF-8"));
    }
}
