// Stand-in for the media engine's HttpDataSource (obfuscated name aei; readable alias HttpDataSource).
package mivevan;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface aei extends aea {
    void setRequestProperty(String name, String value);

    void clearAllRequestProperties();

    /** HttpDataSourceException */
    class b extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        /** dataSpec */
        public final aed a;
        /** type */
        public final int b;
        /** dataSpec, readable spelling */
        public final aed dataSpec;

        public b(String message, aed dataSpec, int type) {
            super(message);
            this.a = this.dataSpec = dataSpec;
            this.b = type;
        }

        public b(IOException cause, aed dataSpec, int type) {
            super(cause);
            this.a = this.dataSpec = dataSpec;
            this.b = type;
        }

        public b(String message, IOException cause, aed dataSpec, int type) {
            super(message, cause);
            this.a = this.dataSpec = dataSpec;
            this.b = type;
        }
    }

    /** InvalidResponseCodeException */
    class d extends b {
        /** responseCode (hides the type field b of aei.b, as the project reads it) */
        public final int b;
        /** headerFields */
        public final Map<String, List<String>> a_5;
        /** responseCode, readable spelling */
        public final int responseCode;

        public d(int responseCode, Map<String, List<String>> headerFields, aed dataSpec) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
            this.b = this.responseCode = responseCode;
            this.a_5 = headerFields;
        }
    }
}
