/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zalvitia.isyblock;

public final class AnalyticsTrackers {

}
