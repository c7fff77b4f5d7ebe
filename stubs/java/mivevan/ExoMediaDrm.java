// Stand-in for the media engine's ExoMediaDrm under its readable name (an sd).
package mivevan;

/** An alias of sd, its requests aliases of sd.a and sd.c. */
public interface ExoMediaDrm<T> extends sd<T> {
    class KeyRequest extends sd.a {
        public KeyRequest(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }

        public byte[] getData() {
            return a_4();
        }
    }

    class ProvisionRequest extends sd.c {
        public ProvisionRequest(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }

        public byte[] getData() {
            return a_4();
        }

        public String getDefaultUrl() {
            return a();
        }
    }
}
