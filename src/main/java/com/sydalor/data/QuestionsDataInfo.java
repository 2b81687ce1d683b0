/*
 * Carries one exam question together with the current user's answer state, the question text and
 * material, analysis fields and the question's answer options, and it can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair that
 * must stay in step: the constructor reads values back in exactly the order they were written.
 * That order differs from the declaration order, and the options list sits in the middle of the
 * sequence. The nested QuestionsDataOptions objects travel inside the same parcel and are rebuilt
 * through their own CREATOR.
 */
package com.sydalor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QuestionsDataInfo implements Parcelable {

    private String paperId;
    private String realTime;
    private String imgUrl;
    private String id;
    private String markId;
    private String paperResultType;         //是当前用户对题目的状态
    private String examQuestionType;
    private String examQuestionid;
    private String customerAnswer;          //客户的答案
    private String answer;                  //正确答案
    private String customerPaperResultId;   //当前客户做题的答案id
    private String paperTime;
    private String examQuestionTitle;       //问题标题
    private String material;                //材料内容
    private String materialType;            //材料类型
    private String analysis;
    private String analysisImg;
    private String knowledge;
    private String errorRate;

    /**
     * Answer options for this question; the list is parcelled between examQuestionTitle and
     * analysis.
     */
    private List<QuestionsDataOptions> options;
    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getAnalysisImg() {
        return analysisImg;
    }

    public void setAnalysisImg(String analysisImg) {
        this.analysisImg = analysisImg;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public String getErrorRate() {
        return errorRate;
    }

    public void setErrorRate(String errorRate) {
        this.errorRate = errorRate;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getRealTime() {
        return realTime;
    }

    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getPaperResultType() {
        return paperResultType;
    }

    public void setPaperResultType(String paperResultType) {
        this.paperResultType = paperResultType;
    }

    public String getExamQuestionType() {
        return examQuestionType;
    }

    public void setExamQuestionType(String examQuestionType) {
        this.examQuestionType = examQuestionType;
    }

    public String getExamQuestionid() {
        return examQuestionid;
    }

    public void setExamQuestionid(String examQuestionid) {
        this.examQuestionid = examQuestionid;
    }

    public String getCustomerAnswer() {
        return customerAnswer;
    }

    public void setCustomerAnswer(String customerAnswer) {
        this.customerAnswer = customerAnswer;
    }

    public String getCustomerPaperResultId() {
        return customerPaperResultId;
    }

    public void setCustomerPaperResultId(String customerPaperResultId) {
        this.customerPaperResultId = customerPaperResultId;
    }

    public String getPaperTime() {
        return paperTime;
    }

    public void setPaperTime(String paperTime) {
        this.paperTime = paperTime;
    }

    public String getExamQuestionTitle() {
        return examQuestionTitle;
    }

    public void setExamQuestionTitle(String examQuestionTitle) {
        this.examQuestionTitle = examQuestionTitle;
    }

    public List<QuestionsDataOptions> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionsDataOptions> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with the Parcel constructor. Swapping two writes, or
        // adding a field on one side only, shifts every later read onto the wrong value, and a
        // type mismatch can fail. materialType and material follow paperResultType here, not their
        // declaration position.
        dest.writeString(this.paperId);
        dest.writeString(this.realTime);
        dest.writeString(this.imgUrl);
        dest.writeString(this.id);
        dest.writeString(this.markId);
        dest.writeString(this.paperResultType);
        dest.writeString(this.materialType);
        dest.writeString(this.material);
        dest.writeString(this.examQuestionType);
        dest.writeString(this.examQuestionid);
        dest.writeString(this.customerAnswer);
        dest.writeString(this.answer);
        dest.writeString(this.customerPaperResultId);
        dest.writeString(this.paperTime);
        dest.writeString(this.examQuestionTitle);
        // writeList stores a length and then each element; because the elements are Parcelable,
        // they are written through their own writeToParcel.
        dest.writeList(this.options);
        // The last four strings follow the list, so the reader must consume the whole list before
        // reading analysis.
        dest.writeString(this.analysis);
        dest.writeString(this.analysisImg);
        dest.writeString(this.knowledge);
        dest.writeString(this.errorRate);
    }

    /**
     * This is the only declared constructor, so any instance built outside unparcelling also needs
     * a Parcel.
     */
    public QuestionsDataInfo(Parcel in) {
        this.paperId = in.readString();
        this.realTime = in.readString();
        this.imgUrl = in.readString();
        this.id = in.readString();
        this.markId = in.readString();
        this.paperResultType = in.readString();
        this.materialType = in.readString();
        this.material = in.readString();
        this.examQuestionType = in.readString();
        this.examQuestionid = in.readString();
        this.customerAnswer = in.readString();
        this.answer = in.readString();
        this.customerPaperResultId = in.readString();
        this.paperTime = in.readString();
        this.examQuestionTitle = in.readString();
        // readList appends into an existing list, so the list has to be created first. A null
        // options list written earlier comes back as an empty list, not as null.
        this.options = new ArrayList<>();
        // The QuestionsDataOptions class loader lets each element's class and its CREATOR be
        // resolved while the list is read.
        in.readList(this.options, QuestionsDataOptions.class.getClassLoader());
        this.analysis = in.readString();
        this.analysisImg = in.readString();
        this.knowledge = in.readString();
        this.errorRate = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild instances from a parcel.
     * createFromParcel delegates to the Parcel constructor, so both must agree with writeToParcel.
     */
    public static final Parcelable.Creator<QuestionsDataInfo> CREATOR = new Parcelable.Creator<QuestionsDataInfo>() {
        @Override
        public QuestionsDataInfo createFromParcel(Parcel source) {
            return new QuestionsDataInfo(source);
        }

        @Override
        public QuestionsDataInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new QuestionsDataInfo[size];
        }
    };
}
