/*
 * Opens a dialog that searches for the disk cache of a report that is still active, and opens that
 * report once the user applies. The apply action is set before the dialog is shown, and the search
 * starts only after the dialog exists.
 */
package webtool.loadtest.sim.report.cache;

import com.ellelia.gui.OkDialog;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ActiveReportDiskCacheFinder;
import com.ellelia.simulator.output.cache.ReportCacheManager;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.cache.view.ActiveReportDiskCacheFinderView;

import java.awt.Component;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.file.ReportFileOpener;

public class ActiveReportDiskCacheFinderUtil {
    private static final String STR_ACTIVE_LOAD_TEST_REPORT = WebtoolConstants.get("active.load.test.report");

    /**
     * Returns the dialog so the caller can keep a handle on it. Nothing is recovered until the
     * view runs the apply action.
     */
    public static OkDialog startFindActiveReportCacheAction(final Component parentView) {
        ReportCacheManager cacheManager = Simulator.instance().getSimulationOutputManager().getReportCacheManager();
        final ActiveReportDiskCacheFinder cacheFinder = new ActiveReportDiskCacheFinder(cacheManager);
        final ActiveReportDiskCacheFinderView cacheFinderView = cacheFinder.getView();
        final Runnable applyRunnable = new Runnable() {
            @Override
            public void run() {
                ReportFileOpener fileOpener = new ReportFileOpener(true);

                ReportDiskCache diskCache = cacheFinder.getActiveReportCache();
                // Recovery is tried only when the cache says it can recover, and a null result
                // from recover shows nothing.
                if (diskCache.canRecover()) {
                    SimulationOutput output = diskCache.recover(parentView);
                    if (output != null) {
                        fileOpener.displayReport(output, diskCache, STR_ACTIVE_LOAD_TEST_REPORT);
                    }
                }
            }
        };
        cacheFinderView.setApplyRunnable(applyRunnable);
        OkDialog dialog = cacheFinderView.showDialog(parentView);
        cacheFinder.findActiveReportCache();
        return dialog;
    }
}
