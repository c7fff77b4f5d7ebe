/*
 * Builds an HTTP data source (aei) from a user agent, header map, transfer listener, network
 * configuration and SDK version; the second overload also takes an SSL socket factory.
 */
package com.branovex.android.network;

import mivevan.aei;
import mivevan.aeo;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public interface HttpDataSourceBuilder {

    aei get(String userAgent, Map<String, String> headerParameter, aeo transferListener, NetworkConfiguration networkConfiguration, int autoSDKVersion);

    aei get(String userAgent, Map<String, String> headerParameter, aeo transferListener, NetworkConfiguration networkConfiguration, int autoSDKVersion, SSLSocketFactory sslSocketFactory);
}
