/*
 * Drag-and-drop handler for metric trees: a tree node's configuration is exported as its bare
 * QOSMetric, and on import each incoming metric is wrapped in a new configuration node. After a
 * transfer it rebuilds the master MetricGroup over the shared data Vector and passes each metric's
 * name back through setName.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationNode;
import com.ellelia.gui.datatransfer.DefaultTreeTransferHandler;
import com.ellelia.gui.datatransfer.TransferFactory;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.ApplyableMetricConfiguration;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

import webtool.loadtest.sim.qos.metric.MetricGroup;

/**
 * Allows metric objects to be transferred from one qos view to another.
 */
public class MetricTreeTransferHandler extends DefaultTreeTransferHandler {
	public MetricTreeTransferHandler(TransferFactory factory, Vector data) {
		super(factory, data);
	}

	/**
	 * @see com.ellelia.gui.datatransfer.DefaultTreeTransferHandler#getExportObject(Object)
	 */
	protected Object getExportObject(Object o) {
		// Exported items must be ApplyableMetricConfiguration instances; the metric, not the node,
		// is what travels.
		return ((ApplyableMetricConfiguration) o).getValue();
	}

	protected MutableTreeNode getImportNode(Object o) {
		QOSMetric metric = (QOSMetric) o;
		ApplyableConfiguration c = new ApplyableMetricConfiguration(metric);
		return new ApplyableConfigurationNode(c);
	}

	protected void finishCleanup() {
		MetricGroup.createNewMaster(data);
		// Every element of data must be a QOSMetric for this cast.
		for (Iterator iter = data.iterator(); iter.hasNext();) {
			QOSMetric metric = (QOSMetric) iter.next();
			metric.setName(metric.getName());
		}
	}

}
