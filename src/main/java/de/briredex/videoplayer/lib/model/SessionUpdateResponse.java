/*
 * Gson maps the JSON keys success and errorCode onto the two fields; the @Expose marks keep them
 * in when Gson is set to leave out unmarked fields.
 */
package de.briredex.videoplayer.lib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of UpdateVoucherUsage: whether the voucher usage was taken, else the server's error code.
 */
public class SessionUpdateResponse
{

    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("errorCode")
    @Expose
    private String errorCode;

    public boolean getSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
