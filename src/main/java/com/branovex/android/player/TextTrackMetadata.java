/*
 * Carries a subtitle track's url and name in two public final fields that only the constructor
 * sets.
 */
package com.branovex.android.player;

import mivevan.wd;

/**
 * Metadata entry that marks the format of a sideloaded subtitle track with its url and name, so
 * the track selector can tell the track apart from the stream's own.
 */
public class TextTrackMetadata implements wd.a {

    public final String url;
    public final String name;

    public TextTrackMetadata(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
