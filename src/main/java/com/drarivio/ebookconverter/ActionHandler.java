package com.drarivio.ebookconverter;

/**
 * Held by ConverterApp; nothing calls it.
 */
public class ActionHandler {
}
