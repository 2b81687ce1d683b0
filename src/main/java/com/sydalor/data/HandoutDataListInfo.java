/*
 * Holds one list entry as nine strings: id, bookTitle, bookType, payMoney, originalMoney, isFree,
 * endDate, serviceState and heat. Each field has a plain getter and setter that store or return it
 * unchanged.
 */
package com.sydalor.data;

public class HandoutDataListInfo {
    private String id;
    /**
     * payMoney and originalMoney are text, so showing them needs no conversion, but any sum or
     * comparison must parse them first, and a null value will not parse.
     */
    private String payMoney;
    private String bookTitle;
    /**
     * isFree is also a string rather than a boolean, so tests on it are string comparisons.
     */
    private String isFree;
    private String originalMoney;
    private String endDate;
    private String bookType;
    private String serviceState;
    private String heat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getOriginalMoney() {
        return originalMoney;
    }

    public void setOriginalMoney(String originalMoney) {
        this.originalMoney = originalMoney;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getHeat() {
        return heat;
    }

    public void setHeat(String heat) {
        this.heat = heat;
    }
}
