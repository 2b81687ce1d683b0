package com.sydalor.data;

/**
 * Version check reply: the code and the apk url.
 */
public class UpDataData {
    private int c;
    private String url;

    public int getC() {
        return c;
    }

    public String getUrl() {
        return url;
    }
}
