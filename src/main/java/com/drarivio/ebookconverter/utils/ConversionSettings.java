package com.drarivio.ebookconverter.utils;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The image formats' option rows ({form field, value}, in the order of each option screen) and the
 * resize screen's common options, kept in memory.
 */
public class ConversionSettings {
    /**
     * Keyed by upper-case format name. setOptions changes these arrays in place.
     */
    private final Map<String, String[][]> options = new HashMap<>();
    private String[][] commonOptions = null;
    private boolean enabled = false;

    public ConversionSettings(Context context) {
        options.put("BMP", new String[][]{{"bpp", "24"}, {"row_order", "bottom_top"}, {"quantization", "8"}, {"dithering", "no"}});
        options.put("JPG", new String[][]{{"bpp", "24"}, {"quality", "75"}, {"compression", "baseline"}});
        options.put("PNG", new String[][]{{"bpp", "24"}, {"compression", "6"}, {"quantization", "8"}, {"dithering", "no"}, {"alpha", "no"}});
        options.put("GIF", new String[][]{{"colors", "255"}, {"quantization", "8"}, {"dithering", "off"}, {"interlaced", "off"}});
        options.put("PDF", new String[][]{{"bpp", "24"}, {"compression", "LZW"}, {"multipage", "as_is"}, {"pdfa", "no"}});
        options.put("ICO", new String[][]{{"Color", "32"}, {"16", "1"}, {"32", "1"}, {"48", "1"}, {"64", "1"}, {"128", "1"}, {"256", "1"}});
        options.put("DDS", new String[][]{{"surface", "A8R8G8B8"}, {"mipmaps", "no"}});
    }

    public String[] getImageFormats() {
        // SVG is listed but has no option rows.
        return new String[]{"JPG", "PNG", "BMP", "GIF", "PDF", "ICO", "DDS", "SVG"};
    }

    /** The format's rows, or null for a format without an option screen. */
    public String[][] getOptions(String format) {
        // Returns the kept array itself, so callers see later changes made by setOptions.
        return options.get(format);
    }

    /** Hands the format's rows to its option screen, as ConverterOptions.ConvertFrom reads them. */
    public void putOptions(String format, Intent intent) {
        String[][] rows = options.get(format);
        // The format must have rows, or this throws. For BMP, "[0_0]" is "bpp" and "[0_1]" is
        // "24".
        intent.putExtra("Count", rows.length);
        for (int i = 0; i < rows.length; i++) {
            intent.putExtra("[" + i + "_0]", rows[i][0]);
            intent.putExtra("[" + i + "_1]", rows[i][1]);
        }
    }

    /** Keeps the values an option screen returned (ConverterOptions.ConvertedTo). */
    public void setOptions(Intent data) {
        // The returned intent must carry "format". Count must not exceed that format's rows. Only
        // values are taken; the field names stay.
        String[][] rows = options.get(data.getStringExtra("format"));
        int count = data.getIntExtra("Count", 0);
        for (int i = 0; i < count; i++) {
            rows[i][1] = data.getStringExtra("[" + i + "_1]");
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True while enabled and the resize screen has returned values. */
    public boolean hasCommonOptions() {
        // Unchecking keeps the values, and checking again brings them back.
        return enabled && commonOptions != null;
    }

    public String[][] getCommonOptions() {
        return commonOptions;
    }

    /** Hands the kept resize values to the resize screen. */
    public void putCommonOptions(Intent intent) {
        // Indices 0 to 3 follow the order setCommonOptions builds: width, height, dpi, proportion.
        intent.putExtra("Width", commonOptions == null ? "" : commonOptions[0][1]);
        intent.putExtra("Height", commonOptions == null ? "" : commonOptions[1][1]);
        intent.putExtra("DPI", commonOptions == null ? "" : commonOptions[2][1]);
        intent.putExtra("Proportion", commonOptions != null && commonOptions[3][1].equals("yes"));
    }

    /** Keeps what the resize screen returned. */
    public void setCommonOptions(Intent data) {
        commonOptions = new String[][]{
                {"width", data.getStringExtra("Width")},
                {"height", data.getStringExtra("Height")},
                {"dpi", data.getStringExtra("DPI")},
                {"proportion", data.getBooleanExtra("Proportion", false) ? "yes" : "no"}};
    }
}
