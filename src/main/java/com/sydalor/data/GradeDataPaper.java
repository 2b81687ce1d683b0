/*
 * Holds one paper result as sixteen strings: ids for the record, paper, chapter and customer,
 * start, end and last dates, isFinish, paperResultType, score, paperScore, passScore, paperTime,
 * realTime, totalNum and rightNum. Every accessor stores or returns a field unchanged; nothing
 * here compares score with passScore or totalNum with rightNum, or derives one value from another.
 */
package com.sydalor.data;

public class GradeDataPaper {
    private String id;
    private String paperId;
    private String chapterId;
    private String customerId;
    private String startDate;
    private String endDate;
    private String lastDate;
    private String isFinish;
    private String paperResultType;
    /**
     * score, paperScore and passScore are separate strings; to compare them a caller must parse
     * each one, and a null or non-numeric value will fail to parse.
     */
    private String score;
    private String paperScore;
    private String passScore;

    public String getPassScore() {
        return passScore;
    }

    public void setPassScore(String passScore) {
        this.passScore = passScore;
    }

    public String getPaperScore() {
        return paperScore;
    }

    public void setPaperScore(String paperScore) {
        this.paperScore = paperScore;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getPaperResultType() {
        return paperResultType;
    }

    public void setPaperResultType(String paperResultType) {
        this.paperResultType = paperResultType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * paperTime and the three fields after it are declared at the end of the class; Java lets
     * accessors refer to fields declared later, so moving those declarations up or down changes
     * nothing.
     */
    public String getPaperTime() {
        return paperTime;
    }

    public void setPaperTime(String paperTime) {
        this.paperTime = paperTime;
    }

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

    /**
     * rightNum is set on its own; no check here ties it to totalNum.
     */
    public String getRightNum() {
        return rightNum;
    }

    public void setRightNum(String rightNum) {
        this.rightNum = rightNum;
    }

    private String paperTime;
    private String realTime;
    private String totalNum;
    private String rightNum;
}
