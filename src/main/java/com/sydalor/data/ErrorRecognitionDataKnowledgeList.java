/*
 * Pairs a knowledge string with a size string.
 */
package com.sydalor.data;

public class ErrorRecognitionDataKnowledgeList {
    private String knowledge;
    private String size;

    /**
     * Leaves both fields null. Without it the class would have no no-argument constructor, because
     * declaring the two-argument one removes the implicit default.
     */
    public ErrorRecognitionDataKnowledgeList() {
    }

    public ErrorRecognitionDataKnowledgeList(String knowledge, String size) {
        this.knowledge = knowledge;
        this.size = size;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
