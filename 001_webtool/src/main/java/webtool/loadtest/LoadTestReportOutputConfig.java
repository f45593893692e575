package webtool.loadtest;

/**
 * Where the reports of a load test run go: the files of the binary, HTML and XML reports, and the
 * test management server settings for reports sent there. A null file name means that report is
 * not written.
 */
public class LoadTestReportOutputConfig
{
  private String binReportFileName;

  private String htmlReportFileName;

  private String xmlReportFileName;

  private TcmReportConfig tcmReportConfig;

  public String getBinReportFileName()
  {
    return binReportFileName;
  }

  public void setBinReportFileName(String name)
  {
    binReportFileName = name;
  }

  public String getHtmlReportFileName()
  {
    return htmlReportFileName;
  }

  public void setHtmlReportFileName(String name)
  {
    htmlReportFileName = name;
  }

  public String getXmlReportFileName()
  {
    return xmlReportFileName;
  }

  public void setXmlReportFileName(String name)
  {
    xmlReportFileName = name;
  }

  public TcmReportConfig getTcmReportConfig()
  {
    return tcmReportConfig;
  }

  public void setTcmReportConfig(TcmReportConfig config)
  {
    tcmReportConfig = config;
  }
}
