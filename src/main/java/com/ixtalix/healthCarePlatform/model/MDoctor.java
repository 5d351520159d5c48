/*
 * Plain holder for a doctor or an expert team, told apart by type.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 医生；type 为 3 时是专家团队
 */
public class MDoctor {
    public int id;
    public int type;
    public String name;
    public String title;
    public String hospitalName;
    public String deptName;
}
