package de.briredex.videoplayer.lib.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.briredex.player.AppHost;
import de.briredex.portalstub.PortalStub;
import de.briredex.videoplayer.lib.listener.LoadingErrorListener;
import de.briredex.videoplayer.lib.model.PlayListResponse;
import de.briredex.videoplayer.lib.model.ServerData;
import de.briredex.videoplayer.lib.model.VideoDetail;
import de.briredex.videoplayer.lib.model.VideoInfo;
import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLoadersTest {

    private PortalStub portal;
    private Context context;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(0, 0);
        context = RuntimeEnvironment.getApplication();
        Config.getInstance(context).setString(AppConstants.DOMAIN_NAME_KEY, portal.url());
    }

    @After
    public void stopPortal() throws Exception {
        PortalStub.stop();
        AppHost.reset();
    }

    @Test
    public void playlistLoadsItsItemsAndAnUnknownOneReportsAnError() {
        PlayListResponse playlist = new VideoAndAdvLoader(context, new ServerData().setVideoId("42").setClientType("app")).loadInBackground();
        assertEquals(2, playlist.getItems().size());
        VideoInfo spot = playlist.getItems().get(0);
        assertTrue(spot.isNotMovie());
        assertEquals("5", spot.getSkipDuration());
        VideoInfo feature = playlist.getItems().get(1);
        assertEquals("c-101", feature.getContentId());
        assertEquals("p-101", feature.getDeepContentId());
        assertTrue(feature.isControlEnable());
        assertFalse(feature.isNotMovie());
        assertEquals(portal.url() + "/media/feature-101.mp4", feature.getUrl());

        List<Integer> errors = new ArrayList<>();
        VideoAndAdvLoader unknown = new VideoAndAdvLoader(context, new ServerData().setVideoId("404").setClientType("app"));
        unknown.setErrorListener(errors::add);
        assertNull(unknown.loadInBackground());
        assertEquals(List.of(LoadingErrorListener.UNEXPECTED_ERROR), errors);
    }

    @Test
    public void titleOfAPlaylistItemLoadsInTheGuiLanguage() {
        VideoInfo item = new VideoInfo(portal.url() + "/media/feature-101.mp4", true);
        item.setDeepContentId("p-101");

        VideoDetail detail = new VideoTitleLoader(context, new ServerData().setGuiLanguage("de"), item).loadInBackground();
        assertEquals(Integer.valueOf(101), detail.getNid());
        assertEquals("Testbild", detail.getTitle());
        assertEquals("movie", detail.getType());
        assertSame(detail, item.getVideoDetail());
    }
}
