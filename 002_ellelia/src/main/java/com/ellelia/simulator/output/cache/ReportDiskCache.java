/*
 * Manages one report's cache directory, which holds a serialized report base and a stream of
 * serialized cluster outputs. The no-argument init creates a fresh timestamped directory under the
 * install root, and init(File, Date) attaches to an existing one. One of the two must run first,
 * because the file fields stay null until then. saveReportBase writes the base with a null raw
 * output and an extended copy of the descriptor, then restores the output's originals. recover
 * reads the base back, merges cluster outputs until a terminator, a read failure or a cancel, and
 * then sets the stop time.
 */
package com.ellelia.simulator.output.cache;

import com.ellelia.app.App;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.view.ReportRecoveryProgressView;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.FileRawOutputTerminator;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Interface to a test's report disk cache.
 * 
 */
public class ReportDiskCache {

    private final static String STR_READING = ResourceBundleManager.getString("reading");
    private final static String STR_REPORT = ResourceBundleManager.getString("report");
    private final static String STR_FAILED_TO_RECOVER_REPORT = ResourceBundleManager.getString("failed.to.recover.report");
    private final static String STR_CANNOT_RECOVER_REPORT = ResourceBundleManager.getString("cannot.recover.report");
    private final static String STR_RECOVERY_UNAVAILABLE = ResourceBundleManager.getString("some.report.recovery.files.unavailable");

    protected static final String NL_REPORT_BASE_FILE_NAME = "reportBase.rpt.cache";
	protected static final String NL_RAW_OUTPUT_FILE_NAME = "rawOutput.rpt.cache";

	private File cacheDir;
	private File reportBaseFile;
	private File rawOutputCacheFile;
	private Date reportDate;

	private boolean cancel = false;

    public void init() {
		File installRoot = new File(App.getInstallRoot());
		File reportCacheDir = new File(installRoot, ReportCacheManager.NL_REPORT_CACHE_DIR);
		reportCacheDir.mkdirs();

		// the cache directory is named after a fresh timestamp
		reportDate = createReportDate();
		// The directory name comes from formatting this date with the cache manager's directory
		// format.
		cacheDir = new File(reportCacheDir, formatDate(reportDate));
		cacheDir.mkdirs();
		
		reportBaseFile = new File(cacheDir,NL_REPORT_BASE_FILE_NAME);
		rawOutputCacheFile = new File(cacheDir,NL_RAW_OUTPUT_FILE_NAME);
	}
	
	public void init(File cacheDir, Date reportDate) {
		this.reportDate = reportDate;
		this.cacheDir = cacheDir;
		reportBaseFile = new File(cacheDir, NL_REPORT_BASE_FILE_NAME);
		rawOutputCacheFile = new File(cacheDir, NL_RAW_OUTPUT_FILE_NAME);
	}

	/**
	 * Returns the first millisecond reading that differs from the one taken on entry, yielding in
	 * between. Two consecutive calls on one thread therefore never return the same millisecond
	 * value.
	 */
	private Date createReportDate() {
		long cur = System.currentTimeMillis();
		long next = System.currentTimeMillis();
		// wait for the clock to tick so the timestamp differs from the current one
		while (next == cur) {
			try {
				Thread.yield();
			} catch (Throwable ignored) {
			} finally {
				next = System.currentTimeMillis();
			}
		}
		Date date = new Date(next);
		return date;
	}

