package com.sydalor.data;

/**
 * A chapter or section of the favourite tree (exam/MarkExam.do).
 */
public class FlagRecognitionDataMarklist extends RecognitionTreeData<FlagRecognitionDataMarklist> {

    public FlagRecognitionDataMarklist(int _id, int _pId, String chapterId, String pid, String chapterName, int size, String bool, String isLeaf) {
        super(_id, _pId, chapterId, pid, chapterName, size, bool, isLeaf);
    }
}
