// Stand-in for the media engine's Metadata (obfuscated name wd; readable alias Metadata): holds the entries given.
package mivevan;

public class wd {
    private final wd.a[] entries;

    public wd(wd.a... entries) {
        this.entries = entries == null ? new wd.a[0] : entries;
    }

    /** length() */
    public int a() {
        return entries.length;
    }

    /** get(index) */
    public wd.a a(int index) {
        return entries[index];
    }

    /** Entry: the readable Metadata.Entry under the engine's name. */
    public interface a extends Metadata.Entry {
    }
}
