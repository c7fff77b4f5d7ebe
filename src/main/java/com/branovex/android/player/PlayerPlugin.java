/*
 * Declares what a player plugin supplies: a media source built from a PlayerConfig and
 * PlayerController, renderer containers and renderer capabilities for a DrmConfiguration, a format
 * support check, and a provider that loads DRM init data.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.qp;
import mivevan.ye;

import java.io.IOException;
import java.util.List;

public interface PlayerPlugin {

    interface DrmInitDataProvider {

        /**
         * Declares IOException and InterruptedException, so callers must handle loading that fails
         * or is interrupted.
         */
        DrmInitDataContainer loadDrmInitData(String contentId, boolean forced, DataSourceFactory network) throws IOException, InterruptedException;
    }

    ye createMediaSource(PlayerConfig config, PlayerController controller);

    List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController controller, DrmConfiguration config) throws BranovexPlayerException;

    boolean isFormatSupported(int format, DrmConfiguration configuration);

    DrmInitDataProvider createDrmInitDataProvider();

    qp[] getRendererCapabilities(Context context, DrmConfiguration configuration);

}
