/*
 * Holds one answer option of a question, with its own id, the id of the question it belongs to, a
 * title, a name and an image URL, and it can be parcelled. The five strings are written and read
 * back in the same fixed order. QuestionsDataInfo parcels lists of these inside its own parcel.
 */
package com.sydalor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionsDataOptions implements Parcelable {
    private String id;
    private String examQuestionId;
    private String examQuestionOptionTitle;
    private String examQuestionOptionName;
    private String imgUrl;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExamQuestionId() {
        return examQuestionId;
    }

    public void setExamQuestionId(String examQuestionId) {
        this.examQuestionId = examQuestionId;
    }

    public String getExamQuestionOptionTitle() {
        return examQuestionOptionTitle;
    }

    public void setExamQuestionOptionTitle(String examQuestionOptionTitle) {
        this.examQuestionOptionTitle = examQuestionOptionTitle;
    }

    public String getExamQuestionOptionName() {
        return examQuestionOptionName;
    }

    public void setExamQuestionOptionName(String examQuestionOptionName) {
        this.examQuestionOptionName = examQuestionOptionName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads in this exact order; changing one side without the other
        // misassigns every later field.
        dest.writeString(this.id);
        dest.writeString(this.examQuestionId);
        dest.writeString(this.examQuestionOptionTitle);
        dest.writeString(this.examQuestionOptionName);
        dest.writeString(this.imgUrl);
    }

    /**
     * This is the only declared constructor; it rebuilds an option from the five strings that
     * writeToParcel wrote.
     */
    public QuestionsDataOptions(Parcel in) {
        this.id = in.readString();
        this.examQuestionId = in.readString();
        this.examQuestionOptionTitle = in.readString();
        this.examQuestionOptionName = in.readString();
        this.imgUrl = in.readString();
    }

    /**
     * QuestionsDataInfo reads its options list with this class's loader, which lets each element
     * be rebuilt through this CREATOR.
     */
    public static final Parcelable.Creator<QuestionsDataOptions> CREATOR = new Parcelable.Creator<QuestionsDataOptions>() {
        @Override
        public QuestionsDataOptions createFromParcel(Parcel source) {
            return new QuestionsDataOptions(source);
        }

        @Override
        public QuestionsDataOptions[] newArray(int size) {
            return new QuestionsDataOptions[size];
        }
    };
}
