/*
 * Groups today's doses for one time slot: a display title, the slot type and a detail list of
 * entries for that slot.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 今天某个时段要服的药
 */
public class MMedicationNewToday {
    public String timetitle;
    /** morning, noon, night, sleep */
    public String type;
    /** MMedicationNewTodaySub */
    public List<Object> detail = new ArrayList<Object>();
}
