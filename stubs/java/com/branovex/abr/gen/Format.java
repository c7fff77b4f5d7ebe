// Stand-in for the Java binding of the native ABR library's Format (bitrate and size of one video
// quality). The library is not here.
package com.branovex.abr.gen;

public class Format {

    private int bitrate;
    private int width;
    private int height;

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
