// Stand-in for the support library's ArrayMap under the name IndexedStringMap: an alias of eo.
package mivevan;

public class IndexedStringMap<K, V> extends eo<K, V> {
    public IndexedStringMap(int capacity) {
        super(capacity);
    }
}
