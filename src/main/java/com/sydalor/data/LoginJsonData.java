package com.sydalor.data;

/**
 * Login reply data: the customer id.
 */
public class LoginJsonData {
    private String customerId;

    public String getCustomerId() {
        return customerId;
    }
}
