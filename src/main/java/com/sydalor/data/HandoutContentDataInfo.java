/*
 * Holds a single realUrl string with a getter and setter; nothing checks its form.
 */
package com.sydalor.data;

public class HandoutContentDataInfo {
    private String realUrl;

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }
}
