/*
 * Wraps a DataSourceFactory so each created source passes its URI and headers through a list of
 * RequestModifier callbacks before opening. Header and query parameter calls go straight to the
 * delegate factory. createDataSource returns the delegate's source unwrapped when the list is null
 * or empty, otherwise a ModifierDataSource holding the delegate source, the factory type and the
 * delegate's header map. At open the modifiers run in list order, the resulting headers go to an
 * HTTP delegate or to an ExtendedDataSource's HTTP route, and the delegate opens a spec with the
 * modified URI.
 */
package com.branovex.android.network;

import android.net.Uri;

import com.branovex.android.downloader.ZipDataSource;
import com.branovex.utils.Log;

import mivevan.adw;
import mivevan.adz;
import mivevan.aea;
import mivevan.aed;
import mivevan.aeh;
import mivevan.aei;
import mivevan.aeo;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifierDataSourceFactory implements DataSourceFactory {

    private static final String TAG = "ModifierFactory";

    private final DataSourceFactory delegate;
    private final List<RequestModifier> requestModifiers;
    private final NetworkConfiguration networkConfiguration;
    private final int type;

    /**
     * Uses a NetworkConfiguration from a default builder.
     */
    public ModifierDataSourceFactory(DataSourceFactory delegate, int type, List<RequestModifier> requestModifiers) {
        this(delegate, type, requestModifiers, new NetworkConfiguration.Builder().get());
    }


    public ModifierDataSourceFactory(DataSourceFactory delegate, int type, List<RequestModifier> requestModifiers, NetworkConfiguration networkConfiguration) {
        this.delegate = delegate;
        this.type = type;
        this.requestModifiers = requestModifiers;
        this.networkConfiguration = networkConfiguration;
    }

    @Override
    public void addHeaderParameter(String key, String value) {
        delegate.addHeaderParameter(key, value);
    }

    @Override
    public void addQueryParameter(String key, String value) {
        delegate.addQueryParameter(key, value);
    }

    @Override
    public void clearHeaderParameters() {
        delegate.clearHeaderParameters();
    }

    @Override
    public void clearQueryParameters() {
        delegate.clearQueryParameters();
    }

    @Override
    public aea createDataSource() {
        return createDataSource(type);
    }

    /**
     * The type argument is ignored; both paths use the type given to the constructor.
     */
    @Override
    public aea createDataSource(int type) {
        if (requestModifiers == null || requestModifiers.size() == 0) {
            Log.w(TAG, "No active player controller found, delegating without modifications");
            return delegate.createDataSource(this.type);
        }

        // The header map is fetched once here and reused for every open of this source.
        return new ModifierDataSource(delegate.createDataSource(this.type), this.type, requestModifiers, getHeaderParameter());
    }

    @Override
    public Map<String, String> getHeaderParameter() {
        return delegate.getHeaderParameter();
    }

    @Override
    public Map<String, String> getQueryParameter() {
        return delegate.getQueryParameter();
    }

    /**
     * One per createDataSource call; close, read, getUri and addTransferListener forward to the
     * delegate, while response headers are always reported empty.
     */
    static class ModifierDataSource implements aea {

        private final aea delegate;
        private final int type;
        private final List<RequestModifier> requestModifiers;
        private final Map<String, String> headerParameter;

        ModifierDataSource(aea delegate, int type, List<RequestModifier> requestModifiers, Map<String, String> headerParameter) {
            this.delegate = delegate;
            this.type = type;
            this.requestModifiers = requestModifiers;
            this.headerParameter = headerParameter;
        }

        @Override
        public void addTransferListener(aeo transferListener) {
            delegate.addTransferListener(transferListener);
        }

        @Override
        public void close() throws ZipDataSource.ZipDataSourceException, adw.a, adz.a, aeh.a, aei.b, IOException {
            delegate.close();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return Collections.emptyMap();
        }

        @Override
        public Uri getUri() {
            return delegate.getUri();
        }

        @Override
        public long open(aed dataSpec) throws ZipDataSource.ZipDataSourceException, adw.a, adz.a, aeh.a, IOException {
            // With no modifiers the spec is opened unchanged and no headers are touched.
            if (requestModifiers == null || requestModifiers.size() == 0) {
                Log.w(TAG, "No active player controller found, delegating without modification");
                return delegate.open(dataSpec);
            }

            // A null header map starts the request with an empty HashMap.
            Request request = new Request(type, dataSpec.a, headerParameter == null ?
                    new HashMap<String, String>() : headerParameter);
            // Each modifier receives the previous result; a null return keeps the earlier request,
            // e.g. with modifiers A, B, C where B returns null, C receives A's request.
            for (RequestModifier requestModifier : requestModifiers) {
                Request newRequest = requestModifier.onRequest(request);
                if (newRequest == null) {
                    Log.w(TAG, "Request modifier " + requestModifier.toString() + " returned null. Using previous request");
                } else {
                    request = newRequest;
                }
            }

            // Headers can only be applied to HTTP sources, also the one an ExtendedDataSource
            // routes to. For other delegates only the modified URI takes effect.
            aea target = delegate instanceof ExtendedDataSource ? ((ExtendedDataSource) delegate).httpDataSource : delegate;
            // Headers replace all existing request properties, but only on an HTTP target and only
            // when the final request has a non-null header map; a null map leaves earlier
            // properties in place, and non-HTTP targets ignore headers.
            if (target instanceof aei) {
                aei httpDataSource = (aei) target;
                if (request.headers != null) {
                    httpDataSource.clearAllRequestProperties();
                    for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                        httpDataSource.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Only the URI changes and other spec fields are copied; for an ExtendedDataSource the
            // headers are set on its HTTP route even if this URI is then routed elsewhere.
            aed newDataSpec = new aed(request.getUri(), dataSpec.b, dataSpec.a_6, dataSpec.b_3, dataSpec.c, dataSpec.a_7, dataSpec.b_4);
            return delegate.open(newDataSpec);
        }

        @Override
        public int read(byte[] bytes, int i, int i1) throws IOException {
            // Reads go straight to the delegate with no modification.
            return delegate.read(bytes, i, i1);
        }
    }

}
