package com.privirio.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL (form) encoding of text and of raw bytes.
 */
public final class UrlCodec {

    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        // Form encoding: a space becomes +, not %20.
        return URLEncoder.encode(text, charset);
    }

    /**
     * Each byte is taken as one ISO-8859-1 character, so different bytes always give different
     * text.
     */
    public static String encode(byte[] bytes) throws UnsupportedEncodingException {
        // Each byte 0..255 maps to one character and back to the same byte, so byte 0xE9 becomes
        // %E9.
        return encode(new String(bytes, "ISO-8859-1"), "ISO-8859-1");
    }
}
