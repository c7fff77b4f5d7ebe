/*
 * Exercises DefaultDataSourceFactory and the classes around it against a LocalServer that answers
 * every request with the same body. The tests cover factory-level headers and query parameters,
 * local file, asset and zip URIs, reads from a player's download folder, request modifiers
 * wrapping a factory, and UserAgent registration. All reads go through
 * CustomHttpDataSourceTest.read. server.requests shows whether a read reached the network and
 * exactly what was sent.
 */
package com.branovex.android.network;

import static com.branovex.android.network.CustomHttpDataSourceTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevan.aea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // Every path gets the same 200 reply, so the tests can tell local reads from network reads
        // only by the recorded requests.
        server = new LocalServer(request -> new LocalServer.Reply(200, "media-bytes"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void factorySourcesSendItsHeadersQueryAndUserAgent() throws IOException {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context);
        factory.addHeaderParameter("X-Client", "test");
        factory.addQueryParameter("token", "t1");
        factory.addQueryParameter("dropped", "d");
        // Setting a query parameter to null after giving it a value removes it, so only token=t1
        // reaches the server.
        factory.addQueryParameter("dropped", null);

        assertEquals("media-bytes", new String(read(factory.createDataSource(), server.url("/manifest.mpd"))));
        LocalServer.Recorded sent = server.requests.get(0);
        assertEquals("/manifest.mpd?token=t1", sent.uri);
        assertEquals("test", sent.header("X-client"));
        // Only the prefix is checked, since the rest depends on the device. In the model part,
        // spaces in Build.MODEL become underscores.
        assertTrue(sent.header("User-agent"), sent.header("User-agent").startsWith("branoVexAndroidSDK/4.2.18 (Model/"
                + Build.MODEL.replace(' ', '_') + " Api/" + Build.VERSION.SDK_INT + " ExoPlayerLib/2.10.4 Device/"));
    }

    @Test
    public void localUrisAreReadFromFilesAssetsAndZips() throws IOException {
        // The TemporaryFolder rule deletes these files after each test.
        File file = folder.newFile("segment.m4s");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-bytes".getBytes());
        }
        File zip = folder.newFile("download.zip");
        // The entry path inside the archive is dash/manifest.mpd. The zip: URI below joins the
        // archive's absolute path and that entry path with a slash.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dash/manifest.mpd"));
            out.write("zip-bytes".getBytes());
            out.closeEntry();
        }
        aea source = new DefaultDataSourceFactory(context).createDataSource();

        assertEquals("file-bytes", new String(read(source, Uri.fromFile(file).toString())));
        assertEquals("zip-bytes", new String(read(source, "zip:" + zip.getAbsolutePath() + "/dash/manifest.mpd")));
        assertEquals(79680, read(source, "asset:///fonts/Uberlin/Uberlin.ttf").length);
        assertEquals(79680, read(source, "file:///android_asset/fonts/Uberlin/Uberlin.ttf").length);
        // None of the local reads may fall through to HTTP.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void remoteUrisAreReadFromTheDownloadFolderOfDownloadedContent() throws IOException {
        File download = folder.newFolder("download");
        // The offline copy is stored as host/path under the download folder: the URL's host
        // without its port, followed by its path.
        File segment = new File(download, "127.0.0.1/video/segment.m4s");
        segment.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(segment)) {
            out.write("offline-bytes".getBytes());
        }
        PlayerController controller = new PlayerController(context);
        // Opening a config that names a download folder is what lets a factory tied to this
        // controller serve remote URIs from disk.
        controller.open(new PlayerConfig.Builder("file://" + download + "/manifest.mpd")
                .downloadFolder(download.getAbsolutePath()).get());
        // The controller passed here is where the factory learns the download folder from.
        aea source = new DefaultDataSourceFactory(context, null, controller).createDataSource();

        assertEquals("offline-bytes", new String(read(source, server.url("/video/segment.m4s"))));
        // A path with no file in the download folder still goes to the network, so exactly one
        // request is recorded.
        assertEquals("media-bytes", new String(read(source, server.url("/video/other.m4s"))));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void requestModifiersChangeTheHeadersAndUri() throws IOException {
        // The modifier changes the request's headers and URI in place and returns the same object.
        RequestModifier modifier = request -> {
            request.headers.put("X-Modified", "yes");
            request.setUri(Uri.parse(request.getUri().toString().replace("/original", "/modified")));
            return request;
        };
        DefaultDataSourceFactory delegate = new DefaultDataSourceFactory(context);
        delegate.addHeaderParameter("X-Client", "test");
        // The wrapper applies the modifiers, and the delegate's own header still reaches the
        // server alongside the modifier's header.
        ModifierDataSourceFactory factory = new ModifierDataSourceFactory(delegate,
                Request.DATA_TYPE_SEGMENT, Collections.singletonList(modifier));

        assertEquals("media-bytes", new String(read(factory.createDataSource(), server.url("/original"))));
        LocalServer.Recorded sent = server.requests.get(0);
        // The server saw only the rewritten path; the original path was never requested.
        assertEquals("/modified", sent.uri);
        assertEquals("yes", sent.header("X-modified"));
        assertEquals("test", sent.header("X-client"));
    }

    @Test
    public void registeredValuesJoinTheUserAgent() {
        // The key's space becomes an underscore, the value is reduced to printable ASCII with its
        // space turned into an underscore, and the pair is placed inside the parenthesised part.
        UserAgent.register("Plugin Name", "v 1\u00e9");
        String userAgent = new UserAgent().toString();
        assertTrue(userAgent, userAgent.contains(" Plugin_Name/v_1"));
        // Registered pairs go inside the parentheses, and the string still ends with the closing
        // one.
        assertTrue(userAgent, userAgent.endsWith(")"));
        assertTrue(userAgent, userAgent.matches("[\\x20-\\x7E]+"));
        // A null value for a registered key blanks it.
        UserAgent.register("Plugin Name", null);
        // After blanking, the key stays in the string with an empty value: "/" followed directly
        // by a space or ")".
        assertTrue(new UserAgent().toString().matches(".* Plugin_Name/[ )].*"));
    }
}
