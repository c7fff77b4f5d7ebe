/*
 * Holds per-request-type network timeouts and retry policies for manifest, segment and DRM
 * requests as an immutable Parcelable value. Instances come from three places: the no-argument
 * constructor, which uses all defaults; Builder.get(); or CREATOR reading a Parcel. The Builder
 * starts from the same defaults, and its setters overwrite them. Callers pass a
 * Request.DATA_TYPE_* value to connectionTimeoutMs or readTimeoutMs to pick a timeout: DRM license
 * and provisioning share the DRM pair, and every other type uses the segment values. The nine
 * fields appear in the same order in writeToParcel and the Parcel constructor, and all nine take
 * part in equals, hashCode and toString.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import mivevan.afs;

/**
 * This class contains the configuration of the network
 */
public class NetworkConfiguration implements Parcelable {

    /**
     * Defaults shared by the no-argument constructor and the Builder field initializers, so both
     * paths start from 8000 ms connect and read timeouts for manifests and segments.
     */
    public final static int DEFAULT_READ_TIMEOUT_MILLIS = 8000;
    public final static int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    /**
     * The DRM defaults are -1, and nothing here interprets that value. connectionTimeoutMs and
     * readTimeoutMs simply return it for DRM request types, so its meaning rests with the caller.
     */
    public final static int DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS = -1;
    public final static int DEFAULT_DRM_READ_TIMEOUT_MILLIS = -1;

    /**
     * Not final, so assigning it at runtime changes the drain timeout of every configuration made
     * afterwards by the no-argument constructor, and of each Builder created afterwards. Instances
     * and builders already made keep the value they read.
     */
    public static int DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS = 100;

    /**
     * All fields are final and set once by one of the three constructors, so an instance never
     * changes after creation.
     */
    public final int manifestReadTimeoutMs;
    public final int segmentsReadTimeoutMs;
    public final int segmentsConnectionTimeoutMs;
    public final int manifestConnectionTimeoutMs;
    public final int drmConnectionTimeoutMs;
    public final int drmReadTimeoutMs;
    /**
     * Both default paths set this to DEFAULT_VOD_CONFIGURATION, and the Builder setters reject
     * null.
     */
    public final RetryConfiguration manifestRetryConfiguration;
    public final RetryConfiguration segmentsRetryConfiguration;
    /**
     * Stored, parcelled and compared like the other fields, but neither timeout lookup returns it.
     */
    public final int drainConnectionTimeoutMs;


    /**
     * Produces the same values as new Builder().get() with no setters called, including the VOD
     * retry preset for both manifest and segments.
     */
    public NetworkConfiguration() {
        segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;
        drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;
        drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;
    }

    /**
     * Copies the builder's current values, so later setter calls on the same builder affect only
     * instances from later get() calls.
     */
    private NetworkConfiguration(Builder builder) {
        manifestRetryConfiguration = builder.manifestRetryConfiguration;
        segmentsRetryConfiguration = builder.segmentsRetryConfiguration;
        manifestReadTimeoutMs = builder.manifestReadTimeoutMs;
        segmentsReadTimeoutMs = builder.segmentsReadTimeoutMs;
        manifestConnectionTimeoutMs = builder.manifestConnectionTimeoutMs;
        segmentsConnectionTimeoutMs = builder.segmentsConnectionTimeoutMs;
        drainConnectionTimeoutMs = builder.drainConnectionTimeoutMs;
        drmConnectionTimeoutMs = builder.drmConnectionTimeoutMs;
        drmReadTimeoutMs = builder.drmReadTimeoutMs;
    }

    @Override
    public String toString() {
        return "NetworkConfiguration{" +
                "manifestConnectionTimeoutMs=" + manifestConnectionTimeoutMs +
                ", segmentsConnectionTimeoutMs=" + segmentsConnectionTimeoutMs +
                ", manifestReadTimeoutMs=" + manifestReadTimeoutMs +
                ", segmentsReadTimeoutMs=" + segmentsReadTimeoutMs +
                ", drainConnectionTimeoutMs=" + drainConnectionTimeoutMs +
                ", manifestRetryConfiguration=" + manifestRetryConfiguration +
                ", segmentsRetryConfiguration=" + segmentsRetryConfiguration +
                ", drmConnectionTimeoutMs=" + drmConnectionTimeoutMs +
                ", drmReadTimeoutMs=" + drmReadTimeoutMs +
                '}';
    }

