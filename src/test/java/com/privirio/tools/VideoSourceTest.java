/*
 * Checks that VideoSource.guessSourceFromURLByAuthority picks a source from the host of a link. A
 * host ending in a source's domain maps to that constant. Any other host, or an empty string,
 * gives unknown. Text that cannot be parsed as a URL throws MalformedURLException.
 */
package com.privirio.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {

    @Test
    public void tellsTheSourceOfALinkByItsHost() throws Exception {
        assertEquals(VideoSource.tiktok, VideoSource.guessSourceFromURLByAuthority("https://vm.tiktok.com/ZMabc/"));
        assertEquals(VideoSource.douyin, VideoSource.guessSourceFromURLByAuthority("https://v.douyin.com/abc/"));
        // "iesdouyin.com" ends with "douyin.com": the first source in declaration order wins.
        assertEquals(VideoSource.douyin, VideoSource.guessSourceFromURLByAuthority("https://www.iesdouyin.com/share/video/1/"));
        assertEquals(VideoSource.unknown, VideoSource.guessSourceFromURLByAuthority("https://example.com/x"));
        // An empty string gives unknown instead of throwing, unlike the text in the next test.
        assertEquals(VideoSource.unknown, VideoSource.guessSourceFromURLByAuthority(""));
    }

    @Test(expected = java.net.MalformedURLException.class)
    public void anUnparsableLinkThrows() throws Exception {
        // "not a link" has no scheme, so parsing it as a URL fails and the exception reaches the
        // caller.
        VideoSource.guessSourceFromURLByAuthority("not a link");
    }
}
