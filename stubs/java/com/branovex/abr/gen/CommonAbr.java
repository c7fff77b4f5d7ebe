// Stand-in for the Java binding of the native ABR library's CommonAbr (the shared ABR algorithms
// such as "NBA"). The library is not here, so no algorithm can be created: create() answers
// false, and evaluate/abortDownload keep the state's current index.
package com.branovex.abr.gen;

public class CommonAbr {

    private String name;
    private Configuration configuration;

    public boolean create(String name, Configuration configuration) {
        this.name = name;
        this.configuration = configuration;
        return false;
    }

    public long evaluate(State state, DefaultBandwidthMeter bandwidthMeter) {
        return state.getCurrentBitrateIdx();
    }

    public long abortDownload(State state, DefaultBandwidthMeter bandwidthMeter, long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        return state.getCurrentBitrateIdx();
    }
}
