// Stand-in for the Java binding of the native ABR library's DefaultBandwidthMeter (the bandwidth
// estimator fed with download samples). The library is not here: this keeps the samples pushed
// and gives their average, or the configured default estimate before the first sample.
package com.branovex.abr.gen;

public class DefaultBandwidthMeter {

    private final Configuration configuration;
    private long sampledBytes;
    private long sampledTimeMs;

    public DefaultBandwidthMeter(Configuration configuration) {
        this.configuration = configuration;
    }

    public void push(long bytes, long timeMs, boolean canUpdateEstimate) {
        sampledBytes += bytes;
        sampledTimeMs += timeMs;
    }

    public long getEstimateBps() {
        return getEstimateBitrateInfo().getBitrate();
    }

    public BitrateInfo getEstimateBitrateInfo() {
        if (sampledTimeMs <= 0) {
            return new BitrateInfo(Long.parseLong(configuration.get("defaultBitrateEstimate")), true);
        }
        return new BitrateInfo(sampledBytes * 8000 / sampledTimeMs, false);
    }
}
