package com.sydalor.data;

/**
 * A chapter or section of the wrong-question tree (exam/ErrorExam.do).
 */
public class ErrorRecognitionDataChapterList extends RecognitionTreeData<ErrorRecognitionDataChapterList> {

    public ErrorRecognitionDataChapterList(int _id, int _pId, String chapterId, String pid, String chapterName, int size, String bool, String isLeaf) {
        super(_id, _pId, chapterId, pid, chapterName, size, bool, isLeaf);
    }
}
