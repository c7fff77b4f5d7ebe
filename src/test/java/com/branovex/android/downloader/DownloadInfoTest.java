/*
 * Checks how DownloadInfo.load finds and parses the download.info file that sits in the same
 * folder as a downloaded manifest. Each test writes a JSON file into a fresh temporary folder and
 * passes load the manifest path beside it. The first test traces the video, audio, text and
 * sideloaded arrays into typed results. The second shows that a bad field only drops that field,
 * and that a missing, empty, absent or remote path yields no tracks at all.
 */
package com.branovex.android.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives each call its own new folder, so several info files in one test never overwrite each
     * other. It writes only download.info; the returned manifest.mpd path names a file that is
     * never created, because load only needs its folder.
     */
    private String manifestWithInfo(String json) throws IOException {
        File dir = folder.newFolder();
        try (FileWriter writer = new FileWriter(new File(dir, "download.info"))) {
            writer.write(json);
        }
        return new File(dir, "manifest.mpd").getAbsolutePath();
    }

    @Test
    public void theChosenTracksAreReadFromBesideTheManifest() throws IOException {
        // The first audio entry packs group 2 and track 3 into one number. The test expects
        // getAudioTracks to split it back into those two values.
        String manifest = manifestWithInfo("{\"videoTracks\":[1,2],"
                + "\"audioTracks\":[" + TrackIndexConverter.toCompositeIndex(2, 3) + ",5],"
                + "\"textTracks\":[],"
                + "\"sideloadedTracks\":[{\"type\":2,\"SUBTITLE_URL\":\"subs/en.vtt\",\"SUBTITLE_MIME\":\"text/vtt\","
                + "\"SUBTITLE_LANGUAGE\":\"en\",\"SUBTITLE_NAME\":\"English\"},{\"type\":7}]}");

        DownloadInfo info = DownloadInfo.load("file://" + manifest);
        assertEquals(2, info.videoTracks.length);
        List<TrackIndexOverride> audio = info.getAudioTracks();
        assertEquals(2, audio.get(0).trackGroupIndex);
        assertEquals(3, audio.get(0).trackIndex);
        // A plain 5 that was never packed comes back as group 5 with track 0.
        assertEquals(5, audio.get(1).trackGroupIndex);
        assertEquals(0, audio.get(1).trackIndex);
        // An empty textTracks array gives an empty list, not null; null is reserved for a missing
        // or unreadable info file.
        assertTrue(info.getSubtitleTracks().isEmpty());
        List<Track> sideloaded = info.getSideloadedTracks();
        // Of the two sideloaded entries, only the type 2 one becomes a track; the bare {"type":7}
        // entry is left out.
        assertEquals(1, sideloaded.size());
        SubtitleTrack subtitle = (SubtitleTrack) sideloaded.get(0);
        assertEquals("subs/en.vtt", subtitle.getUrl());
        assertEquals("text/vtt", subtitle.getMimeType());
        assertEquals("en", subtitle.getLanguage());
        assertEquals("English", subtitle.getName());
    }

    @Test
    public void missingBrokenOrRemoteInfoGivesNoTracks() throws IOException {
        // videoTracks holds a string instead of an array, but audioTracks is still valid, so
        // parsing is expected to fail per field rather than for the whole file.
        String broken = manifestWithInfo("{\"videoTracks\":\"x\",\"audioTracks\":[1]}");
        DownloadInfo partly = DownloadInfo.load(broken);
        assertNull(partly.videoTracks);
        assertEquals(1, partly.getAudioTracks().size());

        // Covers, in order: a null path, an empty string, a folder that does not exist, and an
        // http URI that is not local.
        for (String path : new String[]{null, "", folder.getRoot() + "/none/manifest.mpd", "http://127.0.0.1/manifest.mpd"}) {
            DownloadInfo info = DownloadInfo.load(path);
            assertNull(info.videoTracks);
            assertNull(info.getAudioTracks());
            assertNull(info.getSideloadedTracks());
        }
    }
}
