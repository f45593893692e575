/*
 * Declares one named report configuration: its type, test display mode, a custom flag and show
 * switches for each report section, plus a GUI control to edit it and serialization to a stream.
 */
package com.ellelia.preferences;

import com.ellelia.gui.ReportConfigPanel;
import com.ellelia.util.SerializationOutput;
import java.io.IOException;

/**
 * The settings for building reports.
 */
public interface ReportConfigPreferenceProvider
{
  /**
   * isDetailedReport, isStructureReport and isSummaryReport have no setters here; they sit beside
   * getReportType and setReportType.
   */
  boolean isDetailedReport();
  boolean isDisplayAllTests();
  boolean getIsCustom();
  void setIsCustom(boolean isCustom);
  String getName();
  void setName(String name);
  int getReportType();
  void setReportType(int reportType);
  boolean isShowDataSources();
  void setShowDataSources(boolean showDataSources);
  boolean isShowLoadTestConfig();
  void setShowLoadTestConfig(boolean showLoadTestConfig);
  boolean isShowNotes();
  void setShowNotes(boolean showNotes);
  boolean isShowRegressionControls();
  void setShowRegressionControls(boolean showRegressionControls);
  boolean isShowRequestSetup();
  void setShowRequestSetup(boolean showRequestSetup);
  boolean isShowToolStructure();
  void setShowToolStructure(boolean showToolStructure);
  boolean isShowTransport();
  void setShowTransport(boolean showTransport);
  boolean isStructureReport();
  boolean isSummaryReport();
  int getTestDisplayMode();
  void setTestDisplayMode(int testDisplayMode);
  /**
   * Returns a ReportConfigPanel, which ties this preferences type to the gui package.
   */
  ReportConfigPanel createControl();
  boolean reportAllTraffic();
  /**
   * Writes the configuration to a SerializationOutput; callers must handle the IOException.
   */
  void writeOn(SerializationOutput out) throws IOException;
}
