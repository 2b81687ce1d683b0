/*
 * Wraps one list of FlagRecognitionDataMarklist entries; getMarklist returns the stored list
 * itself, not a copy.
 */
package com.sydalor.data;

import java.util.List;

public class FlagRecognitionData {
    private List<FlagRecognitionDataMarklist> marklist;

    public List<FlagRecognitionDataMarklist> getMarklist() {
        return marklist;
    }

    public void setMarklist(List<FlagRecognitionDataMarklist> marklist) {
        this.marklist = marklist;
    }
}
