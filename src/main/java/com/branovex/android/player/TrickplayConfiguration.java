/*
 * Holds the mutable trickplay settings: speedup mode, speed, whether to prefer trickplay tracks, a
 * pinned trickplay track, a bitrate cap and two keep-enabled flags. It carries these settings
 * across Parcel boundaries. Instances come from the all-field constructor, from the no-argument
 * constructor that applies the DEFAULT_ constants, or from Builder, which starts either from those
 * same defaults or from a copy of an existing configuration. equals and hashCode both take all
 * seven fields into account.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.player.models.VideoTrackQuality;

import mivevan.Util;

/**
 * Trickplay configuration that is associated with the {@link PlayerController}.
 */
public final class TrickplayConfiguration implements Parcelable {

    /**
     * The no-argument constructor and Builder's initial field values both read these constants, so
     * changing a default changes both paths.
     */
    static final boolean DEFAULT_KEEP_AUDIO_ENABLED = false;
    static final boolean DEFAULT_KEEP_DASH_EVENT_CALLBACK_ENABLED = true;
    static final int DEFAULT_MAX_TRACK_BITRATE = 0;
    static final boolean DEFAULT_PREFER_TRICKPLAY_TRACKS = false;
    static final float DEFAULT_SPEED = 2;
    static final TrickplayConfiguration.SpeedupMode DEFAULT_SPEEDUP_MODE = SpeedupMode.DECODER;
    static final VideoTrackQuality DEFAULT_TRICKPLAY_TRACK = null;

    /**
     * The trickplay speedup mode
     */
    public SpeedupMode speedupMode;

    /**
     * The trickplay speed
     * <ol>
     * <li>0 - pause</li>
     * <li>1 - normal</li>
     * <li>x - x times faster</li>
     * </ol>
     */
    public float speed;

    /**
     * Prefer trickplay tracks over normal tracks - default: false
     */
    public boolean preferTrickPlayTracks;

    /**
     * Null by default. It is parceled as a nested Parcelable and read back with
     * VideoTrackQuality's class loader.
     */
    public VideoTrackQuality trickplayTrack;

    /**
     * The maximum requested quality of the track which is used to do trick play.
     */
    public int maxTrackBitrate;

    /**
     * Determines if audio should be left enabled during fast forward trick play
     */
    @SuppressWarnings("unused")
    public boolean keepAudioEnabled;

    /**
     * Determines if the key frame time events should be passed on while seeking in trick play operation.
     */
    public boolean keepDashEventCallbackEnabled;

    //////////////////////
    // CONSTRUCTORS
    //////////////////////
    public TrickplayConfiguration() {
        // Arguments follow the seven-argument constructor's order, where keepAudioEnabled comes
        // before keepDashEventCallbackEnabled and the bitrate comes before the track.
        this(DEFAULT_SPEEDUP_MODE, DEFAULT_SPEED, DEFAULT_PREFER_TRICKPLAY_TRACKS, DEFAULT_KEEP_AUDIO_ENABLED, DEFAULT_KEEP_DASH_EVENT_CALLBACK_ENABLED, DEFAULT_MAX_TRACK_BITRATE, DEFAULT_TRICKPLAY_TRACK);
    }

    public TrickplayConfiguration(SpeedupMode mode, float speed, boolean preferTrickplayTracks, boolean keepAudioEnabled, boolean keepDashEventCallbackEnabled, int maxTrackBitrate, VideoTrackQuality trickplayTrack) {
        this.speedupMode = mode;
        this.speed = speed;
        this.preferTrickPlayTracks = preferTrickplayTracks;
        this.keepAudioEnabled = keepAudioEnabled;
        this.keepDashEventCallbackEnabled = keepDashEventCallbackEnabled;
        this.maxTrackBitrate = maxTrackBitrate;
        this.trickplayTrack = trickplayTrack;
    }

    /**
     * Private, so the Builder's get method is the only path from a Builder to a configuration.
     */
    private TrickplayConfiguration(final Builder builder) {
        this.speedupMode = builder.speedupMode;
        this.speed = builder.speed;
        this.preferTrickPlayTracks = builder.preferTrickPlayTracks;
        this.trickplayTrack = builder.trickplayTrack;
        this.maxTrackBitrate = builder.maxTrackBitrate;
        this.keepAudioEnabled = builder.keepAudioEnabled;
        this.keepDashEventCallbackEnabled = builder.keepDashEventCallbackEnabled;
    }

