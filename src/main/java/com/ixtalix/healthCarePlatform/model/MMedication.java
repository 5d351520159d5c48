/*
 * Plain holder for an old-style medication record: numeric id, type name, drug name and a time
 * string.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 用药记录（旧版）
 */
public class MMedication {
    public int id;
    public String typeName;
    public String medicationName;
    public String time;
}
