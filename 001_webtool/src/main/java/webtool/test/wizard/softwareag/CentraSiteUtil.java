/*
 * Builds a test-result record from a finished test suite and sends it, with a detailed HTML
 * report, to a registry entry for a service. reportToCentraSite first fills in the run counts and
 * success percentage, then looks for a detailed report configuration in the app preferences and
 * stops with a message if there is none. It writes the detailed report to one temp file and a
 * summary report to a second temp file, whose only use is the ReportSummary it returns. It then
 * turns seven summary groups into passed, failed or none, attaches the record to the service and
 * uploads the detailed file. Client and I/O failures are shown as messages and logged.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ReportConfig;
import com.ellelia.gui.ReportPreferences;
import com.ellelia.gui.ResultWindow;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.errview.ErrorView;
import webtool.softwareag.registry.ReportSlotResults;
import webtool.softwareag.registry.ServiceDescription;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.TestConstants;
import webtool.test.TestSuiteErrorView;
import webtool.test.report.Categorizer;
import webtool.test.report.Group;
import webtool.test.report.ReportSummary;
import webtool.tfm.TempFile;

public class CentraSiteUtil {

    private static final String HTML_EXTENSION = ".html"; //$NON-NLS-1$

    /**
     * All counts are stored as strings. Example: 10 ran and 3 failed gives "10", "3", "7"
     * succeeded and "70%"; zero runs gives an empty percentage, which avoids dividing by zero.
     */
    public static void reportToCentraSite(SoftwareAgRegistry registry, ServiceDescription service, TestSuiteErrorView errView) {
        ReportSlotResults results = new ReportSlotResults();
        results.setTotalTestsRun(Integer.toString(errView.getTestsRan()));
        results.setNumTestsFailed(Integer.toString(errView.getTestsFailed()));
        int success = errView.getTestsRan() - errView.getTestsFailed();
        results.setNumTestsSucceeded(Integer.toString(success));
        String percentSuccess;
        if (errView.getTestsRan() == 0) {
            percentSuccess = ""; //$NON-NLS-1$
        } else {
            // The int cast truncates rather than rounds, so 2 of 3 gives 66.66 and then "66%".
            float percent = ((float) success) / errView.getTestsRan();
            percentSuccess = Integer.toString((int) (percent * 100)) + '%';
        }
        results.setPercentTestSuccess(percentSuccess);

        long time = System.currentTimeMillis();
        // The report time is the current epoch time in milliseconds, written as a decimal string.
        results.setReportDateTime(Long.toString(time));

        ReportConfig detailedConfig = null;
        WebtoolPreferences wp = WebtoolApp.getWebtoolAppPreferences();
        if (wp != null) {
            ReportPreferences rp = wp.getReportPreferences();
            if (rp != null) {
                // The first configuration flagged as detailed wins. Missing preferences are logged
                // and leave detailedConfig null, which leads to the no-configuration message at
                // the end.
                Iterator configIt = rp.getConfigurations();
                while (configIt.hasNext()) {
                    ReportConfig conf = (ReportConfig)configIt.next();
                    if (conf.isDetailedReport()) {
                        detailedConfig = conf;
                        break;
                    }
                }
            } else {
                AppLogger.firewall("Null report preferences"); //$NON-NLS-1$
            }
        } else {
            AppLogger.firewall("Null webtool preferences"); //$NON-NLS-1$
        }

        // The summary configuration is built here on each call, not read from preferences, so a
        // summary can be produced even when the user has no summary configuration.
        ReportConfig summaryConfig = new ReportConfig(WebtoolConstants.get("summary.report"), 0, 0, true); //$NON-NLS-1$

        if (detailedConfig != null) {
            // Declared outside the try so the FileNotFoundException handler can name it; it is
            // still null if obtaining the temp file fails.
            File file = null;
            try {
                String title = WebtoolConstants.get("report2.compound", errView.getRootTestSummary().toString()); //$NON-NLS-1$
                TempFile tempFile = WebtoolApp.getWebtoolApp().getTempFilename(title, HTML_EXTENSION);
                file = tempFile.getFile();
                writeReport(detailedConfig, file, errView);
                // The detailed write's own return value is ignored; only the summary run's
                // ReportSummary feeds the result fields below.
                ReportSummary summary = writeReport(summaryConfig, WebtoolApp.getWebtoolApp().getTempFilename(title, HTML_EXTENSION).getFile(), errView);
                if (summary != null) {
                    Group group = summary.getSummaryValue(Categorizer.STR_STANDARDS_COMPLIANCE, "SchemaValidity"); //$NON-NLS-1$
                    results.setSchemaValidity(getResult(group));
                    group = summary.getSummaryValue(Categorizer.STR_STANDARDS_COMPLIANCE, "SemanticValidity"); //$NON-NLS-1$
                    results.setSemanticValidity(getResult(group));
                    group = summary.getSummaryValue(Categorizer.STR_STANDARDS_COMPLIANCE, "WS-I"); //$NON-NLS-1$
                    results.setWsiCompliance(getResult(group));
                    group = summary.getSummaryValue(Categorizer.STR_STANDARDS_COMPLIANCE, "Adopted WS-*"); //$NON-NLS-1$
                    results.setAdoptedWsAll(getResult(group));
                    group = summary.getSummaryValue(Categorizer.STR_BEST_PRACTICES, Categorizer.STR_SECURITY);
                    results.setSecurity(getResult(group));

                    group = summary.getSummaryValue(Categorizer.STR_BEST_PRACTICES, Categorizer.STR_MAINTAINABILITY_REUSABILITY);
                    results.setMaintainabilityReusability(getResult(group));

                    group = summary.getSummaryValue(Categorizer.STR_BEST_PRACTICES, Categorizer.STR_CUSTOM);
                    results.setCustomOthers(getResult(group));

                    // The service carries the filled record when uploadReport is called, and the
                    // detailed report is sent under the fixed name details.html whatever its temp
                    // file name is.
                    service.setTestResults(results);
                    String detailsFileName = "details.html"; //$NON-NLS-1$
                    registry.uploadReport(file.getAbsolutePath(), service, detailsFileName);
                    AppLogger.showMessage(TestConstants.get("results.submitted.successfully.to.service.compound", service.getUddiKey()), //$NON-NLS-1$ 
                            1);
                } else {
                    AppLogger.firewall("report summary is null, debug me please!"); //$NON-NLS-1$
                    AppLogger.showMessage(TestConstants.get("failed.apply.compound", //$NON-NLS-1$
                            "An error occured during report generation"), 0); //$NON-NLS-1$
                }
            } catch (SoftwareAGClientException e) {
                AppLogger.showMessage(TestConstants.get("failed.apply.compound", e.getMessage()), 0); //$NON-NLS-1$
                AppLogger.logException(e);
            } catch (FileNotFoundException e) {
                AppLogger.showMessage(TestConstants.get("failed.apply.compound2", file), 0); //$NON-NLS-1$
                AppLogger.logException(e);
            } catch (IOException e) {
                AppLogger.showMessage(TestConstants.get("failed.apply.compound", e.getMessage()), 0); //$NON-NLS-1$
                AppLogger.logException(e);
            } catch (InterruptedException e) { 
                // interrupted, nothing is reported
            }
           

        } else {
            AppLogger.showMessage(TestConstants.get("failed.apply.no.detailed.configuration"), 0); //$NON-NLS-1$
        }
    }

    /**
     * Opens a UTF-8 writer on the file and closes it in finally even if writeHTML throws. The
     * value from writeHTML is cast to ReportSummary, so the error view must return that type.
     * Returns the summary even when the file is then deleted.
     */
    private static ReportSummary writeReport(ReportConfig config, File file, ErrorView errView) throws FileNotFoundException,
            IOException, InterruptedException {
        Writer out = FileUtil.createUTF8FileWriter(file);
        ReportSummary ret;
        try {
            WriteContext writeContext = ResultWindow.createWriteContext(config, file);
            ret = (ReportSummary)errView.writeHTML(out, writeContext);
        } finally {
            out.close();
        }
        // Summary reports are needed only for their returned data, so their file is removed after
        // writing; detailed files are kept for the upload.
        if (config.isSummaryReport() && file.exists()) {
            // delete generated summary report
            file.delete();
        }
        return ret;
    }

    /**
     * Maps a group to "none" when it is null or ran no tests, "passed" only when every run test
     * succeeded, and "failed" otherwise; for example 5 of 5 gives passed, 4 of 5 gives failed.
     */
    private static String getResult(Group group) {
        String result = "none"; //$NON-NLS-1$
        if (group != null && group.getTestsRun() > 0) {
            result = (group.getTestsSucceeded() == group.getTestsRun()) ? "passed" : "failed"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }

}
