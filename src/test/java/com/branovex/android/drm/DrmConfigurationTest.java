/*
 * Checks that a DRMtoday configuration survives the PlayerConfig bundle round trip through a real
 * Parcel. The config is built with every optional field set, written out, read back through
 * PlayerConfig.Builder(bundle), and must be equal to the original.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.branovex.android.player.PlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmConfigurationTest {

    @Test
    public void aDrmTodayConfigurationTravelsInThePlayerConfigBundle() {
        Bundle headers = new Bundle();
        headers.putString("X-Custom", "custom-1");
        DrmConfiguration configuration = new DrmTodayConfiguration.Builder("http://127.0.0.1:9/", "user-1", "session-1", "merchant-1")
                .assetId("asset-1").authToken("token-1").drmTodayMobile(true)
                .drm(Drm.Widevine).audioDrm(Drm.Playready).requestParameters(headers).offlineId("offline-1").get();

        // Writing the bundle to a Parcel and reading it back forces full serialization, so
        // equality cannot come from sharing the same objects.
        Parcel parcel = Parcel.obtain();
        new PlayerConfig.Builder("http://127.0.0.1:9/movie.mpd").drmConfiguration(configuration).get().toBundle()
                .writeToParcel(parcel, 0);
        // Moves the Parcel back to its start, so createFromParcel reads from the first byte
        // written.
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, the bundle could not rebuild the configuration classes it
        // holds when its values are first read.
        bundle.setClassLoader(DrmConfiguration.class.getClassLoader());
        DrmConfiguration read = new PlayerConfig.Builder(bundle).get().drmConfiguration;

        assertEquals(configuration, read);
    }
}
