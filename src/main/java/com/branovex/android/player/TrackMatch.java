/*
 * Re-finds a chosen audio, subtitle or video track in a freshly built track list by trying looser
 * rules one after another and returning the first hit. Each public method starts with an equals
 * lookup, inside getSameTrack or inline, then falls back to url, group, id or language scans.
 * Every scan loop stops once match is set, so an earlier rule always beats a later one.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Finds the track of a new player model that stands for a track chosen in an older model. The
 * models are rebuilt on every track selection, so the chosen track object itself is not in the
 * new lists.
 */
final class TrackMatch {

    private TrackMatch() {
    }

    /**
     * In order: an equal track, the track from the same group and index with the same language and
     * id, the track with the same id, the first track with the same language; null if none.
     */
    static AudioTrack getBestAudioTrackMatch(List<AudioTrack> tracks, AudioTrack track) {
        // A null list or a null chosen track gives null before any scan runs.
        if (tracks == null || track == null) {
            return null;
        }
        AudioTrack match = getSameTrack(tracks, track, AudioTrack::getLanguage, AudioTrack::getId);
        // Id fallback: takes the first track whose id equals the chosen one, and is skipped when
        // the chosen track has no id.
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getId() != null && track.getId().equals(tracks.get(i).getId())) {
                match = tracks.get(i);
            }
        }
        // Language fallback: with tracks [en, de, en] and a chosen de track, index 1 is returned.
        // A chosen track without a language never matches here.
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getLanguage() != null && track.getLanguage().equals(tracks.get(i).getLanguage())) {
                match = tracks.get(i);
            }
        }
        return match;
    }

    /**
     * In order: an equal track, a sideloaded track with the same url, the track from the same
     * group and index with the same language and id, the first track with the same language; null
     * if none.
     */
    static SubtitleTrack getBestSubtitleTrackMatch(List<SubtitleTrack> tracks, SubtitleTrack track) {
        if (tracks == null || track == null) {
            return null;
        }
        // Equality is checked inline before the url rule, not inside getSameTrack, so a sideloaded
        // url match outranks a group-and-index match.
        int index = tracks.indexOf(track);
        SubtitleTrack match = index >= 0 ? tracks.get(index) : null;
        // Only sideloaded tracks are matched by url, so a stream track that shares the same url is
        // passed over.
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getUrl() != null && tracks.get(i).getSideloaded() && track.getUrl().equals(tracks.get(i).getUrl())) {
                match = tracks.get(i);
            }
        }
        if (match == null) {
            match = getSameTrack(tracks, track, SubtitleTrack::getLanguage, SubtitleTrack::getId);
        }
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getLanguage() != null && track.getLanguage().equals(tracks.get(i).getLanguage())) {
                match = tracks.get(i);
            }
        }
        return match;
    }

    /**
     * In order: an equal track, the track from the same group, the track with the same id; null if
     * none.
     */
    static VideoTrack getBestVideoTrackMatch(List<VideoTrack> tracks, VideoTrack track) {
        if (tracks == null || track == null) {
            return null;
        }
        // The language and id functions both return null here. The language test is therefore
        // always equal and the id test always passes, so this leaves equality or a match on the
        // same group and track index.
        VideoTrack match = getSameTrack(tracks, track, t -> null, t -> null);
        // Next, any track of the same original group is taken even if its track index differs.
        // UNKNOWN_INDEX never counts as a group.
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getOriginalGroupIndex() != Track.UNKNOWN_INDEX
                    && track.getOriginalGroupIndex() == tracks.get(i).getOriginalGroupIndex()) {
                match = tracks.get(i);
            }
        }
        for (int i = 0; match == null && i < tracks.size(); i++) {
            if (track.getId() != null && track.getId().equals(tracks.get(i).getId())) {
                match = tracks.get(i);
            }
        }
        return match;
    }

    /**
     * An equal track, else the one with the same original group and track index whose language
     * agrees, and whose id too where both have one.
     */
    private static <T extends Track> T getSameTrack(List<T> tracks, T track, Function<T, String> language,
                                                    Function<T, String> id) {
        // indexOf compares with equals, so an equal track is found even though the chosen object
        // itself is not in the list.
        int index = tracks.indexOf(track);
        if (index >= 0) {
            return tracks.get(index);
        }
        for (T t : tracks) {
            // A chosen track with no known group never matches here. Objects.equals treats two
            // null languages as equal. The id test passes when either side has no id: ids null and
            // "a1" agree, while "a1" and "a2" do not.
            if (track.getOriginalGroupIndex() != Track.UNKNOWN_INDEX
                    && t.getOriginalGroupIndex() == track.getOriginalGroupIndex()
                    && t.getOriginalTrackIndex() == track.getOriginalTrackIndex()
                    && Objects.equals(language.apply(t), language.apply(track))
                    && (id.apply(t) == null || id.apply(track) == null || id.apply(t).equals(id.apply(track)))) {
                return t;
            }
        }
        return null;
    }
}
