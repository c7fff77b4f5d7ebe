// Stand-in for the media engine's AudioSink (obfuscated name rb): only its exception types are used.
package mivevan;

public interface rb {
    /** ConfigurationException */
    class a extends Exception {
        public a(Throwable cause) {
            super(cause);
        }
    }

    /** InitializationException */
    class b extends Exception {
        /** audioTrackState */
        public final int a;

        public b(int audioTrackState) {
            super("AudioTrack init failed: " + audioTrackState);
            this.a = audioTrackState;
        }
    }

    /** WriteException */
    class d extends Exception {
        /** errorCode */
        public final int a;

        public d(int errorCode) {
            super("AudioTrack write failed: " + errorCode);
            this.a = errorCode;
        }
    }
}