    //////////////////////
    // PARCELABLE
    //////////////////////
    protected TrickplayConfiguration(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: mode, speed, prefer flag,
        // track, bitrate, keep-audio flag, keep-event flag. The mode arrives as an ordinal, and an
        // ordinal outside the values() range throws ArrayIndexOutOfBoundsException.
        speedupMode = TrickplayConfiguration.SpeedupMode.values()[in.readInt()];
        speed = in.readFloat();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        preferTrickPlayTracks = in.readByte() != 0;
        trickplayTrack = in.readParcelable(VideoTrackQuality.class.getClassLoader());
        maxTrackBitrate = in.readInt();
        keepAudioEnabled = in.readByte() != 0;
        keepDashEventCallbackEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The mode is written as its ordinal, so DECODER becomes 0 and SEEK becomes 1. Reordering
        // the SpeedupMode constants changes which mode a stored number maps back to.
        parcel.writeInt(speedupMode.ordinal());
        parcel.writeFloat(speed);
        parcel.writeByte((byte) (preferTrickPlayTracks ? 1 : 0));
        // writeParcelable accepts null, so the default null track round-trips as null. The flags
        // are passed on to the nested object.
        parcel.writeParcelable(trickplayTrack, flags);
        parcel.writeInt(maxTrackBitrate);
        parcel.writeByte((byte) (keepAudioEnabled ? 1 : 0));
        parcel.writeByte((byte) (keepDashEventCallbackEnabled ? 1 : 0));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild instances. newArray only allocates an
     * array whose slots are all null.
     */
    public static final Creator<TrickplayConfiguration> CREATOR = new Creator<TrickplayConfiguration>() {
        @Override
        public TrickplayConfiguration createFromParcel(Parcel in) {
            return new TrickplayConfiguration(in);
        }

        @Override
        public TrickplayConfiguration[] newArray(int size) {
            return new TrickplayConfiguration[size];
        }
    };

    public static final class Builder {

        private SpeedupMode speedupMode = DEFAULT_SPEEDUP_MODE;
        private float speed = DEFAULT_SPEED;
        private boolean preferTrickPlayTracks = DEFAULT_PREFER_TRICKPLAY_TRACKS;
        private VideoTrackQuality trickplayTrack = DEFAULT_TRICKPLAY_TRACK;
        private int maxTrackBitrate = DEFAULT_MAX_TRACK_BITRATE;
        private boolean keepAudioEnabled = DEFAULT_KEEP_AUDIO_ENABLED;
        private boolean keepDashEventCallbackEnabled = DEFAULT_KEEP_DASH_EVENT_CALLBACK_ENABLED;

        public Builder() {

        }

        /**
         * Copies every field, so a Builder started this way changes only what its setters touch.
         * The trickplayTrack reference is shared with the source object, not duplicated.
         */
        public Builder(final TrickplayConfiguration from) {
            this.speedupMode = from.speedupMode;
            this.speed = from.speed;
            this.preferTrickPlayTracks = from.preferTrickPlayTracks;
            this.trickplayTrack = from.trickplayTrack;
            this.maxTrackBitrate = from.maxTrackBitrate;
            this.keepAudioEnabled = from.keepAudioEnabled;
            this.keepDashEventCallbackEnabled = from.keepDashEventCallbackEnabled;
        }

        /**
         * Each setter stores its value unchecked and returns this for chaining. A null mode, for
         * example, is accepted here, but later makes hashCode and writeToParcel throw
         * NullPointerException when they call ordinal().
         */
        public Builder speedupMode(final SpeedupMode value) {
            this.speedupMode = value;
            return this;
        }

        public Builder speed(final float value) {
            this.speed = value;
            return this;
        }

        public Builder preferTrickPlayTracks(final boolean value) {
            this.preferTrickPlayTracks = value;
            return this;
        }

        public Builder trickplayTrack(final VideoTrackQuality value) {
            this.trickplayTrack = value;
            return this;
        }

        public Builder maxTrackBitrate(final int value) {
            this.maxTrackBitrate = value;
            return this;
        }

        public Builder keepAudioEnabled(final boolean value) {
            this.keepAudioEnabled = value;
            return this;
        }

        public Builder keepDashEventCallbackEnabled(final boolean value) {
            this.keepDashEventCallbackEnabled = value;
            return this;
        }

        /**
         * Each call builds a new configuration from the Builder's current values. One Builder can
         * therefore produce several instances, and later setter calls leave instances already
         * built unchanged.
         */
        public TrickplayConfiguration get() {
            return new TrickplayConfiguration(this);
        }

    }

    //////////////////////
    // UTILS
    //////////////////////

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TrickplayConfiguration that = (TrickplayConfiguration) o;

        // Returns true only when all seven fields match. Speed is compared as a raw float with !=.
        return !(speedupMode != that.speedupMode || speed != that.speed || preferTrickPlayTracks != that.preferTrickPlayTracks || !Util.areEqual(trickplayTrack, that.trickplayTrack) || maxTrackBitrate != that.maxTrackBitrate || keepAudioEnabled != that.keepAudioEnabled || keepDashEventCallbackEnabled != that.keepDashEventCallbackEnabled);

    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starts at 0 and folds in each field with multiplier 31, in the same order that equals
        // checks them. For example, mode SEEK contributes ordinal 1, giving 1 after this step.
        // Each Boolean term adds 1231 for true or 1237 for false.
        result = 31 * result + Integer.valueOf(speedupMode.ordinal()).hashCode();
        result = 31 * result + Float.valueOf(speed).hashCode();
        result = 31 * result + Boolean.valueOf(preferTrickPlayTracks).hashCode();
        result = 31 * result + (trickplayTrack != null ? trickplayTrack.hashCode() : 0);
        result = 31 * result + Integer.valueOf(maxTrackBitrate).hashCode();
        result = 31 * result + Boolean.valueOf(keepAudioEnabled).hashCode();
        result = 31 * result + Boolean.valueOf(keepDashEventCallbackEnabled).hashCode();
        return result;
    }

    //////////////////////
    // ENUMS
    //////////////////////

    public enum SpeedupMode {
        DECODER, SEEK
    }
}
