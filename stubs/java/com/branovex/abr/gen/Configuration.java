// Stand-in for the Java binding of the native ABR library's Configuration (a string to string
// option map handed to the native algorithms and bandwidth meter). The library is not here.
package com.branovex.abr.gen;

import java.util.HashMap;
import java.util.Map;

public class Configuration {

    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
