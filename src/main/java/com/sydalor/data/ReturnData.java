package com.sydalor.data;

/**
 * The envelope of a server reply: status code c, message m, and data kept as its raw JSON text.
 */
public class ReturnData {
    private int c;
    private String m;
    private String data;

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
