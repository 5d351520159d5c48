/*
 * Plain holder for a sub-specialty's id and name.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 亚专科
 */
public class MDepartmentSub {
    public int subId;
    public String subName;
}
