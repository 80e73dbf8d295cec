/*
 * Holds the database row id plus the key, title and URL that a download reads through Resource;
 * the key, title, URL, MIME type and extension fields have no setters and are open to code in the
 * same package.
 */
package com.briteria.wink.request;

import com.briteria.wink.Resource;

/**
 * A plain file at a URL, stored in the "simples" table.
 */
public class SimpleURLResource implements Resource {
    private int id;
    String mKey;
    String mTitle;
    String mURL;
    String mMimeType;
    String mExt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mURL;
    }
}
