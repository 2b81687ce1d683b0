/*
 * Holds a list of ExerciseDoHistory records plus a pageSize string; getDoHistory returns the
 * stored list itself, not a copy.
 */
package com.sydalor.data;

import java.util.List;

public class ExerciseData {
    private List<ExerciseDoHistory> doHistory;
    private String pageSize;

    public List<ExerciseDoHistory> getDoHistory() {
        return doHistory;
    }

    public void setDoHistory(List<ExerciseDoHistory> doHistory) {
        this.doHistory = doHistory;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
