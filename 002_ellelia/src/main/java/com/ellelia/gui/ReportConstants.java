package com.ellelia.gui;

/**
 * Constants of report configurations: the report types and the test display modes.
 */
public interface ReportConstants {
  /** Report types. */
  int SUMMARY_REPORT = 0;
  int DETAILED_REPORT = 1;
  int STRUCTURE_REPORT = 2;

  /** Test display modes: all tests, with all their traffic, or only the failed ones. */
  int DISPLAY_ALL_TESTS = 0;
  int DISPLAY_FAILED_TESTS = 1;
}
