/*
 * Holds the settings for one requested report: whether errors are output, the output mode, the
 * target report file and detailed intermediate XML file, and flags for aggregation, hosting,
 * all-traffic and management reports. Instances come either from the constructors and setters or,
 * for aggregated XML output, from getXMLReportOptions, which derives both file names from the test
 * location through getFileName. ReportWriter reads these values to decide what to write and where.
 * ReportWriterSummary reads them again when it merges the written reports into a compound report.
 */
package webtool.test.cli;

import com.ellelia.preferences.ReportConfigPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.IOException;

import webtool.errview.ErrorView;

public class ReportOptions {
  private boolean outputErrors = false;
  private File reportFile;
  private File detailedIntermediateXMLFile;
  private Integer mode;
  private static final String XML_EXTENSION = ".xml";
  private static final String DETAILED_INTERMEDIATE_SUFFIX = ".detailedIntermediate";
  /**
   * If true, then the report is written to be aggregated into a compound XML report. In that case
   * only the XML body is written, no mail is sent for it and no "written to ..." message is
   * produced.
   */
  private boolean toBeAggregated = false;
  private boolean isHosted = false;
  private boolean reportAllTraffic = false;
  private boolean management = false;

  public ReportOptions() {}

  public ReportOptions(final boolean outputErrors, final Integer mode) {
    this.outputErrors = outputErrors;
    this.mode = mode;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean ret = false;
    if (obj instanceof ReportOptions) {
      final ReportOptions other = (ReportOptions) obj;
      // Two options are equal when outputErrors, toBeAggregated, isHosted, mode, reportFile and
      // management all match. modeEquals and reportFileEquals count two nulls as equal and a null
      // against a non-null as unequal.
      ret =
          outputErrors == other.outputErrors && toBeAggregated == other.toBeAggregated
              && isHosted == other.isHosted && modeEquals(other.mode)
              && reportFileEquals(other.reportFile) && management == other.management;
    }
    return ret;
  }

  private boolean modeEquals(final Integer otherMode) {
    boolean ret = false;
    if (mode != null) {
      if (otherMode != null)
        ret = mode.equals(otherMode);
    } else
      ret = otherMode == null;
    return ret;
  }

  private boolean reportFileEquals(final File otherFile) {
    boolean ret = false;
    if (reportFile != null) {
      if (otherFile != null)
        ret = reportFile.equals(otherFile);
    } else
      ret = otherFile == null;
    return ret;
  }

  public boolean getOutputErrors() {
    return outputErrors;
  }

  public void setOutputErrors(final boolean outputErrors) {
    this.outputErrors = outputErrors;
  }

  public Integer getMode() {
    return mode;
  }

  public void setMode(final Integer mode) {
    this.mode = mode;
  }

  public File getReportFile() {
    return reportFile;
  }

  public File getDetailedIntermediateXMLFile() {
    return detailedIntermediateXMLFile;
  }

  public void setReportFile(final File reportFile) {
    this.reportFile = reportFile;
  }

  /**
   * Builds options for an aggregated XML report with errors and all traffic included, and sets
   * mode to ErrorView.XML.
   */
  public static ReportOptions getXMLReportOptions(final BaseLocation testLocation) {
    final ReportOptions ret = new ReportOptions();
    ret.toBeAggregated = true;
    ret.outputErrors = true;
    ret.reportAllTraffic = true;

    // For an identifier such as "suite.tst", name becomes "suite.xml", and the second call turns
    // that into "suite.detailedIntermediate.xml"; both are then resolved against the test
    // location.
    final String name = ReportOptions.getFileName(testLocation.getIdentifier(), false);
    final String detailedIntermediateName = ReportOptions.getFileName(name, true);
    try {
      ret.reportFile = RunTestUtil.getReportFile(testLocation, name);
      ret.detailedIntermediateXMLFile =
          RunTestUtil.getReportFile(testLocation, detailedIntermediateName);
    } catch (final IOException ioe) {
      AppLogger.showMessage(ioe.getMessage());
    }
    ret.mode = ErrorView.XML;
    return ret;
  }

  public static String getFileName(String name, final boolean isIntermediate) {
    // Replaces the text after the last dot with ".xml", inserting ".detailedIntermediate" first
    // when isIntermediate is set. A name with no dot, or whose only dot is at index 0 such as
    // ".tst", is returned unchanged with no extension added.
    final int index = name.lastIndexOf(".");
    if (index > 0) {
      name = name.substring(0, index);
      if (isIntermediate) {
        name = name + ReportOptions.DETAILED_INTERMEDIATE_SUFFIX;
      }
      name = name + ReportOptions.XML_EXTENSION;
    }
    return name;
  }

  public boolean getToBeAggregated() {
    return toBeAggregated;
  }

  public boolean getIsHosted() {
    return isHosted;
  }

  public void setIsHosted(final boolean isHosted) {
    this.isHosted = isHosted;
  }

  /**
   * Returns true if generating a management report
   */
  public boolean getManagement() {
    return management;
  }

  /**
   * @param summaryReport
   * Specifies whether generating a management report.
   */
  public void setManagement(final boolean summaryReport) {
    management = summaryReport;
  }

  public boolean getReportAllTraffic() {
    return reportAllTraffic;
  }

  public void setReportAllTraffic(final boolean reportAll) {
    reportAllTraffic = reportAll;
  }

  /**
   * Overwrites reportAllTraffic and management from the preferences, replacing any values set
   * earlier through their setters.
   */
  public void setReportAttributes(final ReportConfigPreferenceProvider config) {
    reportAllTraffic = config.isDisplayAllTests();
    management = config.isSummaryReport();
  }
}
