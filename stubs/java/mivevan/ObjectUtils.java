// Stand-in for the media engine's Util.areEqual under the name ObjectUtils: hands on to afs.
package mivevan;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean areEqual(Object o1, Object o2) {
        return afs.a(o1, o2);
    }
}
