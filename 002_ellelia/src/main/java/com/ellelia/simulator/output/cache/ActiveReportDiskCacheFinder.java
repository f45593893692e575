/*
 * Watches the first recoverable report cache on a background thread to see whether a running test
 * is still writing to it. It records the raw output file's length and modification time, then
 * checks them about once a second for up to MAX_ATTEMPTS attempts. The first growth or newer
 * timestamp marks that cache as active. Progress goes to a lazily created view, which is set to
 * MAX_ATTEMPTS on early success or when no recoverable cache exists. getActiveReportCache returns
 * null until a change has been seen.
 */
package com.ellelia.simulator.output.cache;

import com.ellelia.simulator.output.cache.view.ActiveReportDiskCacheFinderView;
import com.ellelia.util.SortableVector;

import java.io.File;

/**
 * Finds a report cache that is being used by an active test.
 * 
 */
public class ActiveReportDiskCacheFinder {

	public static final int MAX_ATTEMPTS = 10;

	/**
	 * Volatile because the worker thread writes it while other threads read it.
	 */
	private volatile ReportDiskCache activeReportCache;
	private ReportCacheManager cacheManager;
	private volatile ActiveReportDiskCacheFinderView view;

	public ActiveReportDiskCacheFinder(ReportCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public ReportDiskCache getActiveReportCache() {
		return activeReportCache;
	}

	public void findActiveReportCache() {
		new Thread(new Runnable() {
			public void run() {
				doFindActiveReportCache();
			}
		}).start();
	}

	private void doFindActiveReportCache() {
		SortableVector<ReportDiskCache> cacheReports = cacheManager.getRecoverableCachedReports();
		if (cacheReports.size() > 0) {
			ReportDiskCache rdc = (ReportDiskCache) cacheManager.getRecoverableCachedReports().firstElement();
			File cacheFile = rdc.getRawOutputCacheFile();
			long len = cacheFile.length();
			long mod = cacheFile.lastModified();
			// Attempt 1 checks at once, before any sleep, so with 10 attempts a change can be
			// detected for roughly ten seconds.
			for (int i = 1; i <= MAX_ATTEMPTS; i++) {
				// Both values are compared against the baseline taken before the loop, not the
				// previous attempt.
				if (cacheFile.length() > len || cacheFile.lastModified() > mod) {
					// found changes in cache
					this.activeReportCache = rdc;
					if (view != null) {
						view.setCacheFinderProgress(MAX_ATTEMPTS);
					}
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) { }
				if (view != null) {
					view.setCacheFinderProgress(i);
				}
			}
		} else {
			if (view != null) {
				view.setCacheFinderProgress(MAX_ATTEMPTS);
			}
		}
	}

	public ActiveReportDiskCacheFinderView getView() {
		if (view == null) {
			view = new ActiveReportDiskCacheFinderView(this);
		}
		return view;
	}

}
