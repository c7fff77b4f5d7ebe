package com.branovex.android.network;

import mivevan.aea;

import java.util.Map;

public interface DataSourceFactory extends aea.a {
    /**
     * Add a header parameter to every request.
     * To clear the list {@link #clearHeaderParameters()} has to be called.
     *
     * @param key   name of the header line
     * @param value value of the header line
     */
    void addHeaderParameter(String key, String value);

    /**
     * Add a query parameter to every request.
     * To clear the list {@link #clearQueryParameters()} has to be called.
     *
     * @param key   name of the query parameter
     * @param value value of the query parameter
     */
    void addQueryParameter(String key, String value);

    /**
     * Clear all defined header parameters.
     */
    void clearHeaderParameters();

    /**
     * Clear all defined query parameters.
     */
    void clearQueryParameters();


    /**
     * Creates a data source whose timeouts follow the given boost level from the network
     * configuration.
     */
    aea createDataSource(int dataSourceBoost);

    /**
     * Returns a copy of the current header parameters, or an empty map if none were ever added.
     */
    public Map<String, String> getHeaderParameter();

    public Map<String, String> getQueryParameter();
}
