package com.branovex.android.downloader;

import android.net.Uri;
import android.util.Pair;

import com.branovex.utils.IOUtils;
import com.branovex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerUtils {

    /**
     * Returns the {@link Uri} which points to the main manifest inside the given zip file,
     * as named by the zip file's meta data.
     *
     * @param manifestFile the zip file
     * @return the zip uri of the manifest entry
     */
    public static Uri getManifestUrl(File manifestFile) throws IOException, JSONException {
        JSONObject metaData = readMetaData(manifestFile);
        return getManifestUrl(manifestFile, metaData);
    }

    public static Uri getManifestUrl(File manifestFile, JSONObject metaData) throws IOException, JSONException {
        // Null meta data means the zip has no meta.json entry.
        if (metaData == null) {
            throw new IOException("No meta-data found in zip file");
        }

        // getString throws JSONException when the key is absent, so the null check below is only a
        // fallback.
        String manifestEntry = metaData.getString("manifest");
        if (manifestEntry == null) {
            throw new IOException("No Manifest entry found in meta-data");
        }

        // Gives zip:<absolute zip path>/<entry>, for example zip:/data/a.zip/manifest.mpd;
        // splitEntryPath splits it again later.
        return new Uri.Builder()
                .scheme("zip")
                .encodedPath(manifestFile.getAbsolutePath())
                .appendEncodedPath(manifestEntry)
                .build();
    }

    /**
     * Reads the {@code meta.json} entry of the zip file.
     *
     * @param manifestFile the path to the zip file
     * @return the meta data or null if there is none
     */
    public static JSONObject readMetaData(File manifestFile) throws IOException, JSONException {
        ZipFile zipFile = null;
        InputStream is = null;
        try {
            zipFile = new ZipFile(manifestFile);
            final ZipEntry entry = zipFile.getEntry("meta.json");
            if (entry != null) {
                is = zipFile.getInputStream(entry);
                // Returns from inside try, so the finally block still closes the stream and the
                // zip.
                return new JSONObject(IOUtils.toString(is));
            }
        } finally {
            IOUtils.closeQuietly(is);
            if (zipFile != null) {
                // Unlike the stream, this close is not quiet, so a failure here is thrown to the
                // caller.
                zipFile.close();
            }
        }
        return null;
    }

    /**
     * Given an {@link Uri} which matches one of the zipped download entries this
     * method will return the actual local file path and entry path.
     * <p/>
     * The {@link Uri} can have any number of Uri segments after the
     * local file path, so segments are moved to the entry path until an existing file is found.
     *
     * @return the pair where the first component is the path and the second component is the internal
     * path to the resource. <code>null</code> if not found.
     */
    public static Pair<String, String> splitEntryPath(Uri downloadRoot) {
        final List<String> segments = new ArrayList<>(downloadRoot.getPathSegments());
        final List<String> entrySegments = new ArrayList<>();

        // Walks from the longest path to the shortest. For /d/a.zip/x/m.mpd it tries the whole
        // path, then /d/a.zip/x, then /d/a.zip, and returns ("/d/a.zip", "x/m.mpd") at the first
        // one that exists.
        for (int i = segments.size() - 1; i >= 0; i--) {
            File zipFile = new File("/", StringUtils.join(segments, "/"));
            if (zipFile.exists()) {
                return new Pair<>(zipFile.getAbsolutePath(), StringUtils.join(entrySegments, "/"));
            }
            // Move the last segment over to the entry path
            entrySegments.add(0, segments.remove(i));
        }
        // Reached when no prefix of the path exists, including a Uri with no path segments.
        return null;
    }

}
