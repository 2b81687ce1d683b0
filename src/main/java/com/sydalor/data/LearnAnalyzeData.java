/*
 * Holds three parallel groups of string figures, PayNum, noRealNoPayNum and RealNum, each with a
 * matching Right and RightRate value, plus a total. The rates are stored as given: nothing here
 * derives a rate from its count and right values, and the accessors return fields unchanged.
 */
package com.sydalor.data;

public class LearnAnalyzeData {
    /**
     * The capitalised field names differ from the setter parameters only in case; Java treats them
     * as different names, which is why setters such as setPayNum can assign without this.
     */
    private String PayNum;
    private String PayNumRight;
    private String PayNumRightRate;

    private String noRealNoPayNum;
    private String noRealNoPayNumRight;
    private String noRealNoPayNumRightRate;

    private String RealNum;
    private String RealNumRight;
    private String RealNumRightRate;

    private String  total;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPayNumRight() {
        return PayNumRight;
    }

    public void setPayNumRight(String payNumRight) {
        PayNumRight = payNumRight;
    }

    public String getRealNumRightRate() {
        return RealNumRightRate;
    }

    public void setRealNumRightRate(String realNumRightRate) {
        RealNumRightRate = realNumRightRate;
    }

    public String getNoRealNoPayNumRight() {
        return noRealNoPayNumRight;
    }

    /**
     * Here the parameter has exactly the field's name, so this. is required; without it the
     * parameter would be assigned to itself and the field would stay null.
     */
    public void setNoRealNoPayNumRight(String noRealNoPayNumRight) {
        this.noRealNoPayNumRight = noRealNoPayNumRight;
    }

    public String getNoRealNoPayNum() {
        return noRealNoPayNum;
    }

    public void setNoRealNoPayNum(String noRealNoPayNum) {
        this.noRealNoPayNum = noRealNoPayNum;
    }

    public String getPayNum() {
        return PayNum;
    }

    public void setPayNum(String payNum) {
        PayNum = payNum;
    }

    public String getPayNumRightRate() {
        return PayNumRightRate;
    }

    public void setPayNumRightRate(String payNumRightRate) {
        PayNumRightRate = payNumRightRate;
    }

    public String getRealNumRight() {
        return RealNumRight;
    }

    public void setRealNumRight(String realNumRight) {
        RealNumRight = realNumRight;
    }

    public String getRealNum() {
        return RealNum;
    }

    public void setRealNum(String realNum) {
        RealNum = realNum;
    }

    public String getNoRealNoPayNumRightRate() {
        return noRealNoPayNumRightRate;
    }

    public void setNoRealNoPayNumRightRate(String noRealNoPayNumRightRate) {
        this.noRealNoPayNumRightRate = noRealNoPayNumRightRate;
    }
}
