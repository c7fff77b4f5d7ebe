// Stand-in for the media engine's ConcatenatingMediaSource (obfuscated name xv): holds its child sources in order.
package mivevan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class xv extends BaseMediaSource {
    private final List<ye> mediaSources;

    public xv(ye... mediaSources) {
        this.mediaSources = new ArrayList<>(Arrays.asList(mediaSources));
    }

    /** addMediaSource */
    public synchronized void a(ye mediaSource) {
        // This and the other edits change only the list; the engine's also update a prepared
        // source's timeline.
        mediaSources.add(mediaSource);
    }

    /** addMediaSource(index, source) */
    public synchronized void a(int index, ye mediaSource) {
        mediaSources.add(index, mediaSource);
    }

    /** removeMediaSource */
    public synchronized void a_9(int index) {
        mediaSources.remove(index);
    }

    /** moveMediaSource */
    public synchronized void a(int currentIndex, int newIndex) {
        mediaSources.add(newIndex, mediaSources.remove(currentIndex));
    }

    /** getMediaSource */
    public synchronized ye a(int index) {
        return mediaSources.get(index);
    }

    /** getSize */
    public synchronized int a_8() {
        return mediaSources.size();
    }
}
