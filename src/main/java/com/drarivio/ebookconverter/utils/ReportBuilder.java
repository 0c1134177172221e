/*
 * Fills a map with seven named values at construction, with the format stored under "source".
 * build returns that same map, not a copy, so later changes to it change the record.
 */
package com.drarivio.ebookconverter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The record stored for one handled conversion.
 */
public class ReportBuilder {
    private final Map<String, Object> data = new HashMap<>();

    public ReportBuilder(String appId, long size, String format, String state, String error, long elapsed, int count) {
        data.put("app_id", appId);
        data.put("size", size);
        data.put("source", format);
        data.put("state", state);
        data.put("error", error);
        data.put("elapsed", elapsed);
        data.put("count", count);
    }

    public Map<String, Object> build() {
        return data;
    }
}
