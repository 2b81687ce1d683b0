/*
 * Pairs two string values, courseScore and examCountdown, with plain accessors; nothing is parsed
 * or checked, so callers convert them if they need numbers.
 */
package com.sydalor.data;

public class CountdownAndScoreData {
    private String courseScore;
    private String examCountdown;

    public String getCourseScore() {
        return courseScore;
    }

    public void setCourseScore(String courseScore) {
        this.courseScore = courseScore;
    }

    public String getExamCountdown() {
        return examCountdown;
    }

    public void setExamCountdown(String examCountdown) {
        this.examCountdown = examCountdown;
    }
}
