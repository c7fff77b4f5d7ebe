// Stand-in for the obfuscated Piwik tracker SDK's TrackMe (a = toMap): the query parameters of one
// tracked event.
package mivevan;

import java.util.LinkedHashMap;
import java.util.Map;

public class aqc {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    aqc set(String key, String value) {
        if (value == null)
            params.remove(key);
        else
            params.put(key, value);
        return this;
    }

    /** TrackMe.toMap(). */
    public Map<String, String> a() {
        return params;
    }
}
