/*
 * Turns failed DRMtoday license responses into an unchecked exception with an ERROR_ code and an
 * optional server-supplied custom message. The first create derives code and message from the HTTP
 * status, refines them from the body, and for unlisted statuses reads an XML error attribute. The
 * second create maps a numeric response code and returns null when there is no error.
 */
package com.branovex.android.drm;

import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DrmTodayException extends RuntimeException {
    private static final String TAG = "DrmTodayException";

    public static final int ERROR_UNKNOWN = 0;

    public static final int ERROR_INVALID_REQUEST = 1;

    public static final int ERROR_NOT_AUTHORIZED = 2;

    public static final int ERROR_KEY_NOT_FOUND = 3;

    public static final int ERROR_IO_ERROR = 4;

    public static final int ERROR_PROVISIONING_FAILED = 5;

    public static final int ERROR_TOO_MANY_CONCURRENT_SESSIONS = 6;

    public static final int ERROR_DEVICE_TIME = 7;

    public static final int ERROR_WIDEVINE_DEV_CERTIFICATE_REVOKED = 8;
    /**
     * The custom message comes from this header, looked up under exactly this key.
     */
    private static final String HEADER_DT_ERROR_MESSAGE = "x-dt-error-message";
    private static final String ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS = "Too many concurrent streams";
    private static final String ERROR_BODY_OMA_MERCHANT_NOT_FOUND = "Could not find merchant";
    private static final String ERROR_BODY_MERCHANT_NOT_FOUND = "Merchant not found";


    /**
     * Marks int parameters that hold one of the ERROR_ constants. It has no members and is
     * discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    private int errorCode;
    /**
     * Holds the joined values of the x-dt-error-message header. It is null when no such header was
     * sent.
     */
    private String customMessage;

    public DrmTodayException(String detailMessage, int errorCode, Exception originalException) {
        super(detailMessage, originalException);
        this.errorCode = errorCode;
    }

    public DrmTodayException(String detailMessage, @ErrorCode int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public DrmTodayException(String detailMessage, @ErrorCode int errorCode, String customMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.customMessage = customMessage;
    }

    /**
     * The status picks the code and the body only refines it. For example, a 403 whose body
     * contains "Too many concurrent streams" yields ERROR_TOO_MANY_CONCURRENT_SESSIONS, and any
     * other 403 yields ERROR_NOT_AUTHORIZED. A null body or headers map just skips those steps,
     * and the method never returns null.
     */
    public static DrmTodayException create(int responseCode, String responseBody, Map<String, List<String>> headers) {
        int errorCode = ERROR_UNKNOWN;
        String errorMsg = "Unknown error";
        switch (responseCode) {
            case 412:
                errorCode = ERROR_INVALID_REQUEST;
                errorMsg = "The request was invalid";

                if (responseBody != null) {
                    if (responseBody.contains(ERROR_BODY_MERCHANT_NOT_FOUND) ||
                            responseBody.contains(ERROR_BODY_OMA_MERCHANT_NOT_FOUND)) {
                        // Either merchant text gives this message, while the code stays
                        // ERROR_INVALID_REQUEST.
                        errorMsg = ERROR_BODY_MERCHANT_NOT_FOUND;
                    }
                }


                break;
            case 404:
                errorCode = ERROR_KEY_NOT_FOUND;
                errorMsg = "License Key not found";
                break;
            // A 204 arriving here is reported like a 404, only with a different message.
            case 204:
                errorCode = ERROR_KEY_NOT_FOUND;
                errorMsg = "The requested content could not be found";
                break;
            case 403:
                errorCode = ERROR_NOT_AUTHORIZED;
                errorMsg = "The license request could not be authorized";


                if (responseBody != null) {
                    if (responseBody.contains(ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS)) {
                        errorCode = ERROR_TOO_MANY_CONCURRENT_SESSIONS;
                        errorMsg = "Too many concurrent sessions";

                    }
                }

                break;

            default:
                // Any other status is treated as a possible XML error document. Without a body the
                // result stays ERROR_UNKNOWN with "Unknown error".
                if (responseBody != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // These settings stop the parser from loading external entities or DTDs
                        // named in the body. A feature the platform parser lacks is logged and
                        // skipped instead of aborting.
                        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
                        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
                        setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new ByteArrayInputStream(responseBody.getBytes(Charset.forName("UTF-8"))));
                        Element docElement = doc.getDocumentElement();
                        // The root element's errorMessage attribute replaces the default message
                        // even when the code stays ERROR_UNKNOWN.
                        String domainError = docElement.getAttribute("errorMessage");
                        errorMsg = domainError;
                        if (domainError.startsWith("Missing assetIds")) {
                            errorCode = ERROR_KEY_NOT_FOUND;
                        }


                    } catch (Exception ex) {
                        Log.d(TAG, "Unable to parse error response: " + responseBody, ex);
                    }
                }

        }


        String customMessage = null;
        if (headers != null) {
            List<String> customHeaders = headers.get(HEADER_DT_ERROR_MESSAGE);
            // Several values are joined, so ["a", "b"] becomes "a; b". An empty list counts as no
            // header.
            if (customHeaders != null && customHeaders.size() > 0) {
                customMessage = StringUtils.join(customHeaders, "; ");
            }
        }

        DrmTodayException exception = new DrmTodayException(errorMsg, errorCode);
        exception.customMessage = customMessage;

        return exception;
    }

    /**
     * Returns null for a null argument and for code 0, so callers must check before throwing. Code
     * 40001 gives the revocation code, and every other value gives ERROR_UNKNOWN with the number
     * in the message.
     */
    public static DrmTodayException create(DrmTodayResponseCode responseCode) {
        if (responseCode == null) {
            return null;
        }

        switch (responseCode.responseCode) {
            case 0:
                // No error
                return null;
            case 40001:
                return new DrmTodayException("Widevine Device Certificate Revocation", ERROR_WIDEVINE_DEV_CERTIFICATE_REVOKED);

            default:
                return new DrmTodayException("Unknown error code: " + responseCode.responseCode, ERROR_UNKNOWN);
        }
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ex) {
            Log.d(TAG, "XML parser feature not supported: " + feature);
        }
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Throwable.toString gives the class name and message. So a 404 with header value "x"
        // reads "...DrmTodayException: License Key not found: x".
        String desc = super.toString();
        if (customMessage != null) {
            desc += ": " + customMessage;
        }

        return desc;
    }
}
