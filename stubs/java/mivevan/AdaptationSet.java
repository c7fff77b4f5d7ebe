// Stand-in for the media engine's AdaptationSet under its readable name: plain data.
package mivevan;

import java.util.Collections;
import java.util.List;

/** The descriptor lists keep the engine's field names. */
public class AdaptationSet {
    public final List<Representation> representations;
    public final List<Descriptor> b_3;
    public final List<Descriptor> c;
    public final List<Descriptor> d;
    public final List<Descriptor> e;
    public final List<Descriptor> f;
    public final List<Descriptor> g;
    public final List<Descriptor> h;

    public AdaptationSet(List<? extends Representation> representations, List<? extends Descriptor> b3,
                         List<? extends Descriptor> c, List<? extends Descriptor> d, List<? extends Descriptor> e,
                         List<? extends Descriptor> f, List<? extends Descriptor> g, List<? extends Descriptor> h) {
        this.representations = Collections.unmodifiableList(representations);
        // A null descriptor list throws NullPointerException here, whereas ExoPlayer's
        // AdaptationSet turns a null descriptor list into an empty list.
        this.b_3 = Collections.unmodifiableList(b3);
        this.c = Collections.unmodifiableList(c);
        this.d = Collections.unmodifiableList(d);
        this.e = Collections.unmodifiableList(e);
        this.f = Collections.unmodifiableList(f);
        this.g = Collections.unmodifiableList(g);
        this.h = Collections.unmodifiableList(h);
    }
}
