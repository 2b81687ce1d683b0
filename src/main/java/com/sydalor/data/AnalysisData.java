/*
 * Groups a list of AnalysisDataInfo entries with three plain string values, c, m and privateEdu.
 * Each accessor reads or replaces one field with no checks, and getData hands back the stored list
 * itself, so edits made through it change this object.
 */
package com.sydalor.data;

import java.util.List;

public class AnalysisData {
    private String  c;
    private List<AnalysisDataInfo > data;
    private String m;
    private String privateEdu;

    public String getPrivateEdu() {
        return privateEdu;
    }

    public void setPrivateEdu(String privateEdu) {
        this.privateEdu = privateEdu;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public List<AnalysisDataInfo> getData() {
        return data;
    }

    public void setData(List<AnalysisDataInfo> data) {
        this.data = data;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
