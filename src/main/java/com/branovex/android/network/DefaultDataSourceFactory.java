/*
 * Collects header and query parameters and turns them into data sources wrapped in
 * ExtendedDataSource. On each createDataSource call it builds a fresh SSLSocketFactory when
 * PlayerSDK.SSL_KEY_STORE is set, and asks PlayerSDK.HTTP_DATASOURCE_BUILDER for an HTTP source
 * carrying a copy of the current query parameters and the boost value. It then sets every stored
 * header on that source. Parameters changed after a source is created do not reach that source,
 * because it receives a copied map and headers set once.
 */
package com.branovex.android.network;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.PlayerController;

import mivevan.aea;
import mivevan.aei;
import mivevan.aeo;
import mivevan.eo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class DefaultDataSourceFactory implements DataSourceFactory {
	private NetworkConfiguration networkConfiguration;
	private aeo transferListener;
	private PlayerController playerController;
	private Context context;
	private String userAgent;
	private eo<String, String> queryParameters;
	private eo<String, String> requestParameters;

	public DefaultDataSourceFactory(Context context) {
		this(context, null,  null);
	}

	public DefaultDataSourceFactory(Context context, aeo listener) {
		this(context, listener, null);
	}

	public DefaultDataSourceFactory(Context context, aeo listener,
			PlayerController playerController) {
		this.context = context;
		this.transferListener = listener;
		this.playerController = playerController;
		// Without a player controller, the SDK-wide default network configuration supplies the
		// timeouts and drain settings.
		this.networkConfiguration = playerController == null ?
				SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION :
				playerController.getNetworkConfiguration();
	}

	@Override
	public void addHeaderParameter(String key, String value) {
		// A null key is ignored rather than stored.
		if (key == null) {
			return;
		}
		// A null value removes an existing entry for the key
		if (value == null && requestParameters != null) {
			int i = requestParameters.a(key);
			if (i >= 0) {
				requestParameters.c(i);
			}
		} else {
			// The map is created lazily, so the getters return an empty map until the first
			// parameter is added.
			if (requestParameters == null) {
				requestParameters = new eo<>();
			}
			requestParameters.put(key, value);
		}
	}

	@Override
	public void addQueryParameter(String key, String value) {
		if (key == null) {
			return;
		}
		// A null value removes an existing entry for the key
		if (value == null && queryParameters != null) {
			int i = queryParameters.a(key);
			if (i >= 0) {
				queryParameters.c(i);
			}
		} else {
			if (queryParameters == null) {
				queryParameters = new eo<>();
			}
			queryParameters.put(key, value);
		}
	}

	@Override
	public void clearHeaderParameters() {
		// Clearing keeps the existing map instance, and later adds reuse it.
		if (requestParameters != null) {
			requestParameters.clear();
		}
	}

	@Override
	public void clearQueryParameters() {
		if (queryParameters != null) {
			queryParameters.clear();
		}
	}

	@Override
	public aea createDataSource() {
		// The no-argument form always uses a boost of 2.
		return  createDataSource(2);
	}

	@Override
	public aea createDataSource(int dataSourceBoost) {
		SSLSocketFactory sslSocketFactory = null;
		// The socket factory is rebuilt on every call rather than cached, so a change to
		// SSL_KEY_STORE affects the next data source created.
		if (PlayerSDK.SSL_KEY_STORE != null) {
			sslSocketFactory = CustomX509TrustManager.createSSLSocketFactory(PlayerSDK.SSL_KEY_STORE);
		}

		aei dataSource;
		// If the custom TLS setup failed and returned null, the builder variant without a socket
		// factory is used instead.
		if (sslSocketFactory != null) {
			dataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(this.getUserAgent(),
					getQueryParameter(),
					transferListener,
					networkConfiguration,
					dataSourceBoost,
					sslSocketFactory);
		} else {
			dataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(this.getUserAgent(),
					getQueryParameter(),
					transferListener,
					networkConfiguration,
					dataSourceBoost);
		}
		// Headers are set on each new source at creation time, in the map's index order.
		if (requestParameters != null) {
			for (int i = 0; i < requestParameters.size(); i++) {
				dataSource.setRequestProperty(requestParameters.a(i), requestParameters.b_3(i));
			}
		}

		return new ExtendedDataSource(context, transferListener, dataSource ,playerController);
	}

	@Override
	public Map<String, String> getHeaderParameter() {
		if (requestParameters == null) {
			return Collections.emptyMap();
		} else {
			// Returns a new HashMap, so changes made to the result leave the factory's parameters
			// untouched.
			HashMap<String, String> result = new HashMap<>();
			for (int i = 0; i < requestParameters.size(); i++) {
				result.put(requestParameters.a(i), requestParameters.b_3(i));
			}
			return result;
		}
	}

	@Override
	public Map<String, String> getQueryParameter() {
		if (queryParameters == null) {
			return Collections.emptyMap();
		} else {
			HashMap<String, String> result = new HashMap<>();
			for (int i = 0; i < queryParameters.size(); i++) {
				result.put(queryParameters.a(i), queryParameters.b_3(i));
			}
			return result;
		}
	}

	protected String getUserAgent() {
		// Built once on first use and cached for all later data sources from this factory.
		if (userAgent == null) {
			userAgent = new UserAgent().toString();
		}
		return userAgent;
	}
}
