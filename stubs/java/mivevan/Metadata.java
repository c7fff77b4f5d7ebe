// Stand-in for the media engine's Metadata under its readable name: an alias of wd, which holds the entries.
package mivevan;

public class Metadata extends wd {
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

    public Metadata.Entry get(int index) {
        return a(index);
    }

    /** Metadata entry under its readable name; wd.a, the engine's, extends it. */
    public interface Entry {
    }
}
