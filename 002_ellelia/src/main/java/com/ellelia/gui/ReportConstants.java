package com.ellelia.gui;


/**
 * Constants of report configurations.
 */
public interface ReportConstants {
}