    /**
     * Maps a request type to its connect timeout: manifest uses the manifest value, and DRM
     * license and provisioning both use the DRM value. Everything else, including
     * DATA_TYPE_SEGMENT, DATA_TYPE_OTHER and any unlisted integer, falls to the segment value.
     * Example: on a default instance DATA_TYPE_OTHER (2) returns 8000, while DATA_TYPE_DRM_LICENSE
     * (4) returns -1.
     */
    public int connectionTimeoutMs(int streamingDataType) {
        switch (streamingDataType) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestConnectionTimeoutMs;
            case Request.DATA_TYPE_DRM_LICENSE:
            case Request.DATA_TYPE_DRM_PROVISION:
                return drmConnectionTimeoutMs;
            default:
                return segmentsConnectionTimeoutMs;
        }
    }

    /**
     * Same routing as connectionTimeoutMs but over the read timeouts, so the two switches have to
     * be kept in step when a request type is added.
     */
    public int readTimeoutMs(int streamingDataType) {
        switch (streamingDataType) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestReadTimeoutMs;
            case Request.DATA_TYPE_DRM_LICENSE:
            case Request.DATA_TYPE_DRM_PROVISION:
                return drmReadTimeoutMs;
            default:
                return segmentsReadTimeoutMs;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain NetworkConfiguration, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        NetworkConfiguration that = (NetworkConfiguration) o;

        if (segmentsConnectionTimeoutMs != that.segmentsConnectionTimeoutMs) return false;
        if (segmentsReadTimeoutMs != that.segmentsReadTimeoutMs) return false;
        if (manifestConnectionTimeoutMs != that.manifestConnectionTimeoutMs) return false;
        if (manifestReadTimeoutMs != that.manifestReadTimeoutMs) return false;
        // The two retry configurations go through afs.a; every other field is a plain int
        // comparison.
        if (!afs.a(segmentsRetryConfiguration, that.segmentsRetryConfiguration)) return false;
        if (!afs.a(manifestRetryConfiguration, that.manifestRetryConfiguration)) return false;
        if (drainConnectionTimeoutMs != that.drainConnectionTimeoutMs) return false;
        if (drmConnectionTimeoutMs != that.drmConnectionTimeoutMs) return false;
        return drmReadTimeoutMs == that.drmReadTimeoutMs;

    }

    @Override
    public int hashCode() {
        int result = 0;
        // Integer.valueOf(x).hashCode() is x itself, so this folds the nine fields with a 31
        // multiplier in a fixed order. A null retry configuration contributes 0 instead of
        // throwing.
        result = 31 * result + Integer.valueOf(segmentsConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(segmentsReadTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(manifestConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(manifestReadTimeoutMs).hashCode();
        result = 31 * result + (segmentsRetryConfiguration != null ? segmentsRetryConfiguration.hashCode() : 0);
        result = 31 * result + (manifestRetryConfiguration != null ? manifestRetryConfiguration.hashCode() : 0);
        result = 31 * result + Integer.valueOf(drainConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(drmConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(drmReadTimeoutMs).hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format, and the Parcel constructor reads the same nine values in
        // the same sequence. A field added or moved here has to be mirrored there, or every later
        // value lands in the wrong field.
        dest.writeInt(this.segmentsConnectionTimeoutMs);
        dest.writeInt(this.segmentsReadTimeoutMs);
        dest.writeInt(this.manifestConnectionTimeoutMs);
        dest.writeInt(this.manifestReadTimeoutMs);
        dest.writeParcelable(this.segmentsRetryConfiguration, 0);
        dest.writeParcelable(this.manifestRetryConfiguration, 0);
        dest.writeInt(this.drainConnectionTimeoutMs);
        dest.writeInt(this.drmConnectionTimeoutMs);
        dest.writeInt(this.drmReadTimeoutMs);
    }

    protected NetworkConfiguration(Parcel in) {
        this.segmentsConnectionTimeoutMs = in.readInt();
        this.segmentsReadTimeoutMs = in.readInt();
        this.manifestConnectionTimeoutMs = in.readInt();
        this.manifestReadTimeoutMs = in.readInt();
        // Passing this class loader lets readParcelable locate RetryConfiguration's CREATOR.
        this.segmentsRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.manifestRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.drainConnectionTimeoutMs = in.readInt();
        this.drmConnectionTimeoutMs = in.readInt();
        this.drmReadTimeoutMs = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android calls createFromParcel, which rebuilds an
     * instance through the protected Parcel constructor.
     */
    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        @Override
        public NetworkConfiguration createFromParcel(Parcel source) {
            return new NetworkConfiguration(source);
        }

        @Override
        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };

    /**
     * Starts from the same defaults as the no-argument constructor. Setters return the builder for
     * chaining and apply in call order, so the last call touching a field wins.
     */
    public static class Builder {
        private RetryConfiguration manifestRetryConfiguration;
        private RetryConfiguration segmentsRetryConfiguration;
        private int manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        private int segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        private int segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;
        private int drmConnectionTimeoutMs = DEFAULT_DRM_CONNECT_TIMEOUT_MILLIS;
        private int drmReadTimeoutMs = DEFAULT_DRM_READ_TIMEOUT_MILLIS;

        public Builder() {
            manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
            segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        }

        /**
         * Configures the retry configuration for all data types
         */
        public Builder retryConfiguration(RetryConfiguration configuration) {
            // Sets both retry policies at once, so order matters with the per-type setters.
            // retryConfiguration(a).manifestRetryConfiguration(b) leaves manifest b and segments
            // a, whereas the reverse order ends with both set to a.
            if (configuration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            segmentsRetryConfiguration = configuration;
            manifestRetryConfiguration = configuration;
            return this;
        }

        /**
         * Configures the retry configuration of the manifest
         */
        public Builder manifestRetryConfiguration(RetryConfiguration retryConfiguration) {
            // Rejecting null here means Builder-made instances never carry a null manifest policy.
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            this.manifestRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Configures the retry configuration of the segments
         */
        public Builder segmentsRetryConfiguration(RetryConfiguration retryConfiguration) {
            if (retryConfiguration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            this.segmentsRetryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Configures the read timeout for the segments and manifest in milliseconds
         */
        public Builder readTimeoutMs(int readTimeoutMs) {
            // Covers manifest and segments only; the DRM read timeout keeps its current value.
            this.segmentsReadTimeoutMs = readTimeoutMs;
            this.manifestReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Leaves the DRM connect timeout untouched, and a later manifest- or segments-specific
         * call overrides its own half.
         */
        public Builder connectionTimeoutMs(int connectionTimeoutMs) {
            this.segmentsConnectionTimeoutMs = connectionTimeoutMs;
            this.manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * None of the timeout setters range-check, so zero or negative values are stored as given.
         */
        public Builder manifestConnectionTimeoutMs(int manifestConnectionTimeoutMs) {
            this.manifestConnectionTimeoutMs = manifestConnectionTimeoutMs;
            return this;
        }

        public Builder manifestReadTimeoutMs(int manifestReadTimeoutMs) {
            this.manifestReadTimeoutMs = manifestReadTimeoutMs;
            return this;
        }

        public Builder segmentReadTimeoutMs(int segmentReadTimeoutMs) {
            this.segmentsReadTimeoutMs = segmentReadTimeoutMs;
            return this;
        }

        public Builder segmentsConnectionTimeoutMs(int segmentsConnectionTimeoutMs) {
            this.segmentsConnectionTimeoutMs = segmentsConnectionTimeoutMs;
            return this;
        }

        public Builder drainConnectionTimeoutMs(int drainConnectionTimeoutMs) {
            this.drainConnectionTimeoutMs = drainConnectionTimeoutMs;
            return this;
        }

        public Builder drmConnectionTimeoutMs(int drmConnectionTimeout) {
            this.drmConnectionTimeoutMs = drmConnectionTimeout;
            return this;
        }

        public Builder drmReadTimeoutMs(int drmReadTimeoutMs) {
            this.drmReadTimeoutMs = drmReadTimeoutMs;
            return this;
        }

        /**
         * Each call returns a new instance from the current state, so one builder can produce
         * several configurations.
         */
        public NetworkConfiguration get() {
            return new NetworkConfiguration(this);
        }

    }
}
