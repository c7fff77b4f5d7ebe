// Stand-in for the unidentified tracker library's TrackerCallback: only the type is used.
package mivevan;

public interface TrackerCallback {
}
