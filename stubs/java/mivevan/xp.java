// Stand-in for the media engine's BehindLiveWindowException (obfuscated name xp).
package mivevan;

import java.io.IOException;

public final class xp extends IOException {
}
