/*
 * Pairs the video and audio DRM init data of one content in a holder with final fields. A null
 * entry means that track type has none.
 */
package com.branovex.android.drm;

import mivevan.rz;

/**
 * The DRM init data of a content's video and audio tracks; either can be null.
 */
public class DrmInitDataContainer {
    public final rz videoDrmInitData;
    public final rz audioDrmInitData;

    public DrmInitDataContainer(rz videoDrmInitData, rz audioDrmInitData) {
        this.videoDrmInitData = videoDrmInitData;
        this.audioDrmInitData = audioDrmInitData;
    }
}
