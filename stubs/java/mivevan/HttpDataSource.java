// Stand-in for the media engine's HttpDataSource under its readable name: an alias of aei.
package mivevan;

import java.util.List;
import java.util.Map;

public interface HttpDataSource extends aei {
    /** InvalidResponseCodeException under its readable name: an alias of aei.d, which carries the values; what aeg throws. */
    class InvalidResponseCodeException extends aei.d {
        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, aed dataSpec) {
            super(responseCode, headerFields, dataSpec);
        }
    }
}
