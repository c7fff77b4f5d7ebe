/*
 * Models one audio track whose bitrate is fixed at construction; the other fields come from
 * setters or are copied from a format object by the second constructor. The codec string drives
 * every derived value: codecToMimeType maps it through a lookup table to a MIME type, and that
 * MIME type chooses the renderer type (DTS variants or plain audio) and feeds the support checks.
 * isSupportedCodec accepts a track if the codec maps to the unknown audio type, if the device
 * reports passthrough for its encoding, or if a platform or plugin decoder exists. getLabel builds
 * a display name from label, name, language or codec, in that order.
 */
package com.branovex.android.player.models;

import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.utils.Codecs;
import com.branovex.utils.LanguageUtils;

import mivevan.AudioCapabilities;
import mivevan.MediaCodecUtil;
import mivevan.MimeTypes;
import mivevan.Util;
import mivevan.qc;

import java.util.Locale;

public class AudioTrack extends Track {
    private final int bitrate;
    private String codecs;
    private String language;
    private String label;
    private String mimeType;
    private String name;
    private String id;
    /**
     * -1 marks an unknown sampling rate, channel count or duration until a setter supplies a
     * value.
     */
    private float audioSamplingRate = -1;
    private int audioChannels = -1;
    private long durationUs = -1;

    private boolean isPassthroughSupported() {
        AudioCapabilitiesManager manager = AudioCapabilitiesManager.getInstance(null);
        AudioCapabilities capabilities = manager.getAudioCapabilities();
        String mimeType = codecToMimeType(codecs);
        // A null capabilities object counts as no passthrough support.
        return capabilities != null && capabilities.supportsEncoding(Codecs.getEncodingForMimeType(mimeType));
    }

    public AudioTrack(int bitrate) {
        this.bitrate = bitrate;
    }

    public AudioTrack(long durationUs, qc mediaFormat) {
        // The bitrate comes from the format through the first constructor. The label is assigned
        // directly, while the other fields go through the setters, so setDurationUs still
        // normalises a negative duration.
        this(mediaFormat.c);
        this.label = mediaFormat.b;
        setDurationUs(durationUs);
        setAudioSamplingRate(mediaFormat.j);
        setCodecs(mediaFormat.c_2);
        setLanguage(mediaFormat.f_3);
        setAudioChannels(mediaFormat.i);
        setMimeType(mediaFormat.e);
        setId(mediaFormat.a);
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public float getAudioSamplingRate() {
        return audioSamplingRate;
    }

    public void setAudioSamplingRate(float audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        // Any negative duration, such as -5, is stored as -1, so a single value stands for
        // unknown.
        if (durationUs < 0) {
            durationUs = -1;
        }
        this.durationUs = durationUs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        // An empty string counts as absent, so a label of "" falls through to name, then to
        // language.
        if (label != null && !label.isEmpty()) {
            return label;
        }
        if (name != null && !name.isEmpty()) {
            return name;
        }
        // Check if we have a language and use that as label
        if (language != null) {
            Locale lang = LanguageUtils.fromString(language);
            // Without LABEL_LOCALE, the language name is given in the device's default locale.
            // With it set, the name is given in that locale; for example, a German locale shown
            // under an English LABEL_LOCALE reads "German".
            if (LABEL_LOCALE == null) {
                return lang.getDisplayLanguage();
            } else {
                return lang.getDisplayLanguage(LABEL_LOCALE);
            }
        } else {
            // Ok, not even a language, so return the codec name
            return Codecs.getCodecName(codecs);
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMimeType() {
        return mimeType;
    }

    public TrackRendererPlugin.Type getType() {
        // Convert codecs into mime type
        String mimeType = codecToMimeType(codecs);

        // The comparison ignores case, so "AUDIO/VND.DTS" also selects the DTS renderer. Codecs
        // missing from the table map to the unknown audio type and get plain Audio.
        if ("audio/vnd.dts".equalsIgnoreCase(mimeType) ||
                "audio/vnd.dts.hd".equalsIgnoreCase(mimeType) ||
                "audio/vnd.dts.hd;profile=lbr".equalsIgnoreCase(mimeType) ||
                "audio/dts".equalsIgnoreCase(mimeType)) {
            return TrackRendererPlugin.Type.DtsAudio;
        }
        return TrackRendererPlugin.Type.Audio;
    }

    public String getName() {
        return name;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below relies on super.equals having rejected null and other classes. The
        // comparison then covers every field declared here except label.
        if (!super.equals(o)) {
            return false;
        }
        AudioTrack that = (AudioTrack) o;
        return bitrate == that.bitrate && audioSamplingRate == that.audioSamplingRate && audioChannels == that.audioChannels && durationUs == that.durationUs && Util.areEqual(codecs, that.codecs) && Util.areEqual(language, that.language) && Util.areEqual(mimeType, that.mimeType) && Util.areEqual(name, that.name) && Util.areEqual(id, that.id);
    }

    @Override
    public String toString() {
        String label = getLabel();
        // getLabel returns null only when the codec-name lookup does, and a track in that case
        // prints as Default.
        if (label == null) {
            return "Default";
        }
        return label;
    }

    private String codecToMimeType(String codecs) {
        // Both a missing entry and an empty string become the unknown audio type, so callers get
        // that type instead of null or an empty string.
        String mimeType = Codecs.DASH_CODEC_TO_EXOPLAYER_MIMETYPE.get(codecs);
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = MimeTypes.AUDIO_UNKNOWN;
        }
        return mimeType;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in bitrate, sampling rate, channel count and
        // the string fields, multiplying by 31 at each step.
        int result = super.hashCode();
        result = 31 * result + ((Integer) bitrate).hashCode();
        result = 31 * result + ((Float) audioSamplingRate).hashCode();
        result = 31 * result + ((Integer) audioChannels).hashCode();
        result = 31 * result + ((Integer) audioChannels).hashCode();
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Check if the sound can be rendered by any of the decoders present in the system.
     *
     * @return true if any audio or native decoder can be found
     * @throws MediaCodecUtil.DecoderQueryException
     */
    public boolean isSupportedCodec() throws MediaCodecUtil.DecoderQueryException {
        // isValidAudio passes whenever the codec maps to the unknown audio type, so unlisted
        // codecs are accepted without a decoder query. Only isLocalDecoder queries the platform
        // and can throw DecoderQueryException.
        if (isValidAudio() || isPassthroughSupported() || isLocalDecoder()) {
            return true;
        }

        return false;
    }

    /**
     * Check if a local decoder compatible with the track can be found.
     *
     * @return true if any native decoder can be found
     */
    private boolean isLocalDecoder() throws MediaCodecUtil.DecoderQueryException {

        // It is possible that we need to render the audio but no decoder is available
        // in Android to do so.
        // We check for any audio or native decoder if this is the case.

        String mime = codecToMimeType(codecs);

        // A null decoder info means the platform has no matching decoder; the plugin MIME set then
        // gets a second chance.
        boolean localDecoder = (MediaCodecUtil.getDecoderInfo(mime, false, false) != null);
        boolean pluginDecoder = Codecs.PLUGIN_DECODER_SUPPORT.contains(mime);

        return localDecoder || pluginDecoder;
    }

    /**
     * Check if the codecs map to the unknown audio mime type.
     *
     * @return true if the mime type is the unknown audio type.
     */
    private boolean isValidAudio() {
        final String mimeType = codecToMimeType(codecs);
        // True only for the unknown audio type, which codecToMimeType returns for any codec string
        // missing from its table.
        return MimeTypes.isAudio(mimeType) &&
                MimeTypes.AUDIO_UNKNOWN.equals(mimeType);
    }
}
