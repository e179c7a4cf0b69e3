/*
 * Collects query or form parameters in insertion order and renders them as a UTF-8 URL-encoded
 * string. Each key maps to a list, so add can repeat a key while put resets it to a single value.
 */
package com.ixvavel.sixninexiu.lib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：GET 时拼在 URL 后，POST 时作为 application/x-www-form-urlencoded 正文（UTF-8 编码）。
 * put 替换同名参数，add 追加一个同名值；null 的键或值被忽略。
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps keys in the order they were first inserted, and putting an existing key
     * again keeps its original slot.
     */
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<String>();
            values.add(value);
            params.put(key, values);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * Uses the object's String.valueOf form, so a Double 1.5 becomes "1.5"; a null value is
     * dropped here.
     */
    public void put(String key, Object value) {
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    public void add(String key, String value) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    boolean isEmpty() {
        return params.isEmpty();
    }

    /** 编码后的 "a=1&b=2" */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                // The separator goes before every pair except the first, so put("a","1"),
                // add("b","2"), add("b","3") yields a=1&b=2&b=3.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(entry.getKey())).append('=').append(encode(value));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so the checked exception is rethrown as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
