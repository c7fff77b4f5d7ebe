/*
 * Holds an immutable set of licence acquisition settings, built through Builder and passed between
 * components as a Parcelable. The constructor resolves the video DRM through DrmUtils and derives
 * the audio DRM from it, so the stored values are concrete choices. A parcel round trip copies
 * those stored values without selecting again. Subclasses extend the parcel by writing their
 * fields after super.writeToParcel and reading them after super(in), so read and write orders must
 * stay matched.
 */
package com.branovex.android.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Where and how the licences of a DRM protected content are acquired. BestAvailable is resolved to
 * the DRM the device plays best when the configuration is built; the audio DRM defaults to the
 * video DRM.
 */
public class DrmConfiguration implements Parcelable {
    /**
     * The licence server URL
     */
    public final String url;

    /**
     * The DRM of the video tracks
     */
    public final Drm drm;

    /**
     * The DRM of the audio tracks
     */
    public final Drm audioDrm;

    /**
     * Extra headers sent with each licence request, or null
     */
    public final Bundle requestParameters;

    public final boolean playClearSamplesWithoutKeys;

    /**
     * The key store id under which the licence is kept for offline playback, or null
     */
    public final String offlineId;

    public final boolean keyRotation;

    public final boolean forceWidevineL3;

    protected DrmConfiguration(Builder builder) {
        url = builder.url;
        drm = DrmUtils.selectBestDrm(builder.drm);
        // selectAudioDrm receives the already resolved drm, so this line must follow the one
        // above.
        audioDrm = DrmUtils.selectAudioDrm(drm, builder.audioDrm);
        requestParameters = builder.requestParameters;
        playClearSamplesWithoutKeys = builder.playClearSamplesWithoutKeys;
        offlineId = builder.offlineId;
        keyRotation = builder.keyRotation;
        forceWidevineL3 = builder.forceWidevineL3;
    }

    protected DrmConfiguration(Parcel in) {
        url = in.readString();
        drm = readDrm(in);
        audioDrm = readDrm(in);
        // Uses this class's loader so that bundle values of app classes can be unparcelled.
        requestParameters = in.readBundle(getClass().getClassLoader());
        playClearSamplesWithoutKeys = in.readInt() != 0;
        offlineId = in.readString();
        keyRotation = in.readInt() != 0;
        forceWidevineL3 = in.readInt() != 0;
    }

    private static Drm readDrm(Parcel in) {
        String name = in.readString();
        // Reverses writeToParcel: a null name stands for a null DRM. Any other name must match an
        // enum constant, or valueOf throws.
        return name == null ? null : Drm.valueOf(name);
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the security level of the video DRM on this device, or null if it is unknown
     */
    public SecurityLevel getSecurityLevel() {
        return DrmUtils.getDeviceSecurityLevel(drm);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // DRMs are written by name rather than ordinal, so reordering the Drm constants leaves the
        // parcel format unchanged.
        dest.writeString(drm == null ? null : drm.name());
        dest.writeString(audioDrm == null ? null : audioDrm.name());
        dest.writeBundle(requestParameters);
        dest.writeInt(playClearSamplesWithoutKeys ? 1 : 0);
        dest.writeString(offlineId);
        dest.writeInt(keyRotation ? 1 : 0);
        dest.writeInt(forceWidevineL3 ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrmConfiguration that = (DrmConfiguration) o;
        return playClearSamplesWithoutKeys == that.playClearSamplesWithoutKeys
                && keyRotation == that.keyRotation
                && forceWidevineL3 == that.forceWidevineL3
                && Objects.equals(url, that.url)
                && drm == that.drm
                && audioDrm == that.audioDrm
                && Objects.equals(offlineId, that.offlineId)
                && sameParameters(requestParameters, that.requestParameters);
    }

    private static boolean sameParameters(Bundle a, Bundle b) {
        // Two null bundles are equal. A null bundle never equals a non-null one, even an empty
        // one.
        if (a == null || b == null) {
            return a == b;
        }
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            // Values are compared with their own equals, so two arrays with the same content count
            // as different.
            if (!Objects.equals(a.get(key), b.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // requestParameters is left out, so equal configurations with separately built bundles
        // still share a hash code.
        return Objects.hash(url, drm, audioDrm, offlineId, playClearSamplesWithoutKeys, keyRotation, forceWidevineL3);
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel source) {
            return new DrmConfiguration(source);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };

    public static class Builder {
        private String url;
        /**
         * Defaults are a BestAvailable video DRM, an audio DRM left to selectAudioDrm, clear
         * samples played without keys, and key rotation and forced Widevine L3 off.
         */
        private Drm drm = Drm.BestAvailable;
        private Drm audioDrm;
        private Bundle requestParameters;
        private boolean playClearSamplesWithoutKeys = true;
        private String offlineId;
        private boolean keyRotation;
        private boolean forceWidevineL3;

        public Builder(String url) {
            this.url = url;
        }

        public Builder drm(Drm drm) {
            this.drm = drm;
            return this;
        }

        public Builder audioDrm(Drm audioDrm) {
            this.audioDrm = audioDrm;
            return this;
        }

        public Builder requestParameters(Bundle requestParameters) {
            this.requestParameters = requestParameters;
            return this;
        }

        public Builder offlineId(String offlineId) {
            this.offlineId = offlineId;
            return this;
        }

        public DrmConfiguration get() {
            // Each call builds a new configuration and runs the DRM selection again, so the
            // builder can be reused.
            return new DrmConfiguration(this);
        }
    }
}
