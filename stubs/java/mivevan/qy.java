// Stand-in for the media engine's AudioCapabilitiesReceiver (obfuscated name qy): listens for HDMI audio plugs.
package mivevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class qy {
    private final Context context;
    private final qy.c listener;
    private final BroadcastReceiver receiver;
    private qx audioCapabilities;

    public qy(Context context, qy.c listener) {
        this.context = context;
        this.listener = listener;
        // The receiver is always built here, where the library leaves it null below API 21 and
        // register then gives the default capabilities.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    onNewAudioCapabilities(qx.fromIntent(intent));
                }
            }
        };
    }

    /** register: starts listening and gives the current capabilities. */
    public qx a() {
        Intent stickyIntent = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = qx.fromIntent(stickyIntent);
        return audioCapabilities;
    }

    private void onNewAudioCapabilities(qx newAudioCapabilities) {
        if (!newAudioCapabilities.equals(audioCapabilities)) {
            audioCapabilities = newAudioCapabilities;
            listener.onAudioCapabilitiesChanged(newAudioCapabilities);
        }
    }

    /** Listener */
    public interface c {
        void onAudioCapabilitiesChanged(qx audioCapabilities);
    }
}
