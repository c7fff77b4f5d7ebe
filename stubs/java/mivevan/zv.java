// Stand-in for the media engine's AdaptationSet (obfuscated name zv): keeps what it is given.
package mivevan;

import java.util.List;

public class zv extends AdaptationSet {
    /** id */
    public final int a;
    /** type */
    public final int b;
    /** representations */
    public final List<aad> a_4;
    public final List<zy> b_3;
    public final List<zy> c;
    public final List<zy> d;
    public final List<zy> e;
    public final List<zy> f;
    public final List<zy> g;
    public final List<zy> h;

    public zv(int id, int type, List<aad> representations, List<zy> b3, List<zy> c, List<zy> d, List<zy> e,
              List<zy> f, List<zy> g, List<zy> h) {
        super(representations, b3, c, d, e, f, g, h);
        this.a = id;
        this.b = type;
        this.a_4 = representations;
        this.b_3 = b3;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }
}
