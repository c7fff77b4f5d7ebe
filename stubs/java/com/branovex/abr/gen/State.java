// Stand-in for the Java binding of the native ABR library's State (what the player tells the
// native algorithm before each evaluation, and the indices it keeps). The library is not here.
package com.branovex.abr.gen;

import java.util.ArrayList;
import java.util.List;

public class State {

    private final List<Format> formats = new ArrayList<>();
    private int currentBitrateIdx;
    private int previousBitrateIdx;
    private int qualitySwitchCount;
    private int evaluationCounter;
    private int abortedDownloadCount;
    private String triggerReason;
    private boolean isSeeking;
    private boolean isPlaying;
    private float playbackSpeed;
    private float downloadTimeFactor;
    private long maxBufferSizeMs;
    private long seekRangeEndMs;
    private long safeBufferSizeMs;
    private long chunkLengthMs;
    private long nowMs;
    private long playheadMs;
    private long lastBufferSizeMs;
    private long currentBufferSizeMs;
    private long lastSegmentDownloadMs;

    public void addFormat(Format format) {
        formats.add(format);
    }

    public int getCurrentBitrateIdx() {
        return currentBitrateIdx;
    }

    public void setCurrentBitrateIdx(int currentBitrateIdx) {
        this.currentBitrateIdx = currentBitrateIdx;
    }

    public void setPreviousBitrateIdx(int previousBitrateIdx) {
        this.previousBitrateIdx = previousBitrateIdx;
    }

    public int getQualitySwitchCount() {
        return qualitySwitchCount;
    }

    public void setQualitySwitchCount(int qualitySwitchCount) {
        this.qualitySwitchCount = qualitySwitchCount;
    }

    public void setEvaluationCounter(int evaluationCounter) {
        this.evaluationCounter = evaluationCounter;
    }

    public void setAbortedDownloadCount(int abortedDownloadCount) {
        this.abortedDownloadCount = abortedDownloadCount;
    }

    /** Set by the native algorithm when it decides a switch; null otherwise. */
    public String getTriggerReason() {
        return triggerReason;
    }

    public void setIsSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public void setDownloadTimeFactor(float downloadTimeFactor) {
        this.downloadTimeFactor = downloadTimeFactor;
    }

    public void setMaxBufferSizeMs(long maxBufferSizeMs) {
        this.maxBufferSizeMs = maxBufferSizeMs;
    }

    public void setSeekRangeEndMs(long seekRangeEndMs) {
        this.seekRangeEndMs = seekRangeEndMs;
    }

    public void setSafeBufferSizeMs(long safeBufferSizeMs) {
        this.safeBufferSizeMs = safeBufferSizeMs;
    }

    public void setChunkLengthMs(long chunkLengthMs) {
        this.chunkLengthMs = chunkLengthMs;
    }

    public void setNowMs(long nowMs) {
        this.nowMs = nowMs;
    }

    public void setPlayheadMs(long playheadMs) {
        this.playheadMs = playheadMs;
    }

    public void setLastBufferSizeMs(long lastBufferSizeMs) {
        this.lastBufferSizeMs = lastBufferSizeMs;
    }

    public long getCurrentBufferSizeMs() {
        return currentBufferSizeMs;
    }

    public void setCurrentBufferSizeMs(long currentBufferSizeMs) {
        this.currentBufferSizeMs = currentBufferSizeMs;
    }

    public void setLastSegmentDownloadMs(long lastSegmentDownloadMs) {
        this.lastSegmentDownloadMs = lastSegmentDownloadMs;
    }
}
