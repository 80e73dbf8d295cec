/*
 * Version record that Gson fills from the stored JSON and that travels as a Serializable intent
 * extra. @Keep preserves its fields for reflection.
 */
package com.privirio.update;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class VersionInfo implements Serializable {

    public String gpPkg;

    public float size;

    public String packageName;
    public String prompt;
    public int upgradeType;

    public int versionCode;
    public String versionName;
}
