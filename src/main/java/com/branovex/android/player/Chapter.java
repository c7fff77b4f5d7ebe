/*
 * Marks a point in media with an optional title and image, an optional end position and a
 * highlight flag that callers set and read; isShown reports whether a position lies within the
 * chapter, which needs an end position of zero or more.
 */
package com.branovex.android.player;

import android.net.Uri;

public class Chapter {
    public final long positionMs;
    public final String title;
    public final Uri imageUrl;
    private boolean highlighted;
    private long endPositionMs;

    public Chapter(long positionMs) {
        // The shorter constructors chain down to the full one with a null title, a null image and
        // an end of -1.
        this(positionMs, null);
    }

    public Chapter(long positionMs, String title) {
        this(positionMs, title, null);
    }

    public Chapter(long positionMs, long endPositionMs, String title, Uri imageUrl) {
        this.positionMs = positionMs;
        this.endPositionMs = endPositionMs;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public Chapter(long positionMs, String title, Uri imageUrl) {
        this(positionMs, -1, title, imageUrl);
    }

    /**
     * @return when this chapter ends in milliseconds, or a negative value (<code>-1</code> by default)
     * if it has no end time.
     */
    public long getEndPositionMs() {
        return endPositionMs;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isShown(long positionMs) {
        // Without an end time the chapter is never shown, not even at its start. Both ends are
        // inclusive: for 10000 to 20000 ms, positions 10000 and 20000 are shown and 20001 is not.
        if (endPositionMs < 0) {
            return false;
        }
        return positionMs >= this.positionMs && positionMs <= this.endPositionMs;
    }

    public void setEndPositionMs(long endPositionMs) {
        this.endPositionMs = endPositionMs;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
