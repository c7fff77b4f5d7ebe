/*
 * Holds the tracks of the current content in four insertion-ordered lists (video, audio, subtitle
 * and thumbnail) plus the video quality currently playing. The add methods give each track an
 * index at insertion time; the overloads that take original group and track indices record those
 * first and then add the track. Getters hand out read-only views or look a track up by list
 * position, logging and returning null when the position is out of range. videoTrackChanged maps a
 * format reported during playback back to a known quality and stores it as current.
 */
package com.branovex.android.player.models;

import com.branovex.utils.Log;

import mivevan.qc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerModel {
    private static final String TAG = "PlayerModel";

    private final List<VideoTrack> videoTracks = new ArrayList<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private final List<ThumbnailDataTrack> thumbnailDataTracks = new ArrayList<>();
    private VideoTrackQuality currentVideoQuality;

    public void addAudioTrack(AudioTrack audioTrack) {
        // The audio index counts earlier tracks of the same renderer type, so numbering restarts
        // for each type: adding audio, audio, then DTS gives indices 0, 1 and 0. getAudioTrack
        // looks tracks up by list position, not by this index.
        int trackTypeCount = 0;
        for (AudioTrack track : audioTracks) {
            if (track.getType() == audioTrack.getType()) {
                trackTypeCount++;
            }
        }
        audioTrack.setTrackIndex(trackTypeCount);
        audioTracks.add(audioTrack);
    }

    /**
     * Records the original group and track indices before the per-type index is assigned.
     */
    public void addAudioTrack(final AudioTrack audioTrack, int originalGroupIndex, int originalTrackIndex, int sourceId) {
        audioTrack.setOriginalGroupIndex(originalGroupIndex);
        audioTrack.setOriginalTrackIndex(originalTrackIndex);
        addAudioTrack(audioTrack);
    }

    public void addSubtitleTrack(SubtitleTrack subtitleTrack) {
        // Subtitle and video indices equal list positions, because each is taken as the list size
        // just before the add.
        subtitleTrack.setTrackIndex(subtitleTracks.size());
        subtitleTracks.add(subtitleTrack);
    }

    public void addThumbnailTrack(ThumbnailDataTrack track) {
        // Thumbnail tracks get no index and are left out of equals and hashCode.
        thumbnailDataTracks.add(track);
    }

    public void addVideoTrack(VideoTrack videoTrack) {
        videoTrack.setTrackIndex(videoTracks.size());
        videoTracks.add(videoTrack);
    }

    public void addSubtitleTrack(final SubtitleTrack subtitleTrack, int originalGroupIndex, int originalTrackIndex, int sourceId) {
        subtitleTrack.setOriginalGroupIndex(originalGroupIndex);
        subtitleTrack.setOriginalTrackIndex(originalTrackIndex);
        addSubtitleTrack(subtitleTrack);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerModel that = (PlayerModel) o;

        // Compares lists element by element in order, so the same tracks added in a different
        // order make two models unequal. Thumbnails and the current quality are not compared.
        if (!Arrays.equals(videoTracks.toArray(new VideoTrack[videoTracks.size()]), that.videoTracks.toArray(new VideoTrack[that.videoTracks.size()])))
            return false;
        if (!Arrays.equals(audioTracks.toArray(new AudioTrack[audioTracks.size()]), that.audioTracks.toArray(new AudioTrack[that.audioTracks.size()])))
            return false;
        return Arrays.equals(subtitleTracks.toArray(new SubtitleTrack[subtitleTracks.size()]), that.subtitleTracks.toArray(new SubtitleTrack[that.subtitleTracks.size()]));

    }

    public AudioTrack getAudioTrack(int trackId) {
        if (trackId < 0 || trackId >= audioTracks.size()) {
            Log.w(TAG, "Requested unknown audio track with index " + trackId);
            return null;
        }
        return audioTracks.get(trackId);
    }

    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    public VideoTrackQuality getCurrentVideoQuality() {
        return currentVideoQuality;
    }

    public List<SubtitleTrack> getSideloadedSubtitleTracks() {
        // Builds a fresh filtered list on each call, so tracks added later never appear in a list
        // already returned. The other list getters return live read-only views instead.
        final List<SubtitleTrack> sideloadedTracks = new ArrayList<>();
        for (SubtitleTrack track : subtitleTracks) {
            if(track.getSideloaded()) {
                sideloadedTracks.add(track);
            }
        }
        return Collections.unmodifiableList(sideloadedTracks);
    }

    public SubtitleTrack getSubtitleTrack(int trackId) {
        if (trackId < 0 || trackId >= subtitleTracks.size()) {
            Log.w(TAG, "Requested unknown subtitle track with index " + trackId);
            return null;
        }
        return subtitleTracks.get(trackId);
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.unmodifiableList(subtitleTracks);
    }

    public List<ThumbnailDataTrack> getThumbnailDataTracks() {
        return Collections.unmodifiableList(thumbnailDataTracks);
    }

    public VideoTrack getVideoTrack(int trackId) {
        if (trackId < 0 || trackId >= videoTracks.size()) {
            Log.w(TAG, "Requested unknown video track with index " + trackId);
            return null;
        }
        return videoTracks.get(trackId);
    }

    public List<VideoTrack> getVideoTracks() {
        return Collections.unmodifiableList(videoTracks);
    }

    @Override
    public int hashCode() {
        // Combines only the track lists that equals compares, so equal models hash alike.
        int result = 0;
        result = 31 * result + videoTracks.hashCode();
        result = 31 * result + audioTracks.hashCode();
        result = 31 * result + subtitleTracks.hashCode();
        return result;
    }

    public void setVideoTrackQuality(VideoTrackQuality value) {
        currentVideoQuality = value;
    }

    public VideoTrackQuality videoTrackChanged(qc videoFormat) {
        // Scans video tracks, and each track's qualities, in list order and takes the first
        // quality whose matchesFormat accepts the format. The argument is cast to MediaFormatInfo,
        // so it must be one.
        for (VideoTrack videoTrack : videoTracks) {
            for (VideoTrackQuality quality : videoTrack.getQualities()) {
                if (quality.matchesFormat((mivevan.MediaFormatInfo) videoFormat)) {
                    currentVideoQuality = quality;
                    return quality;
                }
            }
        }
        // With no match, the current quality is cleared rather than kept, so
        // getCurrentVideoQuality returns null until a later match or a call to
        // setVideoTrackQuality.
        currentVideoQuality = null;
        Log.w(TAG, "Video track change triggered, but no track matches the given format!");
        return null;
    }
}
