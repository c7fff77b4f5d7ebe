// Stand-in for the media engine's AudioRendererEventListener (obfuscated name ra).
package mivevan;

public interface ra {
    void onAudioEnabled(ru counters);

    void onAudioSessionId(int audioSessionId);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onAudioInputFormatChanged(qc format);

    void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void onAudioDisabled(ru counters);
}
