// Stand-in for the media engine's ExoMediaDrm (obfuscated name sd): its request holders and listener.
package mivevan;

/** The request holders and the event listener the project uses. */
public interface sd<T> {
    /** KeyRequest: keeps its data and licence server URL. */
    class a {
        private final byte[] data;
        private final String defaultUrl;

        public a(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        /** getData */
        public byte[] a_4() {
            return data;
        }

        /** getDefaultUrl */
        public String a() {
            return defaultUrl;
        }
    }

    /** OnEventListener */
    interface b<T> {
        void onEvent(sd<? extends T> mediaDrm, byte[] sessionId, int event, int extra, byte[] data);
    }

    /** ProvisionRequest: keeps its data and provisioning server URL. */
    class c {
        private final byte[] data;
        private final String defaultUrl;

        public c(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        /** getData */
        public byte[] a_4() {
            return data;
        }

        /** getDefaultUrl */
        public String a() {
            return defaultUrl;
        }
    }
}