	private String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(ReportCacheManager.NL_REPORT_DIR_FORMAT);
		return format.format(date);
	}

	public File getCacheDir() {
		return cacheDir;
	}
	
	public Date getReportDate() {
		return reportDate;
	}
	
	/**
	 * The files are deleted before the directory because File.delete does not remove a non-empty
	 * directory.
	 */
	public void cleanup() {
		// delete the cache files and the cache directory
		reportBaseFile.delete();
		rawOutputCacheFile.delete();
		cacheDir.delete();
	}
	
	public File getRawOutputCacheFile() {
		return rawOutputCacheFile;
	}

	/**
	 * A cache is recoverable only when both the base file and the raw output file exist.
	 */
	public boolean canRecover() {
		if (reportBaseFile.exists() && rawOutputCacheFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public SimulationOutput recover(Component parentView) {
		return recover(cacheDir, parentView);
	}
	
	/**
	 * The flag is never reset, so after a cancel every later recover call on this instance also
	 * returns null.
	 */
	public void cancel() {
		cancel = true;
	}
	
	private SimulationOutput recover(File reportDir, Component parentView) {
		File baseReport = new File(reportDir, NL_REPORT_BASE_FILE_NAME);
		File rawOutputCache = new File(reportDir, NL_RAW_OUTPUT_FILE_NAME);
		SimulationOutput report = null;
		if (baseReport.exists() && rawOutputCache.exists()) {
			ObjectSerializationInputStream in = null;
			ObjectSerializationInputStream baseIn = null;
			ReportRecoveryProgressView progressView = new ReportRecoveryProgressView(this);
		    try {
		    	progressView.showDialog(parentView);
		    	
		    	// read base
				baseIn = new ObjectSerializationInputStream(new FileInputStream(baseReport));
				// The base must be read first, because the FileRawOutput below is initialised from
				// the report it produces.
				report = SimulationOutput.readFrom(baseIn);
				
				in = new ObjectSerializationInputStream(new FileInputStream(rawOutputCache));

				// set up the output so that it can read its raw data:
				// create a FileRawOutput, init it and set it
				// to the output
				FileRawOutput rawOutput = new FileRawOutput();
				rawOutput.init(report);
				report.setRawOutput(rawOutput);
				
				// merge raw output back
				long stopTime = 0;
				ClusterOutput clOut = ClusterOutput.readFrom(in);
			    try {
					// Any exception while reading or merging ends the loop silently, so clusters
					// merged up to that point are kept.
					while (!(clOut instanceof FileRawOutputTerminator)) {
						if (cancel) {
							break;
						}
						report.merge(clOut);
						// The stop time is the end of the last merged cluster. For example, start
						// 1000 ms, collection time 5000 and period 1000 give 7000. It stays 0 if
						// no cluster was merged.
						stopTime = report.getDescriptor().getStartTime().getTime()+clOut.getCollectionTime()+clOut.getCollectionPeriod();
						clOut = ClusterOutput.readFrom(in);
					}
			    } catch (Throwable ignored) {
			     } finally {
			    	 // terminate the merged output raw output group
			    	 report.merge(new FileRawOutputTerminator());
			     }
				report.getDescriptor().setStopTime(stopTime);
				report.getDescriptor().reapplyMetrics(report);
			} catch (Throwable t) {
				String message = t.getMessage();
				// An empty or null message falls back to the exception's class name so the dialog
				// is never blank.
				if (message == null || (message != null && message.length() == 0)) {
					message = t.getClass().getName();
				}
				JOptionPane.showMessageDialog(null, message, STR_FAILED_TO_RECOVER_REPORT, JOptionPane.ERROR_MESSAGE);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Throwable ignored) {}
				}
				if (baseIn != null) {
					try {
						baseIn.close();
					} catch (Throwable ignored) {}
				}
				// A cancelled recovery discards the partly merged report, but only after the
				// streams are closed.
				if (cancel) {
					report = null;
				}
				progressView.closeDialog();
			}
			if (report != null) {
				report.fillRawOutputCache(STR_READING, STR_REPORT);
			}
		} else {
			JOptionPane.showMessageDialog(null, STR_RECOVERY_UNAVAILABLE, STR_CANNOT_RECOVER_REPORT, JOptionPane.ERROR_MESSAGE);
		}
		return report;
	}

	/**
	 * Only FileSimulationOutput instances are saved; other outputs are ignored. The base is
	 * written with a NullRawOutput so no raw data ends up in it. The descriptor written is a copy
	 * extended with description, metrics and the current start time. The finally block puts back
	 * the original descriptor and raw output whether or not writing succeeded. Failures are
	 * printed to the console and not rethrown.
	 */
	public void saveReportBase(SimulationOutput output, SimulatorConfiguration config, Scenario scenario) {
		if (output instanceof FileSimulationOutput) {
			// save the original raw output
			RawOutput original = output.getRawOutput();
			ObjectSerializationOutputStream out = null;
			// save the original outputs descriptor
			SimOutputDescriptor originalDescriptor = output.getDescriptor();
			try {
		        out = new ObjectSerializationOutputStream(new FileOutputStream(reportBaseFile));
		        // set the null raw output to be written to the base
				output.setRawOutput(new NullRawOutput());
				// set a copy of the descriptor
				SimOutputDescriptor descriptorCopy = CopyUtil.copy(originalDescriptor);
				output.setDescriptor(descriptorCopy);
				descriptorCopy.addToDescription(scenario, config);
				descriptorCopy.addMetricsToDescription(scenario, config);
				// This start time is the base that recover adds cluster collection times to when
				// it computes the stop time.
				descriptorCopy.setStartTime(System.currentTimeMillis());
				AbstractOutputViewConfig viewConfig = config.getOutputViewConfig();
				if (viewConfig != null) {
					output.setViewConfiguration(viewConfig);
				}
				// save the report base file
				output.writeOn(out);
				out.flush();
			} catch (Throwable t) {
				System.out.println(t.getMessage());
				t.printStackTrace();
			} finally {
				// put back the original descriptor and raw output
				output.setDescriptor(originalDescriptor);
				output.setRawOutput(original);
				if (out != null) {
					try {
						out.close();
					} catch (Throwable ignored) {}
				}				
			}
		}
	}
	
	public String toString() {
		return reportDate.toString();
	}
	
}
