/*
 * Known video hosts, each with a scheme, a full domain, a host suffix and a display title, plus
 * three ways to map a URL string to one of them. Matching walks the constants in declaration
 * order, skips unknown, and returns the first hit or unknown.
 */
package com.privirio.tools;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public enum VideoSource {

    unknown("http", "unknown", "", ""),
    tiktok("https", "t.tiktok.com", "tiktok.com", "TikTok"),
    douyin("https", "v.douyin.com", "douyin.com", "DouYin"),
    douyin1("https", "www.iesdouyin.com", "iesdouyin.com", "DouYin");

    private final String protocol;
    private final String domain;
    private final String hostSuffix;
    private final String title;

    VideoSource(String protocol, String domain, String hostSuffix, String title) {
        this.protocol = protocol;
        this.domain = domain;
        this.hostSuffix = hostSuffix;
        this.title = title;
    }

    public static VideoSource guessSourceFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return unknown;
        }
        for (VideoSource value : values()) {
            if (!value.equals(unknown) && url.startsWith(value.getDomainAuthority())) {
                return value;
            }
        }
        return unknown;
    }

    public static VideoSource guessSourceFromURLByAuthority(String url) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            return unknown;
        }
        // Throws MalformedURLException for text without a valid scheme.
        URL url1 = new URL(url);
        String authority = url1.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            // An empty authority, as in "file:/x", is raised as IllegalStateException.
            throw new IllegalStateException("never got here");
        }
        String lc = authority.toLowerCase();
        for (VideoSource value : values()) {
            if (!value.equals(unknown)) {
                if (lc.endsWith(value.hostSuffix)) {
                    return value;
                }
            }
        }
        return unknown;
    }

    public static VideoSource guessSourceFromURLBySuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return unknown;
        }
        for (VideoSource value : values()) {
            // Substring test anywhere in the text, query string included.
            if (!value.equals(unknown) && url.contains(value.getHostSuffix())) {
                return value;
            }
        }
        return unknown;
    }

    public String getDomain() {
        return domain;
    }

    public String getDomainAuthority() {
        return protocol + "://" + domain;
    }

    public String getHostSuffix() {
        return hostSuffix;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getTitle() {
        return title;
    }
}
