package com.sydalor.data;

/**
 * An order: payInfo is the Alipay order string or the WeChat query string.
 */
public class ProductOrderData {
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }
}
