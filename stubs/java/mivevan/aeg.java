// Stand-in for the media engine's DefaultHttpDataSource (obfuscated name aeg): a plain HttpURLConnection reader.
package mivevan;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * getResponseHeaders is not overridden, so it gives an empty map; the library's source returns the
 * connection's header fields.
 */
public class aeg implements aei {
    private final String userAgent;
    private final aeo listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final SSLSocketFactory socketFactory;
    private final Map<String, String> requestProperties = new HashMap<>();

    private aed dataSpec;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private long bytesToRead;
    private long bytesRead;

    public aeg(String userAgent, Object contentTypePredicate, aeo listener, int connectTimeoutMillis,
               int readTimeoutMillis) {
        this(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, false, null, null);
    }

    public aeg(String userAgent, Object contentTypePredicate, aeo listener, int connectTimeoutMillis,
               int readTimeoutMillis, SSLSocketFactory socketFactory) {
        this(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, false, null,
                socketFactory);
    }

    /**
     * Both Object arguments are ignored; the library rejects responses whose content type fails
     * the predicate and sends the default properties.
     */
    public aeg(String userAgent, Object contentTypePredicate, aeo listener, int connectTimeoutMillis,
               int readTimeoutMillis, boolean allowCrossProtocolRedirects, Object defaultRequestProperties,
               SSLSocketFactory socketFactory) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.socketFactory = socketFactory;
    }

    @Override
    public void addTransferListener(aeo transferListener) {
        // The one listener is given at construction.
    }

    @Override
    public long open(aed dataSpec) throws aei.b {
        this.dataSpec = dataSpec;
        this.bytesRead = 0;
        if (listener != null) {
            listener.onTransferInitializing(this, dataSpec, true);
        }
        try {
            connection = (HttpURLConnection) new URL(dataSpec.a.toString()).openConnection();
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            synchronized (requestProperties) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (dataSpec.b_3 != 0 || dataSpec.c != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.b_3 + "-";
                if (dataSpec.c != C.LENGTH_UNSET) {
                    range += (dataSpec.b_3 + dataSpec.c - 1);
                }
                connection.setRequestProperty("Range", range);
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setInstanceFollowRedirects(!allowCrossProtocolRedirects);
            if (dataSpec.b != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(dataSpec.b.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(dataSpec.b);
                }
            } else {
                connection.connect();
            }
        } catch (IOException e) {
            throw new aei.b("Unable to connect to " + dataSpec.a, e, dataSpec, aei.b.TYPE_OPEN);
        }

        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            closeConnectionQuietly();
            throw new aei.b("Unable to connect to " + dataSpec.a, e, dataSpec, aei.b.TYPE_OPEN);
        }
        if (responseCode < 200 || responseCode > 299) {
            Map<String, List<String>> headers = connection.getHeaderFields();
            closeConnectionQuietly();
            throw new HttpDataSource.InvalidResponseCodeException(responseCode, headers, dataSpec);
        }
        long contentLength = connection.getContentLengthLong();
        // A 200 reply to a ranged request is read from its start here; the library skips to the
        // requested position.
        bytesToRead = dataSpec.c != C.LENGTH_UNSET ? dataSpec.c : contentLength;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            closeConnectionQuietly();
            throw new aei.b(e, dataSpec, aei.b.TYPE_OPEN);
        }
        if (listener != null) {
            listener.onTransferStart(this, dataSpec, true);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws aei.b {
        if (readLength == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            readLength = (int) Math.min(readLength, remaining);
        }
        int read;
        try {
            read = inputStream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new aei.b(e, dataSpec, aei.b.TYPE_READ);
        }
        // A stream that ends short of the expected length simply ends here; the library throws
        // EOFException instead.
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        if (listener != null) {
            listener.onBytesTransferred(this, dataSpec, true, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public void close() throws aei.b {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new aei.b(e, dataSpec, aei.b.TYPE_CLOSE);
        } finally {
            inputStream = null;
            if (connection != null) {
                closeConnectionQuietly();
                if (listener != null) {
                    listener.onTransferEnd(this, dataSpec, true);
                }
            }
        }
    }

    @Override
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public void clearAllRequestProperties() {
        synchronized (requestProperties) {
            requestProperties.clear();
        }
    }

    /** The connection of the current request, or null. */
    protected final HttpURLConnection getConnection() {
        return connection;
    }

    /** Bytes left to read in the current request, or C.LENGTH_UNSET when not known. */
    protected final long bytesRemaining() {
        return bytesToRead == C.LENGTH_UNSET ? bytesToRead : bytesToRead - bytesRead;
    }

    private void closeConnectionQuietly() {
        connection.disconnect();
        connection = null;
    }
}
