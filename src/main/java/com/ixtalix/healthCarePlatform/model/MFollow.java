/*
 * Plain holder for a follow-up plan; dates and frequency are kept as text, and deptId may be null.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 随访计划
 */
public class MFollow {
    public String id;
    public String disease;
    public Integer deptId;
    public String deptName;
    public String doctor;
    public String startDate;
    public String endDate;
    public String freq;
    public String freqUnit;
}
