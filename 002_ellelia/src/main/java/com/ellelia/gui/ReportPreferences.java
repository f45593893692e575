package com.ellelia.gui;


/**
 * Preferences of reports.
 */
public class ReportPreferences {
}
