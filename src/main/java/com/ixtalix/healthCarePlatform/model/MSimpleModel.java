/*
 * Holds an int id and a name; the no-argument constructor leaves id 0 and name null for
 * field-by-field filling.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * id 与名称
 */
public class MSimpleModel {
    public int id;
    public String name;

    public MSimpleModel() {
    }

    public MSimpleModel(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
