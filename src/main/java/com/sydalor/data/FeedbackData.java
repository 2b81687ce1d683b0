/*
 * Holds one feedback entry: an id, a message, a reply, a time and up to three image values in
 * fixed slots img1 to img3. Each accessor stores or returns its field unchanged.
 */
package com.sydalor.data;

public class FeedbackData {
    private String id;
    /**
     * The images sit in three separate fields rather than a list, so there is no room for a
     * fourth, and a slot that was never set is simply null.
     */
    private String img1;
    private String img2;
    private String img3;
    private String msg;
    private String reply;
    private String time;

    public String getId() {
        return id;
    }
    public void setId(String value) {
        this.id = value;
    }
    public String getImg1() {
        return img1;
    }
    public void setImg1(String value) {
        this.img1 = value;
    }
    public String getImg2() {
        return img2;
    }
    public void setImg2(String value) {
        this.img2 = value;
    }
    public String getImg3() {
        return img3;
    }
    public void setImg3(String value) {
        this.img3 = value;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String value) {
        this.msg = value;
    }
    public String getReply() {
        return reply;
    }
    public void setReply(String value) {
        this.reply = value;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String value) {
        this.time = value;
    }
}
