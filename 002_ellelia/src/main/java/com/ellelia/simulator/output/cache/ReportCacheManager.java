/*
 * Owns the report cache directory under the install root, where each report lives in a
 * subdirectory named by a timestamp in NL_REPORT_DIR_FORMAT. getRecoverableCachedReports returns a
 * ReportDiskCache, newest first, for each subdirectory that holds both cache files and whose name
 * parses as such a timestamp. cleanExpired removes subdirectories older than removeAfterDays or
 * with unparsable names, and can run on its own thread through startCleanExpiredReportsTask.
 * cleanAll removes every entry.
 */
package com.ellelia.simulator.output.cache;

import com.ellelia.app.App;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manages report cache.
 * 
 */
public class ReportCacheManager {

	protected static final String NL_REPORT_CACHE_DIR = "lt_report_cache";
	protected static final String NL_REPORT_DIR_FORMAT = "yyyy-MM-dd_HH-mm-ss_SSS";

	private int removeAfterDays;
	private File reportCacheDir;
	
	public ReportCacheManager() {
		// Cache entries dated more than this many days ago count as expired.
		this.removeAfterDays = 5;
		init();
	}
	
	protected void init() {
		File installRoot = new File(App.getInstallRoot());
		reportCacheDir = new File(installRoot, NL_REPORT_CACHE_DIR);
		reportCacheDir.mkdirs();
	}

	public void startCleanExpiredReportsTask() {
		new Thread(new Runnable() {
			public void run() {
				cleanExpired();
			}
		}).start();
	}

	public SortableVector<ReportDiskCache> getRecoverableCachedReports() {
		SortableVector<ReportDiskCache> cachedReports = new SortableVector<ReportDiskCache>();
		SimpleDateFormat format = new SimpleDateFormat(NL_REPORT_DIR_FORMAT);
	    File[] reportDirs = reportCacheDir.listFiles();
	    for (int i = 0; i < reportDirs.length; i++) {
				File reportDir = reportDirs[i];
				File rawOutputFile = new File(reportDir, ReportDiskCache.NL_RAW_OUTPUT_FILE_NAME);
				File baseOutputFile = new File(reportDir, ReportDiskCache.NL_REPORT_BASE_FILE_NAME);
				// An entry missing either file, or whose name is not a timestamp, is skipped
				// silently and does not stop the listing.
				if (rawOutputFile.exists() && baseOutputFile.exists()) {
					try {
						Date reportDate = format.parse(reportDir.getName());
						ReportDiskCache reportCache = new ReportDiskCache();
						reportCache.init(reportDir, reportDate);
						cachedReports.add(reportCache);
					} catch (ParseException ignored) {
					}
				}
		}
	    // sort from newest to oldest
	    cachedReports.sort( new Sorter<ReportDiskCache>() {
				public int compare(ReportDiskCache a, ReportDiskCache b) {
					// Comparing b to a reverses the natural date order, so element 0 holds the
					// latest report.
					return b.getReportDate().compareTo(a.getReportDate());
				}
			}
		);
		return cachedReports;
	}
	

	public void cleanExpired() {
		SimpleDateFormat format = new SimpleDateFormat(NL_REPORT_DIR_FORMAT);
        File[] reportDirs = reportCacheDir.listFiles();
        for (int i=0; i < reportDirs.length; i++) {
			File reportDir = reportDirs[i];
			boolean delete = false;
			Date reportDate = null;
			try {
				reportDate = format.parse(reportDir.getName());
				if (expired(reportDate)) {
					delete = true;
				}
			} catch (ParseException e) {
				// A name that is not a timestamp cannot be dated, so that entry is deleted as if
				// it had expired.
				delete = true;
			}
			if (delete) {
				deleteReportDir(reportDir);
			}
		}
	}

	public boolean cleanAll() {
		boolean cleaned = true;
        File[] reportDirs = reportCacheDir.listFiles();
        for (int i = 0 ; i < reportDirs.length; i++) {
      		// A single failed deletion makes the result false, but the loop still tries the
      		// remaining entries.
      		boolean ok = deleteReportDir(reportDirs[i]);
      		if (!ok) {
      			cleaned = false;
      		}
      	}
		return cleaned;
	}

	public File getCacheDir() {
		return reportCacheDir;
	}

	public boolean deleteReportDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles() returns null when the entry is a plain file
		if (files != null) {
			for (int i=0; i < files.length; i++) {
				// Only direct children are deleted, so a child directory that has contents stays,
				// and dir.delete() then returns false.
				files[i].delete();
			}
		}
		return dir.delete();
	}
	
	public boolean expired(Date toCheck) {
		boolean expired = false;
		long now = System.currentTimeMillis();
		// With removeAfterDays at 5 this is 5 × 86,400,000 = 432,000,000 ms. Casting
		// removeAfterDays to long makes the multiplication long, so large day counts do not
		// overflow int.
		long cutOffTime = 1000 * 60 * 60 * 24 * (long) removeAfterDays;
		Date cutOffDate = new Date(now - cutOffTime);
		// The comparison is strict, so a report dated exactly at the cut-off is kept.
		expired = toCheck.before(cutOffDate);
		return expired;		
	}


}
