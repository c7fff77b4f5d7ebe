// Stand-in for the media engine's DASH Period (obfuscated name aaa): keeps its adaptation sets and event streams.
package mivevan;

import java.util.List;

public class aaa extends Period {
    /** adaptationSets */
    public final List<zv> a_5;
    public final List<zz> eventStreams;

    public aaa(String id, long startMs, List<zv> adaptationSets, List<zz> eventStreams) {
        super(id, startMs, adaptationSets);
        this.a_5 = adaptationSets;
        this.eventStreams = eventStreams;
    }

    /** getAdaptationSetIndex: the first set of the type, or -1. */
    public int a(int type) {
        for (int i = 0; i < a_5.size(); i++) {
            if (a_5.get(i).b == type) {
                return i;
            }
        }
        return -1;
    }
}
