// Stand-in for the media engine's RendererConfiguration: keeps the tunneling session id it is given.
package mivevan;

/**
 * Unlike ExoPlayer's, this class has no equals, so two configurations with the same session id
 * compare unequal.
 */
public final class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration(0);

    public final int tunnelingAudioSessionId;

    public RendererConfiguration(int tunnelingAudioSessionId) {
        this.tunnelingAudioSessionId = tunnelingAudioSessionId;
    }
}
