package com.ellelia.file;

import java.io.File;

import com.ellelia.util.BaseLocation;

/**
 * The settings and the state of one run of writing a report: what the report shows, where its
 * files go, and where in the tests the writing is (indent, test path, prefix of chained tools).
 */
public class WriteContext {

  private static final String NL_SUMMARY_TAG_END = "/>\n"; //$NON-NLS-1$
  private static final String NL_TEMP_XML_SUFFIX = ".raw.xml"; //$NON-NLS-1$
  private static final String NL_SUMMARY_XML_SUFFIX = ".summary.xml"; //$NON-NLS-1$

  /** Whether the report is the development variant of the site-testing report. */
  private boolean _melriRixDevelopmentReport = false;

  /** Whether the report is the short report for managers. */
  private boolean _managerReport = false;

  /** Whether the traffic of passed tests is reported too. */
  private boolean _reportAllTraffic = false;

  /** Whether the XML is written to be transformed by a style sheet. */
  private boolean _transform = false;

  /** Whether charts are created for the report. */
  private boolean _createCharts = true;

  /** Whether only the body of the XML is written, without the document start and end. */
  private boolean _writeXMLBodyOnly = false;

  /** Whether the information about pages is written. */
  private boolean _shouldWritePageInformation = true;

  /** Whether the report is published on a server. */
  private boolean _isHosted = false;

  /** Whether the chart images are discarded after the report is written. */
  private boolean _discardPNG = false;

  /** Whether the test names are written with the errors. */
  private boolean _reportTestName = false;

  /** Whether the expected and actual results are shown with the errors. */
  private boolean _showExpectedActualResults = false;

  /** Whether the errors are written. */
  private boolean _outputErrors = true;

  /** Whether the regression controls are shown. */
  private boolean _regressionControls = false;

  /** Whether the data source values are shown. */
  private boolean _dataSourceValues = false;

  /** Whether the notes of the tests are shown. */
  private boolean _showNotes = false;

  /** Whether the report shows the structure of the tests. */
  private boolean _structureReport = false;

  /** Whether the report is a detailed intermediate one, to be merged later. */
  private boolean _isDetailedIntermediate = false;

  /** The indent written before each element. */
  private String _indent = "";

  /** The path of the test being written, as in /Suite/Test. */
  private String _currentTestPath = "";

  /** The prefix written before the names of the chained tools being written. */
  private String _prefix = "";

  /** The location the style sheets of the report are found under. */
  private String _xslLocation = "";

  /** The file the transformed report (HTML, PDF ...) is written to. */
  private File _transformedReportFile = null;

  /** The location relative paths in the report are resolved against. */
  private BaseLocation _baseLocation = null;

  /** Whether the setup of the requests is shown. */
  private boolean _showRequestSetup = false;

  /** Whether the details of the transports are shown. */
  private boolean _showTransportDetails = false;

  /**
   * @return what ends a summary element (the element has no children)
   */
  public String getSummaryTagEnd() {
    return NL_SUMMARY_TAG_END;
  }

  /**
   * @return the file the raw XML of the report is written to before it is summarized: beside
   * the transformed report file
   */
  public File getTempXMLReportFile() {
    return sibling(NL_TEMP_XML_SUFFIX);
  }

  /**
   * @return the file the summarized XML of the report is written to before it is transformed:
   * beside the transformed report file
   */
  public File getSummaryXMLReportFile() {
    return sibling(NL_SUMMARY_XML_SUFFIX);
  }

  private File sibling(String suffix) {
    File f = _transformedReportFile;
    if (f == null) {
      return null;
    }
    return new File(f.getAbsoluteFile().getParentFile(), f.getName() + suffix);
  }

  public boolean getMelriRixDevelopmentReport() {
    return _melriRixDevelopmentReport;
  }

  public void setMelriRixDevelopmentReport(boolean value) {
    _melriRixDevelopmentReport = value;
  }

  public boolean getManagerReport() {
    return _managerReport;
  }

  public void setManagerReport(boolean value) {
    _managerReport = value;
  }

  public boolean getReportAllTraffic() {
    return _reportAllTraffic;
  }

  public void setReportAllTraffic(boolean value) {
    _reportAllTraffic = value;
  }

  public boolean getTransform() {
    return _transform;
  }

  public void setTransform(boolean value) {
    _transform = value;
  }

  public boolean getCreateCharts() {
    return _createCharts;
  }

  public void setCreateCharts(boolean value) {
    _createCharts = value;
  }

  public boolean getWriteXMLBodyOnly() {
    return _writeXMLBodyOnly;
  }

  public void setWriteXMLBodyOnly(boolean value) {
    _writeXMLBodyOnly = value;
  }

  public boolean getShouldWritePageInformation() {
    return _shouldWritePageInformation;
  }

  public void setShouldWritePageInformation(boolean value) {
    _shouldWritePageInformation = value;
  }

  public boolean getIsHosted() {
    return _isHosted;
  }

  public void setIsHosted(boolean value) {
    _isHosted = value;
  }

  public boolean getDiscardPNG() {
    return _discardPNG;
  }

  public void setDiscardPNG(boolean value) {
    _discardPNG = value;
  }

  public boolean getReportTestName() {
    return _reportTestName;
  }

  public void setReportTestName(boolean value) {
    _reportTestName = value;
  }

  public boolean getShowExpectedActualResults() {
    return _showExpectedActualResults;
  }

  public void setShowExpectedActualResults(boolean value) {
    _showExpectedActualResults = value;
  }

  public boolean getOutputErrors() {
    return _outputErrors;
  }

  public void setOutputErrors(boolean value) {
    _outputErrors = value;
  }

  public boolean isRegressionControls() {
    return _regressionControls;
  }

  public void setRegressionControls(boolean value) {
    _regressionControls = value;
  }

  public boolean isDataSourceValues() {
    return _dataSourceValues;
  }

  public void setDataSourceValues(boolean value) {
    _dataSourceValues = value;
  }

  public boolean isShowNotes() {
    return _showNotes;
  }

  public void setShowNotes(boolean value) {
    _showNotes = value;
  }

  public boolean isStructureReport() {
    return _structureReport;
  }

  public void setStructureReport(boolean value) {
    _structureReport = value;
  }

  public boolean getIsDetailedIntermediate() {
    return _isDetailedIntermediate;
  }

  public void setIsDetailedIntermediate(boolean value) {
    _isDetailedIntermediate = value;
  }

  public String getIndent() {
    return _indent;
  }

  public void setIndent(String value) {
    _indent = value;
  }

  public String getCurrentTestPath() {
    return _currentTestPath;
  }

  public void setCurrentTestPath(String value) {
    _currentTestPath = value;
  }

  public String getPrefix() {
    return _prefix;
  }

  public void setPrefix(String value) {
    _prefix = value;
  }

  public String getXSLLocation() {
    return _xslLocation;
  }

  public void setXSLLocation(String value) {
    _xslLocation = value;
  }

  public File getTransformedReportFile() {
    return _transformedReportFile;
  }

  public void setTransformedReportFile(File value) {
    _transformedReportFile = value;
  }

  public BaseLocation getBaseLocation() {
    return _baseLocation;
  }

  public void setBaseLocation(BaseLocation value) {
    _baseLocation = value;
  }

  public boolean isShowRequestSetup() {
    return _showRequestSetup;
  }

  public void setShowRequestSetup(boolean value) {
    _showRequestSetup = value;
  }

  public boolean isShowTransportDetails() {
    return _showTransportDetails;
  }

  public void setShowTransportDetails(boolean value) {
    _showTransportDetails = value;
  }
}
