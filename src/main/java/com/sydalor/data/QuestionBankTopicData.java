package com.sydalor.data;

import java.util.List;

/**
 * Real paper list response: a code, the edu part and the papers.
 */
public class QuestionBankTopicData {
    private String code;
    private QuestionBankSectionDataEde edu;
    private List<QuestionBankTopicDataInfo> list;

    public String getCode() {
        return code;
    }

    public QuestionBankSectionDataEde getEdu() {
        return edu;
    }

    public List<QuestionBankTopicDataInfo> getList() {
        return list;
    }
}
