/*
 * Tree panel listing metric configurations, whose popup menu comes from a chain of
 * PopupMenuChainLink parents and is then extended by the metric node panel. It creates
 * MetricConfigurationNodeView as its node panel. After observe is called, it listens to a
 * ReportObservable together with that panel, refreshing the tree on each notification and keeping
 * a copy of the reporting flag.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ReportObservable;
import com.ellelia.simulator.view.Reportable;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JPopupMenu;

public class MetricConfigurationView extends ApplyableConfigurationPanel 
	implements PopupMenuChainLink, Observer, Reportable {

	private PopupMenuChainLink parentLink;
	private boolean reporting = false;
	
	public MetricConfigurationView(Vector applyableConfigurations, Branch parentBranch, NodeController controller) {
		super(applyableConfigurations, parentBranch, true, controller);
	}

	/**
	 * Starts from the chain's menu for null arguments and adds the node panel's items only when
	 * the click came from a metric node view.
	 */
	protected JPopupMenu getPopupMenu(Component invoker) {
		JPopupMenu popup = getPopupMenu((Hashtable) null);
		if (invoker instanceof MetricConfigurationNodeView) {
			((MetricConfigurationNodeView) nodePanel).addPopupMenuItems(popup);
		}
		return popup;
	}
	
	/**
	 * Allow handling of the popup by ancestor components.
	 */
	public JPopupMenu getPopupMenu(Hashtable args) {
		JPopupMenu popup = new JPopupMenu();
		// With no parent link set, the menu starts out empty.
		if( parentLink != null ) {
			popup = parentLink.getPopupMenu(args);
		}
		else
			popup = new JPopupMenu();
		return popup;
	}

	/**
	 * Set the parent popup menu link.
	 */
	public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
		this.parentLink = parentLink;
	}

	/**
	 * Other methods cast nodePanel to MetricConfigurationNodeView, so this must keep returning
	 * that type.
	 */
	protected ApplyableConfigurationNodePanel createNodePanel(Vector acs, NodeController ctrl) {
		return new MetricConfigurationNodeView(acs, this, ctrl);
	}

	public void observe(ReportObservable observable) {
		observable.addObserver(this);
		((MetricConfigurationNodeView) nodePanel).observe(observable);
	}

	public void update(Observable o, Object arg) {
		refreshTree();
		if (o instanceof ReportObservable) {
			ReportObservable ro = (ReportObservable) o;
			reporting = ro.getReportingStatus();
		}
	}

	public boolean getReportingStatus() {
		return reporting;
	}
}
