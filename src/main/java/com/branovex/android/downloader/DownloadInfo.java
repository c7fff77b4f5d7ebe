/*
 * Saves the track choices of one download to a JSON file named download.info beside the downloaded
 * file, and reads them back. write stores video indices as given, audio and text tracks as
 * composite group/track ints built by TrackIndexConverter, and subtitle sideloaded tracks as
 * objects tagged with type 2. load parses that file back into an instance and leaves any part that
 * is absent or unreadable as null. The getters turn the stored ints into TrackIndexOverride
 * group/track pairs.
 */
package com.branovex.android.downloader;

import android.net.Uri;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import mivevan.afs;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {

    /**
     * Value 2 under this key marks a subtitle track, the only sideloaded type written or read.
     */
    private static final String KEY_SIDELOADED_TRACK_TYPE = "type";

    private static final String KEY_SUBTITLE_URL = "SUBTITLE_URL";
    private static final String KEY_SUBTITLE_MIME = "SUBTITLE_MIME";
    private static final String KEY_SUBTITLE_LANGUAGE = "SUBTITLE_LANGUAGE";
    private static final String KEY_SUBTITLE_NAME = "SUBTITLE_NAME";

    static final String FILE_NAME = "download.info";

    private static final String VIDEO_TRACKS_KEY = "videoTracks";
    private static final String AUDIO_TRACKS_KEY = "audioTracks";
    private static final String TEXT_TRACKS_KEY = "textTracks";
    private static final String SIDELOADED_TRACKS_KEY = "sideloadedTracks";

    /**
     * Raw indices as passed to write, not composite ints; null when nothing was loaded.
     */
    public final int[] videoTracks;
    private final int[] audioTracks;
    private final int[] subtitleTracks;
    private final List<Track> sideloadedTracks;

    /**
     * Any argument may be null, meaning the file held no usable value for it.
     */
    private DownloadInfo(int[] videoTracks, int[] audioTracks, int[] subtileTracks, List<Track> sideloadedTracks) {
        this.videoTracks = videoTracks;
        this.audioTracks = audioTracks;
        this.subtitleTracks = subtileTracks;
        this.sideloadedTracks = sideloadedTracks;
    }

    /**
     * Returns null for null input, otherwise one override per stored int. For example, 0x2F003
     * becomes group 3, track 2, while an int without the marker, such as 5, becomes group 5, track
     * 0.
     */
    private List<TrackIndexOverride> fromCompositeIndexArray(int[] indices) {
        List<TrackIndexOverride> result = null;
        if (indices != null) {
            result = new ArrayList<>();
            for (int index : indices) {
                int track = TrackIndexConverter.toTrackFromCompositeIndex(index);
                int group = TrackIndexConverter.toTrackGroupFromCompositeIndex(index);
                // Both converter calls test the same marker, so either both return -1 or neither
                // does.
                boolean invalidConversion = track == -1 && group == -1;
                if (invalidConversion) {
                    // Not a composite index, the value is used as the group index
                    result.add(new TrackIndexOverride(index, 0));
                } else {
                    result.add(new TrackIndexOverride(group, track));
                }
            }
        }
        return result;
    }

    /**
     * Never returns null. A null or empty path, an unparsable uri, a uri for which afs.a returns
     * false, or a missing info file all give an instance whose fields are all null.
     */
    public static DownloadInfo load(String path) {
        if (path == null || path.isEmpty()) {
            return new DownloadInfo(null, null, null, null);
        }
        // We expect a path, but in case we get a URL extract a path
        Uri uri;
        try {
            uri = Uri.parse(path);
        } catch (Exception e) {
            return new DownloadInfo(null, null, null, null);
        }

        if (!afs.a(uri)) {
            return new DownloadInfo(null, null, null, null);
        }
        // The info file is looked up in the parent directory of the uri's path: /a/b/manifest.mpd
        // gives /a/b/download.info, the same place write uses for its root.
        File file = new File(new File(uri.getPath()).getParentFile(), FILE_NAME);
        if (file.exists()) {
            JSONObject jsonObject = null;
            try {
                // A read or parse failure is only logged; jsonObject stays null and every field
                // comes back null.
                jsonObject = new JSONObject(IOUtils.toString(new BufferedInputStream(new FileInputStream(file))));
            } catch (Exception e) {
                Log.e("ContentValues", "Unable to parse download.info: " + e.getMessage());
            }
            int[] videoTracks = null;
            int[] audioTracks = null;
            int[] textTracks = null;
            List<Track> sideLoadedTracks = null;
            if (jsonObject != null) {
                // Each key is read in its own try, so a missing or malformed array leaves only
                // that field null. getJSONArray throws for a missing key.
                try {
                    videoTracks = readJSONIntArray(jsonObject.getJSONArray(VIDEO_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w("ContentValues", "Unable to parse download.info video tracks: " + e.getMessage());
                }
                try {
                    audioTracks = readJSONIntArray(jsonObject.getJSONArray(AUDIO_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w("ContentValues", "Unable to parse download.info audio tracks: " + e.getMessage());
                }
                try {
                    textTracks = readJSONIntArray(jsonObject.getJSONArray(TEXT_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w("ContentValues", "Unable to parse download.info text tracks: " + e.getMessage());
                }
                try {
                    sideLoadedTracks = readSideloadedArray(jsonObject.getJSONArray(SIDELOADED_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w("ContentValues", "Unable to parse download.info sideloaded tracks: " + e.getMessage());
                }
            }
            return new DownloadInfo(videoTracks, audioTracks, textTracks, sideLoadedTracks);
        }

        return new DownloadInfo(null, null, null, null);
    }

    private static int[] readJSONIntArray(JSONArray array) throws JSONException {
        // An empty stored array gives an empty int[] rather than null. The getters then return an
        // empty list for a saved empty choice, and null only when nothing was read.
        if (array == null || array.length() == 0) {
            return new int[0];
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            // getInt throws on an entry it can't convert, which drops the whole array in load.
            values[i] = array.getInt(i);
        }
        return values;
    }


    /**
     * Entries are handled one by one: a malformed entry or an unknown type is logged and skipped
     * without affecting the others. An empty or null input yields an immutable empty list.
     */
    private static List<Track> readSideloadedArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return Collections.emptyList();
        }
        final List<Track> tracks = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            SubtitleTrack track = null;
            try {
                final JSONObject jsonObject = array.getJSONObject(i);
                int type = jsonObject.getInt(KEY_SIDELOADED_TRACK_TYPE);
                switch (type) {
                    case 2: {
                        track = new SubtitleTrack();
                        // All four subtitle keys are required; if any one is missing the call
                        // throws and the catch below drops the entry.
                        track.setUrl(jsonObject.getString(KEY_SUBTITLE_URL));
                        track.setLanguage(jsonObject.getString(KEY_SUBTITLE_LANGUAGE));
                        track.setName(jsonObject.getString(KEY_SUBTITLE_NAME));
                        track.setMimeType(jsonObject.getString(KEY_SUBTITLE_MIME));
                        break;
                    }
                    default: {
                        Log.e("ContentValues", "Unsupported track type: " + type);
                    }
                }
            } catch (JSONException e) {
                Log.e("ContentValues", "Exception while reading sideloaded track.");
                e.printStackTrace();
                continue;
            }
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * Counts non-null tracks first so the result has no gaps: [a, null, b] gives two composite
     * ints. A null array gives null, which toJSONArray stores as an empty array.
     */
    private static int[] toCompositeIndexArray(Track[] tracks) {
        int[] indices = null;
        if (tracks != null) {
            int nonNull = 0;
            for (Track track : tracks) {
                if (track != null) {
                    nonNull++;
                }
            }
            indices = new int[nonNull];
            int j = 0;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null) {
                    indices[j++] = TrackIndexConverter.toCompositeIndex(tracks[i].getOriginalGroupIndex(), tracks[i].getOriginalTrackIndex());
                }
            }
        }
        return indices;
    }

    private static JSONArray toJSONArray(int[] values) {
        final JSONArray array = new JSONArray();
        // Null and empty input both give an empty JSON array, so load later reads an empty int[]
        // for them.
        if (values != null && values.length > 0) {
            for (int audioTrack : values) {
                array.put(audioTrack);
            }

        }
        return array;
    }

    /**
     * Only SubtitleTrack instances are written; null entries and other Track types are left out. A
     * JSONException ends the loop but keeps the objects already added.
     */
    private static JSONArray toJSONArray(Track[] tracks) {
        final JSONArray array = new JSONArray();
        if (tracks != null) {
            try {
                for (Track track : tracks) {
                    if (track != null) {
                        JSONObject jsonObject = new JSONObject();
                        if (track instanceof SubtitleTrack) {
                            final SubtitleTrack subtitle = (SubtitleTrack) track;
                            jsonObject.put(KEY_SUBTITLE_URL, subtitle.getUrl());
                            jsonObject.put(KEY_SUBTITLE_MIME, subtitle.getMimeType());
                            jsonObject.put(KEY_SUBTITLE_LANGUAGE, subtitle.getLanguage());
                            jsonObject.put(KEY_SUBTITLE_NAME, subtitle.getName());
                            jsonObject.put(KEY_SIDELOADED_TRACK_TYPE, 2);
                            array.put(jsonObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * root is a file path, and download.info is created in its parent directory, replacing any
     * earlier file there. Video indices are written unchanged, while audio and text tracks become
     * composite ints. JSON errors are rethrown as IOException, and the writer is closed whether or
     * not writing succeeded.
     */
    public static void write(String root, int[] videoTracks, Track[] audioTracks, Track[] textTracks, Track[] sideloadedTracks) throws IOException {
        final JSONObject jsonObject = new JSONObject();
        BufferedWriter writer = null;
        try {
            try {
                jsonObject.put(VIDEO_TRACKS_KEY, toJSONArray(videoTracks));
                jsonObject.put(AUDIO_TRACKS_KEY, toJSONArray(toCompositeIndexArray(audioTracks)));
                jsonObject.put(TEXT_TRACKS_KEY, toJSONArray(toCompositeIndexArray(textTracks)));
                jsonObject.put(SIDELOADED_TRACKS_KEY, toJSONArray(sideloadedTracks));
                final File file = new File(new File(root).getParentFile(), FILE_NAME);
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(jsonObject.toString());
            } catch (JSONException e) {
                throw new IOException("Error while writing Manifest meta-data: " + e.getMessage());
            }
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Decodes the stored ints into a new list on each call; null if no audio choice was loaded.
     */
    public List<TrackIndexOverride> getAudioTracks() {
        return fromCompositeIndexArray(audioTracks);
    }

    /**
     * Returns the stored list itself, which may be null or an immutable empty list.
     */
    public List<Track> getSideloadedTracks() {
        return sideloadedTracks;
    }

    public List<TrackIndexOverride> getSubtitleTracks() {
        return fromCompositeIndexArray(subtitleTracks);
    }
}
