package com.qualatec.cloudcampus.data.bean;

import java.io.Serializable;

/**
 * A class passed between screens in an Intent list extra ("class").
 */
public class TempClassInfo implements Serializable {
    public String className;
    public long classId;

    public TempClassInfo(String className, long classId) {
        this.className = className;
        this.classId = classId;
    }
}
