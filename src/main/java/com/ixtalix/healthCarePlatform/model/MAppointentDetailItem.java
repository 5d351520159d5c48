/*
 * One examination item with its id, name and price text; Serializable like its parent department.
 */
package com.ixtalix.healthCarePlatform.model;

import java.io.Serializable;

/**
 * 体检项目
 */
public class MAppointentDetailItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String price;
}
