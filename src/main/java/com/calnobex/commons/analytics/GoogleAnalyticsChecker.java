/*
 * Holds one public static int counter, hitCount, shared JVM-wide and starting at zero.
 */
package com.calnobex.commons.analytics;

public class GoogleAnalyticsChecker {

    public static int hitCount;
}
