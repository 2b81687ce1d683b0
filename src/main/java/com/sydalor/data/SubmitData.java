/*
 * Pairs a paper result type with a result id, both kept as Strings and set only through setters.
 */
package com.sydalor.data;

public class SubmitData {
    private String paperResultType;
    private String resultId;

    public String getPaperResultType() {
        return paperResultType;
    }

    public void setPaperResultType(String paperResultType) {
        this.paperResultType = paperResultType;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }
}
