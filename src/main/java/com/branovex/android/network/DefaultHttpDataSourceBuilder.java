/*
 * Creates a CustomHttpDataSource for each request, passing every argument through unchanged, so
 * timeouts follow from the configuration and the boost value.
 */
package com.branovex.android.network;

import mivevan.aei;
import mivevan.aeo;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class DefaultHttpDataSourceBuilder implements HttpDataSourceBuilder {
    @Override
    public aei get(String userAgent,
                   Map<String, String> queryParameters,
                   aeo listener,
                   NetworkConfiguration networkConfiguration,
                   int networkDataSourceBoost) {
        return new CustomHttpDataSource(userAgent,
                queryParameters,
                listener,
                networkConfiguration,
                networkDataSourceBoost);
    }

    @Override
    public aei get(String userAgent,
                   Map<String, String> queryParameters,
                   aeo listener,
                   NetworkConfiguration networkConfiguration,
                   int networkDataSourceBoost,
                   SSLSocketFactory socketFactory) {
        // This overload also passes the socket factory that HTTPS connections should use.
        return new CustomHttpDataSource(userAgent,
                queryParameters,
                listener,
                networkConfiguration,
                networkDataSourceBoost,
                socketFactory);
    }
}
