package webtool.report.loadtest;

/**
 * A node in a tree of test reports. iterationComplete is called only once the node's and its
 * children's data for the iteration are valid.
 */
public interface ITestReportHierarchyNode {

    /**
     * Called at the end of an iteration. All data present in this node, and all of its children
     * should be valid at this point.
     */
    void iterationComplete();

    /**
     * Called on this node when a report has been initialized.
     */
    void reportInitialized(TestReport report);

    /**
     * Gets a SOAPRPCToolTestReport that represents data from the current iteration for this node.
     * 
     * @return SOAPRPCToolTestReport
     */
    SOAPRPCToolTestReport getTransactionOutput();

    /**
     * Adds a report to this node.
     * 
     * @param report The report to add to this node.
     */
    void addReport(TestReport report);

    /**
     * Gets this node's TestReport.
     * 
     * @return the TestReport
     */
    TestReport getTestReport();

}
