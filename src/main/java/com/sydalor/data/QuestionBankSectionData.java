/*
 * Bundles a code string, a QuestionBankSectionDataEde object and a list of
 * QuestionBankSectionDataList entries; the accessors store and return these references unchanged,
 * with no copying or checks.
 */
package com.sydalor.data;

import java.util.List;

public class QuestionBankSectionData {
    private String code;
    private QuestionBankSectionDataEde edu;
    private List<QuestionBankSectionDataList> list;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public QuestionBankSectionDataEde getEdu() {
        return edu;
    }

    public void setEdu(QuestionBankSectionDataEde edu) {
        this.edu = edu;
    }

    public List<QuestionBankSectionDataList> getList() {
        return list;
    }

    public void setList(List<QuestionBankSectionDataList> list) {
        this.list = list;
    }
}
