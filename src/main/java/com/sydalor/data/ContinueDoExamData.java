/*
 * Holds a list of QuestionsDataInfo entries together with a result id, a result type, two time
 * strings and an int recordLocation; the accessors store and return these values unchanged.
 */
package com.sydalor.data;

import java.util.List;

public class ContinueDoExamData {
    private List<QuestionsDataInfo> paperResult;
    private String paperResultId;
    private String paperResultType;
    private String paperTime;
    private String realTime;
    /**
     * An int rather than a string, so it reads as 0 until setRecordLocation is called.
     */
    private int recordLocation;

    public int getRecordLocation() {
        return recordLocation;
    }

    public void setRecordLocation(int recordLocation) {
        this.recordLocation = recordLocation;
    }

    public String getPaperResultType() {
        return paperResultType;
    }

    public void setPaperResultType(String paperResultType) {
        this.paperResultType = paperResultType;
    }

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


    public String getPaperResultId() {
        return paperResultId;
    }

    public void setPaperResultId(String paperResultId) {
        this.paperResultId = paperResultId;
    }

    /**
     * Returns the stored list itself, not a copy; changes made through it show up in this object.
     */
    public List<QuestionsDataInfo> getPaperResult() {
        return paperResult;
    }

    public void setPaperResult(List<QuestionsDataInfo> paperResult) {
        this.paperResult = paperResult;
    }
}
