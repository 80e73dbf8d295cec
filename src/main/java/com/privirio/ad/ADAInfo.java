/*
 * Plain holder of six public string fields, marked @Keep so code shrinking keeps them.
 */
package com.privirio.ad;

import androidx.annotation.Keep;

@Keep
public class ADAInfo {
    public String url;
    public String icon;
    public String img;
    public String t;
    public String d;
    public String e;
}
