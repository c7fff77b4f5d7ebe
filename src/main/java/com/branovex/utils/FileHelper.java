/*
 * Builds the relative path of a downloaded resource's local copy from the host and path of its
 * Uri.
 */
package com.branovex.utils;

import android.net.Uri;

/**
 * Maps remote resources to their place below a download folder.
 */
public class FileHelper {

    /**
     * Gives the path of the local copy of a remote resource relative to the download folder: the
     * host followed by the path, e.g. http://cdn.example/a/m.mpd gives /cdn.example/a/m.mpd.
     */
    public static String convertToLocalFilePath(Uri uri) {
        // A missing host drops the leading segment, so a relative Uri such as a/m.mpd gives just
        // a/m.mpd; query and fragment never appear in the result.
        String host = uri.getHost() == null ? "" : "/" + uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return host + path;
    }
}
