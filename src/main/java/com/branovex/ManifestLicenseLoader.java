/*
 * Looks up the licence key in the application's manifest meta-data on every call and returns it as
 * UTF-8 bytes. A missing entry, or one that is not a string, fails with an exception.
 */
package com.branovex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.Charset;

/**
 * Licence loader that reads the key from the application's manifest meta-data, entry
 * {@link #META_DATA_KEY}.
 */
public class ManifestLicenseLoader implements LicenseLoader {

    public static final String META_DATA_KEY = "com.branovex.license";

    private final Context context;

    public ManifestLicenseLoader(Context context) {
        // Only the application context is kept, so the loader does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public byte[] getLicenseData() throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // metaData is null when the manifest declares no meta-data at all, and getString gives
        // null for a missing entry or one that is not a string.
        String key = metaData != null ? metaData.getString(META_DATA_KEY) : null;

        if (key == null) {
            throw new IllegalStateException("No license key found in the manifest meta-data " + META_DATA_KEY);
        }
        return key.getBytes(Charset.forName("UTF-8"));
    }
}
