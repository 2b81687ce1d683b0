package com.sydalor.data;

import com.sydalor.ui.tree.TreeNodeBool;
import com.sydalor.ui.tree.TreeNodeExamTotal;
import com.sydalor.ui.tree.TreeNodeId;
import com.sydalor.ui.tree.TreeNodeLabel;
import com.sydalor.ui.tree.TreeNodeLeaf;
import com.sydalor.ui.tree.TreeNodeLeafId;
import com.sydalor.ui.tree.TreeNodePid;
import com.sydalor.ui.tree.TreeNodeRootId;

import java.util.List;

/**
 * Chapter node of the wrong-question and favourite trees, shared by ErrorRecognitionDataChapterList
 * and FlagRecognitionDataMarklist. The server sends chapterId, pid, chapterName, size, bool,
 * isLeaf and the child chapters in subExamQuestions; _id and _pId are the tree ids set by the
 * argument constructor. size, the number of questions, is read by the tree as its exam total.
 *
 * @param <T> the concrete class, which is also the type of the children
 */
abstract class RecognitionTreeData<T> {
    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int _pId;
    @TreeNodeLeafId
    private String chapterId;
    @TreeNodeRootId
    private String pid;
    @TreeNodeLabel
    private String chapterName;
    @TreeNodeExamTotal
    private int size;
    @TreeNodeBool
    private String bool;
    @TreeNodeLeaf
    private String isLeaf;
    private List<T> subExamQuestions;

    RecognitionTreeData(int _id, int _pId, String chapterId, String pid, String chapterName, int size, String bool, String isLeaf) {
        this._id = _id;
        this._pId = _pId;
        this.chapterId = chapterId;
        this.pid = pid;
        this.chapterName = chapterName;
        this.size = size;
        this.bool = bool;
        this.isLeaf = isLeaf;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getPid() {
        return pid;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getSize() {
        return size;
    }

    public String getBool() {
        return bool;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public List<T> getSubExamQuestions() {
        return subExamQuestions;
    }
}
