/*
 * Wraps a single list of ErrorRecognitionDataChapterList entries; getChapterList returns that list
 * itself, so edits made through it change this object.
 */
package com.sydalor.data;

import java.util.List;

public class ErrorRecognitionData {
    private List<ErrorRecognitionDataChapterList> chapterList;

    public List<ErrorRecognitionDataChapterList> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ErrorRecognitionDataChapterList> chapterList) {
        this.chapterList = chapterList;
    }
}
