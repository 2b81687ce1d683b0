/*
 * Holds one chapter node of a question bank outline, nesting child chapters through subChapters so
 * that a whole outline forms a tree of this same type. Each node carries two separate identifier
 * pairs, the int _id/_pId and the String id/pId, and nothing here keeps them consistent, so code
 * that fills one pair must fill the other itself. Nine fields carry marker annotations from the
 * ui.tree package, each tagging a tree role such as id, parent id, label or leaf flag. The other
 * fields and subChapters are unannotated and are reached only through getters and setters.
 */
package com.sydalor.data;

import com.sydalor.ui.tree.TreeNodeBool;
import com.sydalor.ui.tree.TreeNodeExamTotal;
import com.sydalor.ui.tree.TreeNodeId;
import com.sydalor.ui.tree.TreeNodeLabel;
import com.sydalor.ui.tree.TreeNodeLeaf;
import com.sydalor.ui.tree.TreeNodeLeafId;
import com.sydalor.ui.tree.TreeNodePid;
import com.sydalor.ui.tree.TreeNodeRootId;
import com.sydalor.ui.tree.TreeNodedoExamTotal;

import java.util.List;

public class QuestionBankSectionDataList {
    /**
     * Int id that pairs with _pId; it stays 0 unless set by the nine-argument constructor or by
     * set_id.
     */
    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int _pId;
    @TreeNodeLabel
    private String  chapterName;
    @TreeNodeExamTotal
    private int examTotal;
    @TreeNodedoExamTotal
    private int doExamTotal;
    @TreeNodeLeafId
    private String  id;
    @TreeNodeRootId
    private String pId;
    @TreeNodeBool
    private String bool;
    @TreeNodeLeaf
    private String isLeaf;
    private String categoryId;
    private String subjectId;
    private String sequence;
    private String deleted;
    private String size;
    private String isHidden;
    /**
     * Child chapters of this node, each of the same type, so the structure can nest to any depth.
     */
    private List<QuestionBankSectionDataList> subChapters;

    /**
     * Leaves every int at 0 and every reference, including subChapters, null. Callers walking
     * children must therefore check getSubChapters for null rather than expect an empty list.
     */
    public QuestionBankSectionDataList() {

    }
    /**
     * examTotal and doExamTotal are Integer here but stored as int, so passing null throws
     * NullPointerException on unboxing. name goes to chapterName.
     */
    public QuestionBankSectionDataList(int _id, int _pId, String id, String pId, String name, Integer examTotal, Integer doExamTotal, String bool, String isLeaf) {
        // Arguments are copied as given with no checks. For example (3, 1, "c3", "c1", "Ch 3", 10,
        // 4, "0", "1") gives _id 3, _pId 1, id "c3", pId "c1", chapterName "Ch 3", examTotal 10
        // and doExamTotal 4.
        this._id = _id;
        this._pId = _pId;
        this.chapterName = name;
        this.examTotal = examTotal;
        this.doExamTotal = doExamTotal;
        this.id = id;
        this.pId = pId;
        this.bool = bool;
        this.isLeaf = isLeaf;
    }
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_pId() {
        return _pId;
    }

    public void set_pId(int _pId) {
        this._pId = _pId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the String pId, not the int that get_pId returns; the two getters differ only by the
     * underscore.
     */
    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getBool() {
        return bool;
    }

    public void setBool(String bool) {
        this.bool = bool;
    }

    public int getExamTotal() {
        return examTotal;
    }

    /**
     * No range check is made, so a negative count or one below doExamTotal is stored as given.
     */
    public void setExamTotal(int examTotal) {
        this.examTotal = examTotal;
    }

    public int getDoExamTotal() {
        return doExamTotal;
    }

    public void setDoExamTotal(int doExamTotal) {
        this.doExamTotal = doExamTotal;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this node's
     * children.
     */
    public List<QuestionBankSectionDataList> getSubChapters() {
        return subChapters;
    }

    public void setSubChapters(List<QuestionBankSectionDataList> subChapters) {
        this.subChapters = subChapters;
    }
}
