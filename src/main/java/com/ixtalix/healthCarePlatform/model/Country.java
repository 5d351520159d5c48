/*
 * A named district holding its hospitals; the list starts empty.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县，下属医院
 */
public class Country {
    public String name;
    public List<Hospital> list = new ArrayList<Hospital>();
}
