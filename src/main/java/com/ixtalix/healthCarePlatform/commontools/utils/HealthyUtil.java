/*
 * An empty class with no fields or methods.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

public class HealthyUtil {
}
