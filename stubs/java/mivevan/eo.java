// Stand-in for the support library's SimpleArrayMap (obfuscated name eo): hands on to the framework's ArrayMap.
package mivevan;

import android.util.ArrayMap;

public class eo<K, V> {
    private final ArrayMap<K, V> map;

    public eo() {
        map = new ArrayMap<>();
    }

    public eo(int capacity) {
        map = new ArrayMap<>(capacity);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    /** indexOfKey */
    public int a(Object key) {
        return map.indexOfKey(key);
    }

    /** keyAt */
    public K a(int index) {
        return map.keyAt(index);
    }

    /** valueAt */
    public V b_3(int index) {
        return map.valueAt(index);
    }

    /** removeAt */
    public V c(int index) {
        return map.removeAt(index);
    }
}
