// Stand-in for the Java binding of the native ABR library's BitrateInfo (a bitrate estimate and
// whether it is still the configured default). The library is not here.
package com.branovex.abr.gen;

public class BitrateInfo {

    private final long bitrate;
    private final boolean isDefault;

    public BitrateInfo(long bitrate, boolean isDefault) {
        this.bitrate = bitrate;
        this.isDefault = isDefault;
    }

    public long getBitrate() {
        return bitrate;
    }

    public boolean getIsDefault() {
        return isDefault;
    }
}
