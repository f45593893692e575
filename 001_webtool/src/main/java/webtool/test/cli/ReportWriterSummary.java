/*
 * Gathers the per-run report files and running test totals, then merges them into one final report
 * for each report option. ReportWriter.write and writeErrorSummary add files to two lists: plain
 * reports and detailed intermediate reports. summarize writes an XML header carrying the totals,
 * copies in each recorded file that still exists, and closes the document. For the HTML, TEXT and
 * PDF modes, the combined XML goes to a temporary file and is transformed into the report file.
 * The recorded files are deleted once the last option has copied them.
 */
package webtool.test.cli;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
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
import java.util.ArrayList;
import java.util.List;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppUtil;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorView;
import webtool.errview.ReportUtil;
import webtool.test.report.XMLReportSummarizer;

public class ReportWriterSummary {
  /**
   * Fallback name for a project path that cannot be resolved.
   */
  private static final String UNKNOWN_PROJECT_FILE_NAME =
      WebtoolConstants.get("unknown.project.file.name");
  private static final String XML_EXTENSION = ".xml";
  /**
   * Report files from ReportWriter.write and writeErrorSummary, read by summarize in order.
   */
  private List<File> reportLocations;
  private List<File> detailedIntermediateReportLocations;
  /**
   * Running totals that the add methods increase and beginReport writes into the summary header.
   */
  private int testsRan = 0;
  private int testsSkipped = 0;
  private int testsFailed = 0;
  private long duration = 0;
  private int errors = 0;
  private boolean stoppedByUser;

  public ReportWriterSummary() {
    reportLocations = new ArrayList<File>();
    detailedIntermediateReportLocations = new ArrayList<File>();
  }

  /**
   * Files flagged as detailed intermediate go to their own list, which summarize reads only for
   * non-management HTML reports.
   */
  void add(final File reportLocation, final boolean isDetailedIntermediate) {
    if (isDetailedIntermediate) {
      detailedIntermediateReportLocations.add(reportLocation);
    } else
      reportLocations.add(reportLocation);
  }

  public void summarize(final List<ReportOptions> reportOptions, final CliOptions cliOptions)
      throws IOException {
    if (reportOptions != null && reportOptions.size() > 0) {
      final MailOptions mailOptions = cliOptions.getMailOptions();
      int mailMode = 0;
      final boolean sendMail = (mailOptions != null && mailOptions.getSendMail());
      // One buffer serves every option and is cleared before each conversion, so no mail carries
      // an earlier report's body.
      final StringWriter mailOut = new StringWriter();
      for (int i = 0; i < reportOptions.size(); i++) {
        final ReportOptions options = reportOptions.get(i);
        final File reportFile = options.getReportFile();
        if (reportFile != null) {
          FileUtil.makeParentDirectories(reportFile);
          Writer writer = null;
          final WriteContext wc = new WriteContext();
          try {
            writer = new FileWriter(reportFile);
            wc.setManagerReport(options.getManagement());
            wc.setIsHosted(options.getIsHosted());
            wc.setReportAllTraffic(options.getReportAllTraffic());
            // Plain report files are the default source. Only a non-management HTML report reads
            // the detailed intermediate files.
            List<File> currentReportLocation = reportLocations;
            if (options.getMode() == ErrorView.HTML) {
              // The writer opened on the report file is closed and replaced by one on the
              // context's temporary XML file. The report file itself is written in the transform
              // step below.
              writer.close();
              writer = getTransformedFileWriter(wc, reportFile);
              mailMode = 1;
              if (!wc.getManagerReport()) {
                currentReportLocation = detailedIntermediateReportLocations;
              }
            } else if (options.getMode() == ErrorView.TEXT) {
              writer.close();
              writer = getTransformedFileWriter(wc, reportFile);
              mailMode = 2;
            } else if (options.getMode() == ErrorView.PDF) {
              wc.setDiscardPNG(options.getManagement());
              writer.close();
              writer = getTransformedFileWriter(wc, reportFile);
              mailMode = 0;
            } else {
              mailMode = 0;
            }
            beginReport(writer, wc);
            // Recorded files that no longer exist are skipped without error.
            for (final File file : currentReportLocation) {
              if (file.exists()) {
                final WrittenReportWriter reportWriter = new WrittenReportWriter(file);
                reportWriter.write(writer);
                // Deleting only on the last option lets every option copy the same files. With two
                // options, the files are removed after option index 1 copies them.
                if (i == reportOptions.size() - 1)
                  file.delete();// if this is the last report option then we can delete the reports
              }
            }
          } finally {
            // The closing elements are written and the writer is closed even when copying throws.
            endReport(writer);
          }
          // Only getTransformedFileWriter sets transform, so in any other mode the combined XML
          // written above is the final report file.
          if (wc.getTransform()) {
            writer = new FileWriter(reportFile);
            final File combinedXMLFile = wc.getTempXMLReportFile();
            final File summaryXMLFile = wc.getSummaryXMLReportFile();
            if (WebtoolApp.isMelriRix()) {
              wc.setMelriRixDevelopmentReport(true);
            }
            // Condenses the combined XML into the summary XML that is then rendered as PDF or
            // written through writer.
            XMLReportSummarizer.transformReport(combinedXMLFile, summaryXMLFile, wc);
            if (options.getMode() == ErrorView.PDF) {
              OutputStream out = null;
              try {
                out = new BufferedOutputStream(new FileOutputStream(reportFile));
                ErrorView.writeTransformedPDF(summaryXMLFile, out, options.getMode(), wc);
                out.flush();
              } finally {
                if (out != null)
                  out.close();
              }
            } else
              ErrorView.writeTransformed(summaryXMLFile, writer, options.getMode(), wc);
            writer.flush();
            writer.close();
            // The temporary XML files are kept unless ErrorView.deleteXMLFiles is set.
            if (ErrorView.deleteXMLFiles) {
              combinedXMLFile.delete();
              summaryXMLFile.delete();
            }
          }
          AppLogger.showMessage(WebtoolConstants.get("report.is.written.compound",
              reportFile.getName()));
          if (sendMail && !mailOptions.getAttachFile()) {
            mailOut.getBuffer().setLength(0);
            RunTestUtil.convertToEmailBody(reportFile, mailOut);
          }
          if (sendMail) {
            ReportWriter.sendMail(mailOut.toString(), cliOptions.getMailOptions(), reportFile,
                mailMode, reportFile.getName());
          }
        }
      }
    }
  }

