// Stand-in for the media engine's Metadata under its readable name: an alias of wd, which holds the entries.
package mivevan;

public class Metadata extends wd {
    public Metadata(wd.a... entries) {
        super(entries);
    }

    Metadata(wd metadata) {
        super(entriesOf(metadata));
    }

    private static wd.a[] entriesOf(wd metadata) {
        wd.a[] entries = new wd.a[metadata.a()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = metadata.a(i);
        }
        return entries;
    }

    public int length() {
        return a();
    }

    /** The entry at {@code index}; entries that are not {@link Entry}s (only {@link wd.a}) give null. */
    public Metadata.Entry get(int index) {
        wd.a entry = a(index);
        return entry instanceof Entry ? (Entry) entry : null;
    }

    /** Metadata entry under its readable name; implement this one to be usable under both names. */
    public interface Entry extends wd.a {
    }
}
