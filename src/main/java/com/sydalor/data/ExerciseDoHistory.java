/*
 * Describes one entry of the list that ExerciseData carries: customer, paper and subject ids,
 * paperTitle, startDate, score, finishExamTotal, totalNum, paperTime, realTime, isFinish and
 * paperResultType. All twelve fields are strings, and each accessor stores or returns its value
 * unchanged with no parsing, defaults or checks, so a field that was never set stays null.
 */
package com.sydalor.data;

public class ExerciseDoHistory {
    private String customerId;
    private String finishExamTotal;
    /**
     * isFinish is text, not a boolean, so any test of it is a string comparison against whatever
     * values the source supplies.
     */
    private String isFinish;
    private String paperId;
    private String paperResultType;
    private String paperTime;
    private String paperTitle;
    private String realTime;
    /**
     * score, totalNum and finishExamTotal are strings too; arithmetic on them needs parsing first,
     * which fails on null or non-numeric text.
     */
    private String score;
    private String startDate;
    private String subjectId;
    private String totalNum;

    public String getRealTime() {
        return realTime;
    }

    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getPaperResultType() {
        return paperResultType;
    }

    public void setPaperResultType(String paperResultType) {
        this.paperResultType = paperResultType;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public String getPaperTime() {
        return paperTime;
    }

    public void setPaperTime(String paperTime) {
        this.paperTime = paperTime;
    }

    public String getFinishExamTotal() {
        return finishExamTotal;
    }

    public void setFinishExamTotal(String finishExamTotal) {
        this.finishExamTotal = finishExamTotal;
    }
}
