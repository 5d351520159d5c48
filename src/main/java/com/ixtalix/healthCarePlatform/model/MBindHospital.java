/*
 * Plain holder for a bindable examination centre and its location.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 体检中心（可绑定的医院）
 */
public class MBindHospital {
    public int id;
    public String name;
    /** "经度,纬度" */
    public String coordinate;
}
