/*
 * Holds one day's medication history: a date string and an untyped list of records for that day.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.List;

/**
 * 某天的服药历史
 */
public class MMedicationNewHistory {
    public String date;
    /** MMedicationNewHistorySub */
    public List<Object> record;
}
