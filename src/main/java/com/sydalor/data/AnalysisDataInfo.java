/*
 * Holds one question record as eighteen strings (title, image links, customerAnswer, answer,
 * analysis text and image, knowledge, ids, type fields, result, errorRate, total and material)
 * plus a list of AnalysisDataVos options. It implements Parcelable so it can be flattened into a
 * Parcel and rebuilt: writeToParcel writes the eighteen strings and then the option list, and the
 * Parcel constructor reads them back in exactly the same order. The remaining methods are plain
 * accessors that store and return values unchanged.
 */
package com.sydalor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnalysisDataInfo implements Parcelable {

    private String id;
    private String examQuestionTitle;
    private String imgUrl;
    private String customerAnswer;
    private String answer;
    private String analysis;
    private String analysisImg;
    private String knowledge;
    private String pageNo;
    private String examQuestionId;
    private String parentId;
    private String markId;
    private String examQuestionType;
    private String materialType;
    private String result;
    private String errorRate;
    private String total;
    private String material;
    /**
     * The only field that is not a string; it is written with writeList and read back into a new
     * ArrayList, so it is always the last item in the Parcel layout.
     */
    private List<AnalysisDataVos > vos;

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExamQuestionTitle() {
        return examQuestionTitle;
    }

    public void setExamQuestionTitle(String examQuestionTitle) {
        this.examQuestionTitle = examQuestionTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCustomerAnswer() {
        return customerAnswer;
    }

    public void setCustomerAnswer(String customerAnswer) {
        this.customerAnswer = customerAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnalysisImg() {
        return analysisImg;
    }

    public void setAnalysisImg(String analysisImg) {
        this.analysisImg = analysisImg;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getExamQuestionId() {
        return examQuestionId;
    }

    public void setExamQuestionId(String examQuestionId) {
        this.examQuestionId = examQuestionId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getExamQuestionType() {
        return examQuestionType;
    }

    public void setExamQuestionType(String examQuestionType) {
        this.examQuestionType = examQuestionType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorRate() {
        return errorRate;
    }

    public void setErrorRate(String errorRate) {
        this.errorRate = errorRate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, not a copy. An instance made by the Parcel constructor
     * starts with a non-null list, but setVos can replace it with anything, including null.
     */
    public List<AnalysisDataVos> getVos() {
        return vos;
    }

    public void setVos(List<AnalysisDataVos> vos) {
        this.vos = vos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back as null, so fields that were never
        // set survive the round trip as null.
        dest.writeString(this.id);
        dest.writeString(this.examQuestionTitle);
        dest.writeString(this.imgUrl);
        dest.writeString(this.customerAnswer);
        dest.writeString(this.answer);
        dest.writeString(this.analysis);
        dest.writeString(this.analysisImg);
        dest.writeString(this.knowledge);
        dest.writeString(this.pageNo);
        dest.writeString(this.examQuestionId);
        dest.writeString(this.parentId);
        dest.writeString(this.markId);
        dest.writeString(this.examQuestionType);
        dest.writeString(this.materialType);
        dest.writeString(this.result);
        dest.writeString(this.errorRate);
        dest.writeString(this.total);
        dest.writeString(this.material);
        // Written last; writeList records the list's size and then each element tagged with its
        // kind, so the reader can recreate the elements.
        dest.writeList(this.vos);
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. It is the only constructor, so
     * every object created with new here is read from a Parcel.
     */
    public AnalysisDataInfo(Parcel in) {
        this.id = in.readString();
        this.examQuestionTitle = in.readString();
        this.imgUrl = in.readString();
        this.customerAnswer = in.readString();
        this.answer = in.readString();
        this.analysis = in.readString();
        this.analysisImg = in.readString();
        this.knowledge = in.readString();
        this.pageNo = in.readString();
        this.examQuestionId = in.readString();
        this.parentId = in.readString();
        this.markId = in.readString();
        this.examQuestionType = in.readString();
        this.materialType = in.readString();
        this.result = in.readString();
        this.errorRate = in.readString();
        this.total = in.readString();
        this.material = in.readString();
        // A fresh list is created first because readList adds into the list it is given rather
        // than returning one.
        this.vos = new ArrayList<AnalysisDataVos>();
        // The class loader of AnalysisDataVos is passed so the elements can be recreated as that
        // type; this read must follow the eighteen strings to match the write order.
        in.readList(this.vos, AnalysisDataVos.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract: createFromParcel rebuilds one object from a Parcel, and
     * newArray sizes arrays for typed array reads.
     */
    public static final Creator<AnalysisDataInfo> CREATOR = new Creator<AnalysisDataInfo>() {
        public AnalysisDataInfo createFromParcel(Parcel source) {
            return new AnalysisDataInfo(source);
        }

        // Returns an array of the requested length filled with nulls; nothing is read from a
        // Parcel here.
        public AnalysisDataInfo[] newArray(int size) {
            return new AnalysisDataInfo[size];
        }
    };
}