  /**
   * Marks the context for transformation, records reportFile as the final target, and returns a
   * writer on the context's temporary XML file.
   */
  private Writer getTransformedFileWriter(final WriteContext wc, final File reportFile)
      throws IOException {
    Writer writer;
    wc.setTransform(true);
    wc.setTransformedReportFile(reportFile);
    writer = new FileWriter(wc.getTempXMLReportFile());
    return writer;
  }

  private void beginReport(final Writer fileWriter, final WriteContext writeContext)
      throws IOException {
    // A transformed report opens with the transformed XML start. Any other report opens with the
    // plain one.
    if (writeContext != null && writeContext.getTransform()) {
      WebtoolAppUtil.startXMLTransformed(fileWriter, true, writeContext);
    } else
      WebtoolAppUtil.startXML(fileWriter);
    // The header takes the pass percentage computed from the failed and run totals, along with the
    // other totals.
    final double percentage = ReportUtil.percentagePassed(testsFailed, testsRan);
    ReportUtil.startXMLTestSummary(fileWriter, testsRan, testsFailed, testsSkipped, percentage,
        errors, duration, stoppedByUser);
    fileWriter.flush();
  }

  private void endReport(final Writer fileWriter) throws IOException {
    // A null writer is ignored, so the finally block in summarize can call this even when
    // FileWriter failed to open.
    if (fileWriter != null) {
      WebtoolAppUtil.endXMLTestSummary(fileWriter);
      WebtoolAppUtil.endXML(fileWriter);
      fileWriter.flush();
      fileWriter.close();
    }
  }

  /**
   * Each add method adds to its total rather than replacing it, so totals build up across calls.
   */
  public void addErrors(final int errors) {
    this.errors += errors;
  }

  public void addTestsFailed(final int testsFailed) {
    this.testsFailed += testsFailed;
  }

  public void addTestsRan(final int testsRan) {
    this.testsRan += testsRan;
  }

  public void addTestsSkipped(final int testsSkipped) {
    this.testsSkipped += testsSkipped;
  }

  public void addDuration(final long duration) {
    this.duration += duration;
  }

  public void setStoppedByUser(final boolean stoppedByUser) {
    // Once any call passes true, the flag stays true.
    this.stoppedByUser |= stoppedByUser;
  }

  /**
   * Writes an error XML report for the project of testFile, records it and its detailed
   * intermediate name for summarize, and summarizes at once unless run-all is set. Nothing happens
   * if either location lacks an identifier.
   */
  public void writeErrorSummary(final BaseLocation testFile, final CliOptions cliOptions,
      final boolean opened) {
    if (testFile != null && testFile.getIdentifier() != null) {
      final String projectPath = testFile.getIdentifier();
      final BaseLocation loc = cliOptions.getTestFile();
      if (loc != null && loc.getIdentifier() != null) {
        // The project path is resolved against the file of the CLI test location to give the path
        // shown in the error report.
        final String resolvedPath =
            projectPath != null ? FileUtil.resolveFileName(true, new File(loc.getIdentifier()),
                new File(projectPath)) : ReportWriterSummary.UNKNOWN_PROJECT_FILE_NAME;
        // The XML report sits beside the project path with ".xml" appended: "proj/a" becomes
        // "proj/a.xml". The intermediate name comes from ReportOptions.getFileName with true.
        final String fileName = projectPath + ReportWriterSummary.XML_EXTENSION;
        final File xmlFile = new File(fileName);
        WebtoolAppUtil.writeErrorXMLReport(xmlFile, resolvedPath, opened);
        final File xmlIntermediateFile = new File(ReportOptions.getFileName(fileName, true));
        // Both names are recorded, so summarize finds a file whichever list the option's mode
        // reads.
        detailedIntermediateReportLocations.add(xmlIntermediateFile);
        reportLocations.add(xmlFile);
        if (!cliOptions.getRunAll()) {
          try {
            // A failed summary is logged instead of propagated, so the caller still returns
            // normally.
            summarize(cliOptions.getReportOptions(), cliOptions);
          } catch (final IOException ioe) {
            Logger.getLogger().warn(ioe);
          }
        }
      }
    }
  }

  @Override
  public String toString() {
    // Lists the counters and the stop flag; the duration is left out.
    return "errors: " + errors + ", stopped by user: " + stoppedByUser + ", tests failed: "
        + testsFailed + ", tests ran: " + testsRan + ", tests skipped: " + testsSkipped;
  }
}
