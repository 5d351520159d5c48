/*
 * A named city holding its districts; the list starts empty.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市，下属区县
 */
public class MCity {
    public String name;
    public List<Country> list = new ArrayList<Country>();
}
