package com.branovex.android.network;

import android.net.TrafficStats;
import android.net.Uri;

import com.branovex.utils.Log;

import mivevan.aed;
import mivevan.aeg;
import mivevan.aei;
import mivevan.aeo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP data source that appends fixed query parameters to every request, follows 307/308 redirects
 * itself, and tries to drain unread response bytes on close so the connection can be reused.
 */
class CustomHttpDataSource extends aeg {
    private static final int MAX_REDIRECTS = 20;
    private static final String TAG = "CustomHttpDataSource";
    private final Map<String, String> queryParameters;

    private final NetworkConfiguration networkConfiguration;


    /**
     * @param userAgent              The User-Agent string that should be used.
     * @param queryParameters        Any default query parameters that should be added.
     * @param listener               An optional listener.
     * @param networkConfiguration   {@link NetworkConfiguration} holding different network related
     *                               settings.
     * @param networkDataSourceBoost defines which network settings should be used. Related with
     *                               {@link NetworkConfiguration#connectionTimeoutMs(int)} and
     *                               {@link NetworkConfiguration#readTimeoutMs(int)} not with
     *                               {@link NetworkConfiguration#drainConnectionTimeoutMs}
     */
    CustomHttpDataSource(String userAgent,
                         Map<String, String> queryParameters,
                         aeo listener,
                         NetworkConfiguration networkConfiguration,
                         int networkDataSourceBoost) {
        super(userAgent,
                null,
                listener,
                networkConfiguration.connectionTimeoutMs(networkDataSourceBoost),
                networkConfiguration.readTimeoutMs(networkDataSourceBoost));
        this.queryParameters = queryParameters;
        this.networkConfiguration = networkConfiguration;
    }

    /**
     * @param userAgent              The User-Agent string that should be used.
     * @param queryParameters        Any default query parameters that should be added.
     * @param listener               An optional listener.
     * @param networkConfiguration   {@link NetworkConfiguration} holding different network related
     *                               settings.
     * @param networkDataSourceBoost defines which network settings should be used. Related with
     *                               {@link NetworkConfiguration#connectionTimeoutMs(int)} and
     *                               {@link NetworkConfiguration#readTimeoutMs(int)} not with
     *                               {@link NetworkConfiguration#drainConnectionTimeoutMs}
     * @param socketFactory          socket factory to use for https connections.
     */
    CustomHttpDataSource(String userAgent,
                         Map<String, String> queryParameters,
                         aeo listener,
                         NetworkConfiguration networkConfiguration,
                         int networkDataSourceBoost,
                         SSLSocketFactory socketFactory) {
        super(userAgent,
                null,
                listener,
                networkConfiguration.connectionTimeoutMs(networkDataSourceBoost),
                networkConfiguration.readTimeoutMs(networkDataSourceBoost),
                socketFactory);
        this.queryParameters = queryParameters;
        this.networkConfiguration = networkConfiguration;
    }

