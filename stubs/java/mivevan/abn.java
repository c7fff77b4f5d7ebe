// Stand-in for the media engine's Cue (obfuscated name abn): keeps its text.
package mivevan;

public final class abn {
    public final CharSequence text;

    public abn(CharSequence text) {
        this.text = text;
    }
}
