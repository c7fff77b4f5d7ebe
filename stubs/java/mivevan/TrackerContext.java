// Stand-in for the unidentified tracker library's TrackerContext: only the type is used.
package mivevan;

public interface TrackerContext {
}
