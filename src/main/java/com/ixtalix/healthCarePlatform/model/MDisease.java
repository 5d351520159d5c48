/*
 * Plain holder for a disease and its departments.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.List;

/**
 * 病种，及其所属科室
 */
public class MDisease {
    public int id;
    public String name;
    /** MDepartment，来自 deptList */
    public List<Object> departmentList;
}
