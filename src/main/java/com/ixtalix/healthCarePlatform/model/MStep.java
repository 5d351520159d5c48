/*
 * Holds the step count for one date string.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 某天的步数
 */
public class MStep {
    public String date;
    public int steps;
}
