package com.drarivio.ebookconverter;

/**
 * Held by ConverterApp, which hands it its back reference.
 */
public class ViewHelper {
    private ConverterApp app;

    /**
     * Replaces any earlier back reference.
     */
    public void setApp(ConverterApp app) {
        this.app = app;
    }
}
