package com.sydalor.data;

/**
 * Pay paper entry; unlike QuestionBankTopicDataInfo its id is a String.
 */
public class QuestionBankPayDataList {
    private String id;
    private String paperTitle;
    private String flag;

    public String getId() {
        return id;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public String getFlag() {
        return flag;
    }
}
