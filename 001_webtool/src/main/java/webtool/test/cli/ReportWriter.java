/*
 * Writes the reports that each report option asks for, using the result window that the run
 * registered for the test suite, and can mail each report. The public writeReport walks the
 * options and calls write once for the report file and once for the detailed intermediate XML
 * file, whichever are set. write records the file in the ReportWriterSummary, opens the file and
 * hands the writer to the private writeReport. That method fills a WriteContext, picks an output
 * form by mode, then flushes and mails the result. Reports flagged for aggregation keep only the
 * XML body and are neither announced nor mailed here.
 */
package webtool.test.cli;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.MailDialog;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import javax.mail.MessagingException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorView;
import webtool.test.TestSuite;

/**
 * A class that writes a report based on the options given.
 *
 */
public class ReportWriter {
  /**
   * Logged for a report option that names neither a report file nor a detailed intermediate XML
   * file.
   */
  private final static String REPORT_NOT_SPECIFIED = "Report file not specified";

  /**
   * Generates the reports requested by the report options from the given test suite. For each
   * report option the report file and the detailed intermediate XML file are written, if
   * specified, and registered with the report summary.
   *
   * @param cliOptions
   * the command line options
   * @param suite
   * the test suite
   * @param reportSummary
   * a summary of all the reports
   */
  public static void writeReport(final CliOptions cliOptions, final TestSuite suite,
      final ReportWriterSummary reportSummary) {
    final List<ReportOptions> reportOptions = cliOptions.getReportOptions();
    final MailOptions mailOptions = cliOptions.getMailOptions();
    final TestManagementOptions tmo = cliOptions.getTestManagementOptions();
    // A null option list writes nothing and leaves the summary untouched.
    if (reportOptions != null) {
      for (final ReportOptions ro : reportOptions) {
        // An IOException is logged per option, so the options after a failing one are still
        // written.
        try {
          final File reportFile = ro.getReportFile();
          final File detailedIntermediateXMLFile = ro.getDetailedIntermediateXMLFile();
          if (reportFile != null) {
            write(suite, reportSummary, ro, mailOptions, reportFile, tmo, cliOptions, false);
          }
          if (detailedIntermediateXMLFile != null) {
            // One option can produce both files: the report first, then the detailed intermediate
            // file with the flag set to true.
            write(suite, reportSummary, ro, mailOptions, detailedIntermediateXMLFile, tmo,
                cliOptions, true);
          }
          if (reportFile == null && detailedIntermediateXMLFile == null) {
            AppLogger.showMessage(ReportWriter.REPORT_NOT_SPECIFIED);
          }
        } catch (final IOException ioe) {
          Logger.getLogger().warn(ioe);
        }
      }
    }
  }


