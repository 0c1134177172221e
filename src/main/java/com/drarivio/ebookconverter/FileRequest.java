package com.drarivio.ebookconverter;

/**
 * One file of a convert request: its path (or content URI) and the output format it goes to.
 */
public class FileRequest {
    public String path;
    public String format;
}
