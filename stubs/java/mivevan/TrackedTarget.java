// Stand-in for the unidentified tracker library's TrackedTarget: only the type is used.
package mivevan;

public interface TrackedTarget {
}
