/*
 * Parses the DRMtoday result code from the headers of a licence server reply into a small value
 * holder, and returns null when no usable code is present.
 */
package com.branovex.android.drm;

import java.util.List;
import java.util.Map;

/**
 * The result code a DRMtoday licence server puts in the x-dt-resp-code header of a reply: 0 means
 * success, anything else an error (see {@link DrmTodayException#create(DrmTodayResponseCode)}).
 */
public class DrmTodayResponseCode {
    static final String HEADER_RESPONSE_CODE = "x-dt-resp-code";

    public final int responseCode;

    DrmTodayResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * @return the code of the reply headers, or null when they carry none
     */
    public static DrmTodayResponseCode create(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Header names are matched ignoring case. Only the first value of the first matching
            // entry is used, so [" 0"] gives code 0 after trimming.
            if (HEADER_RESPONSE_CODE.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null
                    && !entry.getValue().isEmpty()) {
                try {
                    return new DrmTodayResponseCode(Integer.parseInt(entry.getValue().get(0).trim()));
                } catch (NumberFormatException e) {
                    // A non-numeric value such as "abc" gives null without looking at the
                    // remaining entries.
                    return null;
                }
            }
        }
        return null;
    }
}
