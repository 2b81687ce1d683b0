/*
 * Holds one question option as three strings, its name, title and image link, and makes it
 * Parcelable so that AnalysisDataInfo can carry a list of these through a Parcel. writeToParcel
 * and the Parcel constructor handle the three fields in the same order; the other methods are
 * plain accessors.
 */
package com.sydalor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalysisDataVos implements  Parcelable{
    private String examQuestionOptionName;
    private String examQuestionOptionTitle;
    private String optionImgUrl;

    public String getExamQuestionOptionName() {
        return examQuestionOptionName;
    }

    public void setExamQuestionOptionName(String examQuestionOptionName) {
        this.examQuestionOptionName = examQuestionOptionName;
    }

    public String getExamQuestionOptionTitle() {
        return examQuestionOptionTitle;
    }

    public void setExamQuestionOptionTitle(String examQuestionOptionTitle) {
        this.examQuestionOptionTitle = examQuestionOptionTitle;
    }

    public String getOptionImgUrl() {
        return optionImgUrl;
    }

    public void setOptionImgUrl(String optionImgUrl) {
        this.optionImgUrl = optionImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.examQuestionOptionName);
        dest.writeString(this.examQuestionOptionTitle);
        dest.writeString(this.optionImgUrl);
    }

    /**
     * The only constructor, so every object created with new here is read from a Parcel.
     */
    public AnalysisDataVos(Parcel in) {
        this.examQuestionOptionName = in.readString();
        this.examQuestionOptionTitle = in.readString();
        this.optionImgUrl = in.readString();
    }

    public static final Creator<AnalysisDataVos> CREATOR = new Creator<AnalysisDataVos>() {
        public AnalysisDataVos createFromParcel(Parcel source) {
            return new AnalysisDataVos(source);
        }

        public AnalysisDataVos[] newArray(int size) {
            return new AnalysisDataVos[size];
        }
    };
}
