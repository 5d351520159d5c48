package com.ixtalix.healthCarePlatform.model;

/**
 * 一次服药
 */
public class MMedicationNewHistorySub {
    public String medicine;
    /** morning, noon, night, sleep */
    public String type;
    public String time;
}
