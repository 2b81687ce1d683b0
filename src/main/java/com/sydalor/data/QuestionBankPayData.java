/*
 * Bundles a code string with a list of QuestionBankPayDataList entries, a QuestionBankPayDataEdu
 * and a QuestionBankPayDataCustomerGoods object. Each accessor stores or returns a reference
 * unchanged, so getList hands back the stored list itself, and edits made through it change this
 * object.
 */
package com.sydalor.data;

import java.util.List;

public class QuestionBankPayData {
    private String code;
    private List<QuestionBankPayDataList> list;
    private QuestionBankPayDataEdu edu;
    private QuestionBankPayDataCustomerGoods customerGoods;

    public List<QuestionBankPayDataList> getList() {
        return list;
    }

    public void setList(List<QuestionBankPayDataList> list) {
        this.list = list;
    }

    public QuestionBankPayDataEdu getEdu() {
        return edu;
    }

    public void setEdu(QuestionBankPayDataEdu edu) {
        this.edu = edu;
    }

    public QuestionBankPayDataCustomerGoods getCustomerGoods() {
        return customerGoods;
    }

    public void setCustomerGoods(QuestionBankPayDataCustomerGoods customerGoods) {
        this.customerGoods = customerGoods;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
