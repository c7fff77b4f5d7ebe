/*
 * Checks the zip container path: ContainerUtils reads meta.json in a zip to find the manifest
 * entry and builds a zip: URI for it. ZipDataSource then opens such URIs and streams the entry's
 * bytes, honouring the spec's position and length. Each test builds a real zip in a temporary
 * folder. A second test checks that a missing meta.json, a missing entry and a missing zip file
 * each fail in the expected way.
 */
package com.branovex.android.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mivevan.aed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipContainerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments come in pairs, an entry name followed by its text, so an odd count would index
     * past the end. Entries are written in the order given.
     */
    private File zip(String... namesAndContents) throws IOException {
        // The name is fixed, and TemporaryFolder.newFile refuses a name that already exists, so
        // each test can call zip only once.
        File file = folder.newFile("download.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Opens the source, collects every byte until read returns -1, and always closes it, even when
     * open or read throws.
     */
    private static String read(ZipDataSource source, aed spec) throws IOException {
        StringBuilder text = new StringBuilder();
        try {
            source.open(spec);
            // Three bytes is smaller than every entry used here, so each read has to continue
            // across several calls.
            byte[] buffer = new byte[3];
            int n;
            while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                text.append(new String(buffer, 0, n));
            }
        } finally {
            // Closing after every read is what lets the test reuse one ZipDataSource for the next
            // spec.
            source.close();
        }
        return text.toString();
    }

    @Test
    public void theManifestNamedByTheMetaDataIsReadFromTheZip() throws Exception {
        File file = zip("meta.json", "{\"manifest\":\"dash/manifest.mpd\"}",
                "dash/manifest.mpd", "<MPD/>",
                "dash/segment.m4s", "0123456789");

        Uri manifest = ContainerUtils.getManifestUrl(file);
        // The URI is "zip:" plus the zip's absolute path, then the entry name from meta.json added
        // as further path segments.
        assertEquals("zip:" + file.getAbsolutePath() + "/dash/manifest.mpd", manifest.toString());

        ZipDataSource source = new ZipDataSource();
        assertEquals("<MPD/>", read(source, new aed(manifest)));
        Uri segment = Uri.parse("zip:" + file.getAbsolutePath() + "/dash/segment.m4s");
        // Position 3 with length 4 over "0123456789" covers characters 3 to 6, which is "3456".
        assertEquals("3456", read(source, new aed(segment, 3, 4, null)));
        // A length of -1 reads from position 7 to the end of the entry, which is "789".
        assertEquals("789", read(source, new aed(segment, 7, -1, null)));
    }

    @Test
    public void missingEntriesFilesAndMetaDataAreErrors() throws Exception {
        File file = zip("other.txt", "x");
        // readMetaData returns null when meta.json is absent, but getManifestUrl turns the same
        // case into an IOException.
        assertNull(ContainerUtils.readMetaData(file));
        try {
            ContainerUtils.getManifestUrl(file);
            fail("a zip without meta.json has no manifest");
        } catch (IOException expected) {
        }

        ZipDataSource source = new ZipDataSource();
        // The first path names a real zip with no such entry; the second names a zip file that
        // does not exist. Both are expected to fail in the same way.
        for (String path : new String[]{file.getAbsolutePath() + "/missing.mpd", "/no/such/dir/a.zip/m.mpd"}) {
            try {
                source.open(new aed(Uri.parse("zip:" + path)));
                fail("opening " + path + " must fail");
            } catch (ZipDataSource.ZipDataSourceException e) {
                // The wrapper exception has to carry a FileNotFoundException as its cause, so
                // callers can tell a missing resource from other failures.
                assertTrue(e.getCause() instanceof FileNotFoundException);
            }
        }
    }
}
