/*
 * Supplies the test identity, status and broken count of a report entry; Violation implements it.
 */
package webtool.test.report;

public interface XMLReportAttributeProvider {
  public String getTestName();
  public String getTestPath();
  public String getErrorsIndex();
  public String getTestDetailsName();
  public String getProjectName();
  public boolean getStatus();
  public int getBroken();
}
