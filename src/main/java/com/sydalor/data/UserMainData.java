package com.sydalor.data;

/**
 * Account info. Each getter gives "" instead of null, which the screen reads as not set.
 */
public class UserMainData {
    private String mobile;
    private String email;
    private String qq;

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getQq() {
        return qq == null ? "" : qq;
    }
}
