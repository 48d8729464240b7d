// Stands in for OkGo 3.x HttpParams (not served by Maven Central): request parameters.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public HttpParams(String key, String value) {
        urlParams.put(key, value);
    }
}
