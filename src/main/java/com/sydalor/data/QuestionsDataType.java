/*
 * Describes one category of questions within a paper by an int id, a question count, a mask string
 * and a catalog title, filled only through setters.
 */
package com.sydalor.data;

public class QuestionsDataType {
    private int id;
    /**
     * This is an int, so it defaults to 0 when never set.
     */
    private int examQuestionCount;
    private String mask;
    private String paperCatalogTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExamQuestionCount() {
        return examQuestionCount;
    }

    public void setExamQuestionCount(int examQuestionCount) {
        this.examQuestionCount = examQuestionCount;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getPaperCatalogTitle() {
        return paperCatalogTitle;
    }

    public void setPaperCatalogTitle(String paperCatalogTitle) {
        this.paperCatalogTitle = paperCatalogTitle;
    }
}
