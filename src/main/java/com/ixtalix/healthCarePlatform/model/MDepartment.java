/*
 * Plain holder for a department and its sub-specialties, kept in an untyped list.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.List;

/**
 * 科室，下属亚专科
 */
public class MDepartment {
    public int deptId;
    public String deptName;
    /** MDepartmentSub */
    @SuppressWarnings("rawtypes")
    public List subList;
}
