/*
 * Reads an InputStream fully into memory, as bytes or as decoded text.
 */
package com.privirio.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end; the caller opens and closes it.
 */
public final class StreamUtils {

    public static byte[] readToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, and n may be less than 8192, so only the
        // first n bytes are copied.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readToString(InputStream in, String charset) throws IOException {
        return new String(readToBytes(in), charset);
    }
}
