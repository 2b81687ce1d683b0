package com.sydalor.data;

import java.io.Serializable;

/**
 * One subject of the user, from common/getUserAllSubjects.do. Serializable because the list
 * goes into an Intent extra.
 */
public class FirstScreenJsonData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String subjectId;
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