    private static URL handleRedirect(URL originalUrl, String location)
            throws MalformedURLException, ProtocolException {
        if (location == null) {
            throw new ProtocolException("Null location redirect");
        }
        // Form the new url.
        URL url = new URL(originalUrl, location);
        // Check that the protocol of the new url is supported.
        String protocol = url.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);
        }
        return url;
    }

    /**
     * Follows a redirect only for status 307 or 308 with exactly one Location header; any other
     * case rethrows the given exception unchanged, which is how open() tells that no redirect was
     * followed.
     */
    private long maybeTryRedirect(aei.d exception, aed dataSpec) throws aei.b {
        // If this is a 307 or 308 redirect, try to follow manually
        if (exception.b == 307 || exception.b == 308) {
            List<String> redirect = exception.a_5.get("Location");

            if (redirect != null && redirect.size() == 1) {
                URL originalUrl;
                try {
                    // Relative Location values are resolved against the URL of the request that got
                    // the redirect, so that URL must parse; if it does not, the original failure is
                    // kept.
                    originalUrl = new URL(exception.a.a.toString());
                } catch (MalformedURLException e) {
                    Log.e(TAG, "Unable to parse URL from from data-spec uri: " + dataSpec.a);
                    throw exception;
                }
                URL url;
                try {
                    url = handleRedirect(originalUrl, redirect.get(0));
                } catch (IOException e) {
                    throw new aei.b("Unable to connect to " + dataSpec.a.toString(),
                            e,
                            dataSpec,
                            1);
                }

                // The redirect target gets the query parameters appended again. A Location that
                // already carries them ends up with duplicate keys.
                Uri.Builder uriBuilder = Uri.parse(url.toString())
                        .buildUpon();
                if (queryParameters != null && queryParameters.size() > 0) {
                    for (Map.Entry<String, String> item : queryParameters.entrySet()) {
                        uriBuilder.appendQueryParameter(item.getKey(), item.getValue());
                    }
                }

                // Every other field of the request is copied unchanged, so only the URI differs on
                // the redirected request.
                aed specWithUrl = new aed(uriBuilder.build(),
                        dataSpec.b,
                        dataSpec.a_6,
                        dataSpec.b_3,
                        dataSpec.c,
                        dataSpec.a_7,
                        dataSpec.b_4);
                // Calls the superclass open directly so the query parameters are not appended a
                // second time; a further 307/308 comes back as a new exception for the loop in
                // open().
                return super.open(specWithUrl);
            }
        }

        throw exception;
    }

    @Override
    public void close() throws aei.b {
        HttpURLConnection connection = getConnection();
        // Draining happens only when the response has unread bytes, a connection exists and a
        // positive drain timeout is set. With a timeout of zero the connection is closed without
        // reading.
        if (bytesRemaining() > 0 && connection != null && networkConfiguration.drainConnectionTimeoutMs > 0) {
            // Thread.interrupted() clears the interruption flag, so that the remaining data
            // can be read and the connection reused instead of being closed.
            if (Thread.interrupted()) {
                Log.d(TAG, "Trying to drain connection on interrupted thread!");
            }

            long drainStartTime = System.currentTimeMillis();
            byte[] dataBuffer = new byte[8 * 1024];

            boolean drainedFully = true;
            try {
                InputStream inputStream = connection.getInputStream();

                while (inputStream.read(dataBuffer) != -1) {
                    // The time limit is checked only after a read returns, so one blocked read can
                    // run past the limit until the read timeout ends it.
                    if (System.currentTimeMillis() - drainStartTime > networkConfiguration.drainConnectionTimeoutMs) {
                        drainedFully = false;
                        break;
                    }
                }

                if (!drainedFully) {
                    Log.i(TAG,
                            "Unable to drain the connection in time. The connection will likely not be reused! Time: " + (System.currentTimeMillis() - drainStartTime) + "ms");
                } else {
                    Log.d(TAG, "Successfully drained the open connection in " +
                            (System.currentTimeMillis() - drainStartTime) + "ms");
                }
            } catch (IOException e) {
                // Drain errors are logged and swallowed so that super.close() still runs and
                // releases the connection.
                Log.e(TAG, "Error while draining closed connection.", e);
            }
        }
        super.close();
    }

    @Override
    public long open(aed dataSpec) throws aei.b {
        // With no query parameters the caller's request is used as is; otherwise it is copied with
        // the parameters appended, for example ?a=1 plus key b=2 gives ?a=1&b=2.
        if (queryParameters != null && queryParameters.size() > 0) {
            Uri.Builder uriBuilder = dataSpec.a.buildUpon();
            for (Map.Entry<String, String> item : queryParameters.entrySet()) {
                uriBuilder.appendQueryParameter(item.getKey(), item.getValue());
            }
            dataSpec = new aed(uriBuilder.build(),
                    dataSpec.b,
                    dataSpec.a_6,
                    dataSpec.b_3,
                    dataSpec.c,
                    dataSpec.a_7,
                    dataSpec.b_4);
        }

        try {
            // set the thread stats tag to thread id to guarantee that each
            // thread is using separate socket tags and statistics can be recorded
            // separately per thread.
            if (TrafficStats.getThreadStatsTag() < 0) {
                long id = Thread.currentThread().getId();
                // Thread ids that do not fit in an int are skipped rather than truncated, so the
                // tag is never a wrapped or negative value.
                if (id < Integer.MAX_VALUE) {
                    TrafficStats.setThreadStatsTag((int) id);
                }
            }
            return super.open(dataSpec);
        } catch (aei.d e) {
            aei.d previousException = e;
            // Try to follow more redirects
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                try {
                    return maybeTryRedirect(previousException, dataSpec);
                } catch (aei.d nestedException) {
                    if (previousException == nestedException) {
                        throw previousException;
                    } else {
                        previousException = nestedException;
                    }
                }
            }
            throw previousException;
        }
    }

}
