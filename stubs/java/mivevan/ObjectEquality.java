// Stand-in for the media engine's Util.areEqual under the name ObjectEquality: hands on to afs.
package mivevan;

public final class ObjectEquality {
    private ObjectEquality() {
    }

    public static boolean equal(Object o1, Object o2) {
        return afs.a(o1, o2);
    }
}
