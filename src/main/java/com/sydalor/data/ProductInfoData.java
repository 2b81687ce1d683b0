/*
 * Read-only holder for one product: with no setters its fields can only be filled by reflection
 * such as JSON parsing, and all six are text, so the day count and both money amounts must be
 * converted before any arithmetic.
 */
package com.sydalor.data;

/**
 * A product for sale. serviceDay is the number of days the purchase lasts.
 */
public class ProductInfoData {
    private String id;
    private String name;
    private String serviceDay;
    private String payMoney;
    private String originalMoney;
    private String eduServiceType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServiceDay() {
        return serviceDay;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getOriginalMoney() {
        return originalMoney;
    }

    public String getEduServiceType() {
        return eduServiceType;
    }
}
