/*
 * Plain holder for one paper entry, with an int id and its title, flag, free marker, end date and
 * two money amounts, all kept as Strings and set only through setters.
 */
package com.sydalor.data;

public class QuestionBankTopicDataInfo {
    private int id;
    private String paperTitle;
    private String flag;
    private String isFree;
    private String endDate;
    /**
     * Both amounts are kept as text with no parsing or comparison here, so any arithmetic must
     * convert them first.
     */
    private String originalMoney;
    private String payMoney;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOriginalMoney() {
        return originalMoney;
    }

    public void setOriginalMoney(String originalMoney) {
        this.originalMoney = originalMoney;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }
}
