package com.sydalor.data;

import java.util.List;

/**
 * A generated paper: the code and message, its questions, the attempt id and the paper time in
 * seconds.
 */
public class QuestionsData {
    private String c;
    private String m;
    private List<QuestionsDataInfo> data;
    private String paperResultId;
    private String paperTime;

    public String getC() {
        return c;
    }

    public List<QuestionsDataInfo> getData() {
        return data;
    }

    public String getPaperResultId() {
        return paperResultId;
    }

    public String getPaperTime() {
        return paperTime;
    }
}
