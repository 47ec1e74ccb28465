package com.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's strict policy; the refusing LicenseChecker stand-in
 * has nothing to ask it.
 */
public class StrictPolicy {
}
