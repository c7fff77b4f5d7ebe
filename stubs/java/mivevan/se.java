// Stand-in for the media engine's FrameworkMediaCrypto (obfuscated name se): keeps the framework MediaCrypto.
package mivevan;

import android.media.MediaCrypto;

public final class se {
    public final MediaCrypto wrappedMediaCrypto;

    public se(MediaCrypto wrappedMediaCrypto) {
        this.wrappedMediaCrypto = wrappedMediaCrypto;
    }
}
