// Stand-in for the media engine's KeysExpiredException (exoplayer2.drm): the DRM keys have expired.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
