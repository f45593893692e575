/*
 * Read-only view of a group's test counts, pass percentage and name.
 */
package webtool.test.report;

////////////////////////////////////////////////////////////////////////////////
/**
 * Details about groups.
 */
public interface ReportingGroup {
   public int getTestsRun();
   public int getTestsSucceeded();
   public double getPercentagePassed();
   public String getName();

}