  /**
   * Writes into out, which the caller opened on reportFile and closes after this returns. Mode 3
   * leaves out unused and writes the PDF to reportFile through its own stream.
   */
  private static void writeReport(final Writer out, final ReportOptions ro,
      final TestSuite suite, final MailOptions mailOptions,
      final TestManagementOptions tmo, final File reportFile, final BaseLocation base,
      final boolean isDetailedIntermediate) {
    final Integer mode = ro.getMode();
    final boolean outputErrors = ro.getOutputErrors();
    final boolean toBeAggregated = ro.getToBeAggregated();
    final StringWriter mailOut = new StringWriter();
    int mailMode = 0;
    // Aggregated reports are not mailed here, because ReportWriterSummary.summarize mails the
    // combined report.
    final boolean sendMail = mailOptions != null && mailOptions.getSendMail() && !toBeAggregated;
    final boolean reportAllTraffic = ro.getReportAllTraffic();
    try {
      ErrorView errorView = null;
      final ResultWindowManager manager =
          (ResultWindowManager) AppFeatureProvider.getAppFeature(ResultWindowManager.class);
      ResultWindow window = null;
      // Without a result window of type ErrorView, each branch only logs a warning and writes
      // nothing. The window is the one the run registered under its suite, not one found by its
      // title, which an earlier run of the same file shares.
      if (manager != null)
        window = manager.getWindow(suite);
      if (window instanceof ErrorView) {
        errorView = (ErrorView) window;
      }
      // A null mode writes nothing, but the finally block still runs and can mail the file with
      // mail mode 0.
      if (mode != null) {
        final WriteContext writeContext = new WriteContext();
        writeContext.setMelriRixDevelopmentReport(WebtoolApp.isMelriRix());
        writeContext.setManagerReport(ro.getManagement());
        // Writing only the XML body lets summarize wrap several of these files inside one set of
        // begin and end elements.
        writeContext.setWriteXMLBodyOnly(toBeAggregated);
        writeContext.setBaseLocation(base);
        writeContext.setOutputErrors(outputErrors);
        writeContext.setIsHosted(ro.getIsHosted());
        writeContext.setReportAllTraffic(reportAllTraffic);
        // A test management option set to test director adds test names and expected or actual
        // results to the report.
        if (tmo != null && tmo.isTestDirector()) {
          writeContext.setReportTestName(true);
          writeContext.setShowExpectedActualResults(true);
        }
        switch (mode) {
          case 1:
            if (errorView != null) {
              writeContext.setTransformedReportFile(reportFile);
              errorView.writeHTML(out, writeContext);
            } else
              Logger.getLogger().warnTrace("Unexpected null window");
            // mailMode tells sendMail the body format: 1 after writeHTML, 2 after writeXML, 0 for
            // every other mode.
            mailMode = 1;
            break;
          case 2:
            // Only mode 2 passes the detailed intermediate flag to the context, so only the XML
            // writer can tell the two file kinds apart.
            writeContext.setIsDetailedIntermediate(isDetailedIntermediate);
            if (errorView != null)
              errorView.writeXML(out, writeContext);
            else
              Logger.getLogger().warnTrace("Unexpected null window");
            mailMode = 2;
            break;
          case 3:
            if (errorView != null) {
              writeContext.setTransformedReportFile(reportFile);
              writeContext.setManagerReport(ro.getManagement());
              // For a management report, the PNG images are discarded from the PDF.
              writeContext.setDiscardPNG(ro.getManagement());
              OutputStream pdf = null;
              try {
                pdf = new FileOutputStream(reportFile);
                // Closing the buffered wrapper in the finally block flushes it and also closes the
                // file stream beneath it.
                pdf = new BufferedOutputStream(pdf);
                errorView.writePDF(pdf, writeContext);
              } finally {
                if (pdf != null) {
                  pdf.close();
                }
              }
            } else
              Logger.getLogger().warnTrace("Unexpected null window");
            mailMode = 0;
            break;
          default:
            if (errorView != null) {
              writeContext.setTransformedReportFile(reportFile);
              errorView.write(out, writeContext);
            } else
              Logger.getLogger().warnTrace("Unexpected null window");
            mailMode = 0;
            break;
        }
      }
    } catch (final IOException ioe) {
      Logger.getLogger().warn(ioe);
    } catch (final InterruptedException e) {
      // interrupted while writing: the report is left as is
    } finally {
      try {
        // The caller closes the report file only after this method: what was written is flushed
        // first, so the report mailed is complete.
        out.flush();
        // With attachments on, sendMail replaces the body with a fixed notice, so the file is read
        // into mailOut only when it is not attached.
        if (sendMail && !mailOptions.getAttachFile()) {
          RunTestUtil.convertToEmailBody(reportFile, mailOut);
        }
        if (mailOut != null) {
          mailOut.close();
          if (sendMail) {
            sendMail(mailOut.toString(), mailOptions, reportFile, mailMode, reportFile.getName());
          }
        }
      } catch (final IOException ioe) {
        Logger.getLogger().warn(ioe);
      }
    }
  }

  /**
   * Sends one report mail through the SMTP host from the preferences, with a subject built from
   * name. With attachments on, the file goes as an attachment and the body becomes a localized
   * notice. A MessagingException is shown to the user and is not rethrown.
   */
  public static void sendMail(String body, final MailOptions mailOptions, final File attachFile,
      final int mailMode, final String name) {
    try {
      File attach = null;
      if (mailOptions.getAttachFile()) {
        attach = attachFile;
        body = WebtoolConstants.get("soaptest.report.attached");
      }
      final String[] to = mailOptions.getTo();
      MailDialog._sendMessage(AppPreferenceProvider.getSMTPHost(), mailOptions.getFrom(), to,
          WebtoolConstants.get("soaptest.report", name), body, attach, mailMode);
      // Joins the recipients for the log message: {"a", "b"} becomes "a, b".
      final StringBuilder recipients = new StringBuilder();
      recipients.append(to[0]);
      for (int i = 1; i < to.length; i++)
        recipients.append(", " + to[i]);
      AppLogger.showMessage(WebtoolConstants.get("mail.sent.to", recipients.toString()));
    } catch (final MessagingException me) {
      AppLogger.showMessage(me.getLocalizedMessage());
      AppLogger.showMessage(WebtoolConstants.get("mail.not.sent"));
    }
  }

  private static void write(final TestSuite suite, final ReportWriterSummary reportSummary,
      final ReportOptions ro, final MailOptions mailOptions, final File reportFile,
      final TestManagementOptions tmo, final CliOptions cliOptions,
      final boolean isDetailedIntermediate) throws IOException {
    // The file is recorded before anything is written, so it is listed in the summary even if
    // opening or writing it fails later.
    reportSummary.add(reportFile, isDetailedIntermediate);
    FileUtil.makeParentDirectories(reportFile);
    FileWriter out = null;
    try {
      out = new FileWriter(reportFile);
      ReportWriter.writeReport(out, ro, suite, mailOptions, tmo, reportFile,
          cliOptions.getTestFile(), isDetailedIntermediate);
    } finally {
      if (out != null) {
        out.close();
      }
    }
    // Aggregated reports are only intermediate pieces, so summarize announces the combined report
    // instead.
    if (!ro.getToBeAggregated())
      AppLogger.showMessage(WebtoolConstants.get("report.is.written.compound",
          reportFile.getName()));
  }
}
