package com.sydalor.data;

/**
 * The product offered for a subject: its id (privateeduId), banner text and price.
 */
public class QuestionBankSectionDataEde {
    private String id;
    private String mark;
    private String payMoney;

    public String getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public String getPayMoney() {
        return payMoney;
    }
}
