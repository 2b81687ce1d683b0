package com.sydalor.data;

/**
 * Right and total counts of one knowledge point in a graded paper.
 */
public class GradeDataKnowledges {
    private String knowledge;
    private int rightNum;
    private int totalNum;

    public String getKnowledge() {
        return knowledge;
    }

    public int getRightNum() {
        return rightNum;
    }

    public int getTotalNum() {
        return totalNum;
    }
}
