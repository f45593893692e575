/*
 * Collects command-line settings into one mutable holder: the test file, host, mail, report,
 * test-name, data-source row, BPEL, environment, browser and data-group options, plus a run-all
 * flag and an ignore list. Each setting is an independent field that a setter writes and a getter
 * reads back unchanged. Any option never set stays null, or false for run-all, so readers must
 * handle absent values. Only code in this package can change the run-all flag and the ignore list.
 */
package webtool.test.cli;

import com.ellelia.util.BaseLocation;

import java.util.ArrayList;
import java.util.List;

public class CliOptions
{
  public CliOptions()
  {
  }

  public SetHostOptions getHostOptions()
  {
    return this.m_hostOptions;
  }

  public void setHostOptions( SetHostOptions hostOptions )
  {
    this.m_hostOptions = hostOptions;
  }

  public MailOptions getMailOptions()
  {
    return this.m_mailOptions;
  }

  public void setMailOptions( MailOptions mailOptions )
  {
    this.m_mailOptions = mailOptions;
  }

  /**
   * Returns null until setReportOptions is called. After that it returns the stored list itself,
   * so changes made through the result change these options.
   */
  public List<ReportOptions> getReportOptions()
  {
    return this.m_reportOptions;
  }

  public void setReportOptions( List<ReportOptions> reportOptions )
  {
    this.m_reportOptions = reportOptions;
  }

  /**
   * Unlike the other lists here, this one starts as an empty ArrayList, so it is non-null unless a
   * caller sets null. The returned list is the stored one.
   */
  public List<SearchReplaceValue> getSearchAndReplaceValues()
  {
    return this.m_searchAndReplaceValues;
  }

  public void setSearchAndReplaceValues( List<SearchReplaceValue> searchAndReplaceValues )
  {
    this.m_searchAndReplaceValues = searchAndReplaceValues;
  }

  public BaseLocation getTestFile()
  {
    return this.m_testFile;
  }

  public void setTestFile( BaseLocation testFile )
  {
    this.m_testFile = testFile;
  }

  public TestManagementOptions getTestManagementOptions()
  {
    return this.m_testManagementOptions;
  }

  public void setTestManagementOptions( TestManagementOptions tmOptions )
  {
    this.m_testManagementOptions = tmOptions;
  }

  public TestNameOptions getTestNameOptions()
  {
    return this.m_testNameOptions;
  }

  public void setTestNameOptions( TestNameOptions testNameOptions )
  {
    this.m_testNameOptions = testNameOptions;
  }

  public DataSourceRowOptions getDataSourceRowOptions()
  {
    return this.m_dataSourceRowOptions;
  }

  public void setDataSourceRowOptions( DataSourceRowOptions dataSourceRowOptions )
  {
    this.m_dataSourceRowOptions = dataSourceRowOptions;
  }

  /**
   * Defaults to false, and only code in this package can change it through setRunAll.
   */
  public boolean getRunAll()
  {
    return this.m_runall;
  }

  void setRunAll( boolean val )
  {
    this.m_runall = val;
  }

  public BrowserOptions getBrowserOptions()
  {
    return this.m_browserOptions;
  }

  public void setBrowserOptions( BrowserOptions browserOptions )
  {
    this.m_browserOptions = browserOptions;
  }

  /**
   * Returns null until addIgnore has run at least once. After that it returns the live list, in
   * insertion order, with duplicates kept.
   */
  public List<String> getIgnore()
  {
    return this.m_ignore;
  }

  /**
   * The list is created on the first call, so an empty ignore set shows up as null, not as an
   * empty list.
   */
  void addIgnore( String ignore )
  {
    if( this.m_ignore == null )
    {
      this.m_ignore = new ArrayList<String>();
    }

    this.m_ignore.add( ignore );
  }

  public BpelTestOptions getBpelTestOptions()
  {
    return m_bpelTestOptions;
  }

  public void setBpelTestOptions( BpelTestOptions bpelTestOptions )
  {
    this.m_bpelTestOptions = bpelTestOptions;
  }

  public EnvironmentOptions getEnvironmentOptions()
  {
    return m_environmentOptions;
  }

  public void setEnvironmentOptions( EnvironmentOptions environmentOptions )
  {
    this.m_environmentOptions = environmentOptions;
  }

  public EnvironmentConfig getEnvironmentConfig()
  {
    return m_environmentConfig;
  }

  public void setEnvironmentConfig( EnvironmentConfig environmentConfig )
  {
    m_environmentConfig = environmentConfig;
  }

  /**
   * @return the dataGroupCliOptions
   */
  public DataGroupCliOptions getDataGroupCliOptions() {
    return dataGroupCliOptions;
  }

  /**
   * @param dataGroupCliOptions the dataGroupCliOptions to set
   */
  public void setDataGroupCliOptions(DataGroupCliOptions dataGroupCliOptions) {
    this.dataGroupCliOptions = dataGroupCliOptions;
  }

  private BaseLocation m_testFile = null;
  /**
   * This is the only field with a non-null starting value; every other option begins as null or
   * false.
   */
  private List<SearchReplaceValue> m_searchAndReplaceValues = new ArrayList<SearchReplaceValue>();
  private TestManagementOptions m_testManagementOptions = null;
  private MailOptions m_mailOptions = null;
  private List<ReportOptions> m_reportOptions = null;
  private SetHostOptions m_hostOptions = null;
  private TestNameOptions m_testNameOptions = null;
  private DataSourceRowOptions m_dataSourceRowOptions = null;
  private BpelTestOptions m_bpelTestOptions = null;
  private EnvironmentOptions m_environmentOptions;
  private EnvironmentConfig m_environmentConfig;
  private BrowserOptions m_browserOptions = null;
  private DataGroupCliOptions dataGroupCliOptions;
  private boolean m_runall = false;
  private List<String> m_ignore;
}
