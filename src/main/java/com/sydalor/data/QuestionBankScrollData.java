package com.sydalor.data;

import java.util.List;
import java.util.Map;

/**
 * Question type list for composing a paper: one single-entry map per type, key to label.
 */
public class QuestionBankScrollData {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
