/*
 * Holds one medicine due in a slot today, with its id, dose, time and taken flag.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 今天某时段的一种药
 */
public class MMedicationNewTodaySub {
    public String id;
    public String medicine;
    public String dose;
    public String time;
    /** 是否已服 */
    public boolean isEat;
}
