/*
 * Joins a GradeDataPaper with a list of GradeDataKnowledges entries; both are held by reference
 * and returned as stored, with no copying or checks.
 */
package com.sydalor.data;

import java.util.List;

public class GradeData {
    private GradeDataPaper paper;
    private List<GradeDataKnowledges> knowledges;

    public GradeDataPaper getPaper() {
        return paper;
    }

    public void setPaper(GradeDataPaper paper) {
        this.paper = paper;
    }

    public List<GradeDataKnowledges> getKnowledges() {
        return knowledges;
    }

    public void setKnowledges(List<GradeDataKnowledges> knowledges) {
        this.knowledges = knowledges;
    }
}
