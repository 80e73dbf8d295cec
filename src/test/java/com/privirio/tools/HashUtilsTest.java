/*
 * Plain JUnit checks for HashUtils and UrlCodec with no Android runtime. The digest of URL-encoded
 * bytes must match for equal content and differ when one byte changes. The empty input must give a
 * fixed 32-digit lowercase hex string. Form encoding must turn spaces into '+' and escape other
 * characters as UTF-8 percent codes.
 */
package com.privirio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HashUtilsTest {

    @Test
    public void theScriptBundleHashFollowsEveryByte() throws Exception {
        // JsInjector skips unpacking while hash(encode(bytes)) is unchanged.
        byte[] a = {'P', 'K', 3, 4, (byte) 0xfe};
        // b differs from a only in its last byte, so a digest that stopped early or dropped high
        // bytes would give equal hashes.
        byte[] b = {'P', 'K', 3, 4, (byte) 0xff};
        assertEquals(HashUtils.hash(UrlCodec.encode(a)), HashUtils.hash(UrlCodec.encode(a.clone())));
        assertNotEquals(HashUtils.hash(UrlCodec.encode(a)), HashUtils.hash(UrlCodec.encode(b)));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.hash(""));
    }

    @Test
    public void titlesAreFormEncodedForFileNames() throws Exception {
        // "ü" is two UTF-8 bytes, each escaped on its own, and "/" is escaped as well, so the
        // result can be used as a file name.
        assertEquals("a+b%2F%C3%BC", UrlCodec.encode("a b/\u00fc", "UTF-8"));
    }
}
