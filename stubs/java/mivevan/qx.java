// Stand-in for the media engine's AudioCapabilities (obfuscated name qx): an AudioCapabilities under its other name.
package mivevan;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

public class qx extends AudioCapabilities {
    /** DEFAULT_AUDIO_CAPABILITIES: stereo PCM. */
    static final qx DEFAULT = new qx(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

    public qx(int[] supportedEncodings, int maxChannelCount) {
        super(supportedEncodings, maxChannelCount);
    }

    /** The capabilities an HDMI audio plug intent tells of, or the default ones. */
    static qx fromIntent(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT;
        }
        return new qx(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8));
    }
}
