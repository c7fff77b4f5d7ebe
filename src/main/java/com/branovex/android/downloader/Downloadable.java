package com.branovex.android.downloader;

/**
 * Marks a plugin that downloads content for offline playback; registered with
 * PlayerSDK.register(Downloadable).
 */
public interface Downloadable {
}
