package webtool.loadtest.sim.qos;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.qos.MetricSet;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.VectorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;

import webtool.app.WebtoolApp;

public class QOSFileHandler {
    private static final String STR_QOS_METRIC = ResourceBundleManager.getString("qos.metric2");
    private static final String STR_QOS_METRIC_SET = ResourceBundleManager.getString("qos.metric.set");
    private static final String STR_QOS_METRICS = ResourceBundleManager.getString("qos.metrics");
    private static final String STR_LOAD_METRICS = ResourceBundleManager.getString("load.metrics2");

    private static final String NL_EXT_METRIC = "metric";
    private static final String NL_EXT_MS = "ms";

    /**
     * Single metrics use the metric extension and sets use the ms extension. The loading chooser
     * accepts both.
     */
    private static final ExtensionFileFilter METRIC_FILTER = new ExtensionFileFilter(
            new String[] { NL_EXT_METRIC }, STR_QOS_METRIC);

    private static final ExtensionFileFilter METRIC_SET_FILTER = new ExtensionFileFilter(
            new String[] { NL_EXT_MS }, STR_QOS_METRIC_SET);

    public static final ExtensionFileFilter ALL_METRICS_FILTER = new ExtensionFileFilter(
            new String[] { NL_EXT_MS, NL_EXT_METRIC }, STR_QOS_METRICS);

    /**
     * Writes the given metrics to the given file. The structure used
     * to write out the QOSMetrics depends on the number of metrics.
     *
     * @param f
     *            the file to write to
     * @param metrics
     *            0, 1, or more metrics
     */
    public boolean writeMetrics(File f, Vector<QOSMetric> metrics) {
        // use the correct structure based on the number of metrics
        boolean success = false;

        if (metrics != null) {
            // More than one metric is written as a MetricSet and exactly one as a single metric
            // file. An empty vector writes nothing and returns false.
            if (metrics.size() > 1) {
                // The extension is added to the user's chosen file, so the file written can have a
                // different name from the one selected.
                f = FileUtil.addMissingExtension(f, NL_EXT_MS);
                MetricSet set = new MetricSet(metrics);
                success = set.writeFile(f);
            } else if (metrics.size() == 1) {
                f = FileUtil.addMissingExtension(f, NL_EXT_METRIC);
                success = metrics.get(0).writeFile(f);
            }
        }

        return success;
    }

    /**
     * Lets the user select a file to write the given metrics to
     *
     * @param metrics
     */
    public boolean saveAs(QOSMetric[] metrics) {
        return saveAs(VectorUtil.toVector(metrics));
    }

    /**
     * Lets the user select a file to write the given metrics to
     *
     * @param metrics
     */
    public boolean saveAs(Vector<QOSMetric> metrics) {
        boolean success = false;

        if (metrics != null) {
            StickyFileChooser sfc = new StickyFileChooser();
            // The all-files option is turned off, so the only filter offered matches the extension
            // that writeMetrics will add. For an empty vector the filter is null.
            sfc.setAcceptAllFileFilterUsed(false);
            sfc.setFileFilter(getFilter(metrics.size()));

            if (sfc.showSaveDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole()) == JFileChooser.APPROVE_OPTION) {
                if (sfc.getSelectedFile() != null) {
                    File f = sfc.getSelectedFile();
                    success = writeMetrics(f, metrics);
                }
            }
        }

        return success;
    }

    /**
     * Lets the user select multiple metric files to read.
     * The elements in the vector are of QOSMetric.
     */
    public Vector<QOSMetric> loadMetrics(Branch parent) {
        BaseLocationChooser blc = new BaseLocationChooser(STR_LOAD_METRICS, new String[] { "qos" },
                null, 4);
        blc.addChoosableFileFilter(ALL_METRICS_FILTER);
        blc.setFileFilter(ALL_METRICS_FILTER);
        blc.setAcceptAllFileFilterUsed(false);
        // Several metric and set files can be selected and combined in one load.
        blc.setMultiSelectionEnabled(true);

        return loadMetrics(blc.getSelectedLocations(), parent);
    }

    /**
     * Reads the metrics from the given locations. A location ending in the
     * metric set extension is read as a metric set, any other as a single
     * metric.
     *
     * @param locs
     *            the locations to read
     * @return a vector of the metrics found
     */
    public Vector<QOSMetric> loadMetrics(Vector<BaseLocation> locs, Branch parent) {
        Vector<QOSMetric> metrics = new Vector<QOSMetric>();

        // One IOException ends the loop. Metrics from earlier locations are kept, later locations
        // are skipped, and the error is only logged.
        try {
            for (BaseLocation loc : locs)
                metrics.addAll(getMetrics(loc, parent));
        } catch (IOException e) {
            AppLogger.logException(e);
        }

        return metrics;
    }

    /**
     * Return the metrics found in the file
     * @param location
     * @param parent
     * @return
     */
    private Vector<QOSMetric> getMetrics(BaseLocation location, Branch parent) throws IOException {
        Vector<QOSMetric> metrics = new Vector<QOSMetric>();

        // A null location or name yields an empty vector rather than an error.
        if (location != null && location.getName() != null) {
            // Only the name decides the format; the file contents are not checked.
            if (isMetricSet(location)) {
                MetricSet ms = MetricSet.open(location, parent);

                if (ms != null) {
                    Vector<QOSMetric> mets = ms.getMetrics();
                    if (mets != null) {
                        metrics.addAll(mets);
                    }
                }
            } else {
                QOSMetric metric = QOSMetric.open(location, parent);

                if (metric != null) {
                    metrics.add(metric);
                }
            }
        }

        return metrics;
    }

    /**
     * Any name ending in "ms" counts as a set, with or without a dot, so "items" also matches. The
     * check is case-sensitive.
     */
    private boolean isMetricSet(BaseLocation location) {
        return location.getName().endsWith(NL_EXT_MS);
    }

    /**
     * Returns null for zero metrics.
     */
    private ExtensionFileFilter getFilter(int size) {
        ExtensionFileFilter filter = null;
        if (size > 1) {
            filter = METRIC_SET_FILTER;
        } else if (size == 1) {
            filter = METRIC_FILTER;
        }

        return filter;
    }
}
