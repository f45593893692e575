/*
 * Top-level QOS panel with a Summary tab and a Details tab over one shared metrics Vector, serving
 * as the root of the branch chain and as the simulation output source. Popup menus from either tab
 * delegate up to this view. Locking and unlocking reach both tabs through setEnabled, and apply
 * passes down to each tab.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.gui.ImageUtil;
import com.ellelia.simulator.SimulationOutputProvider;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ApplyablePopupMenuChainLinkView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QOSView extends ApplyablePopupMenuChainLinkView
	implements Branch, SimulationOutputProvider, PopupMenuChainLink {

	private static final String NL_SUMMARY_ICON = "qos-summary";
	private static final String NL_DETAILS_ICON = "qos-details";
	private static final Icon summaryIcon = ImageUtil.getIcon(ImageUtil.getImageResource(), NL_SUMMARY_ICON);
	private static final Icon detailsIcon = ImageUtil.getIcon(ImageUtil.getImageResource(), NL_DETAILS_ICON);
	private static final String STR_SUMMARY = ResourceBundleManager.getString("summary");
	private static final String STR_DETAILS = ResourceBundleManager.getString("details");

	private SimulationOutputProvider outputProvider;
	private QOSDetailsView detailsView;
	private QOSSummaryView summaryView;
	private JTabbedPane pane;

	public QOSView(Vector metrics, SimulationOutputProvider outputProvider) {
		this(metrics, outputProvider, false);
	}

	public QOSView(Vector metrics, SimulationOutputProvider outputProvider, boolean report) {
		// outputProvider may be null; getOutput then returns null.
		this.outputProvider = outputProvider;
		summaryView = new QOSSummaryView(metrics, report);
		// This view becomes the parent branch of the details view and of its controller and tree,
		// so their SimulationOutputProvider casts land on getOutput.
		detailsView = new QOSDetailsView(metrics, this, report);
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		summaryView.setParentPopupMenuLink(this);
		detailsView.setParentPopupMenuLink(this);
		pane = new JTabbedPane();
		pane.addTab(STR_SUMMARY, summaryIcon, summaryView);
		pane.addTab(STR_DETAILS, detailsIcon, detailsView);
		// The summary is rebuilt whenever its tab is selected, so metrics added or removed in the
		// details tab show up there.
		pane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (pane.getSelectedComponent() == summaryView) {
					summaryView.refresh();
				}
			}
		});
		add(pane);
	}

	public String canApply() {
		return null;
	}

	public void apply() {
		summaryView.apply();
		detailsView.apply();
	}

	public SimulationOutput getOutput() {
		return outputProvider != null ? outputProvider.getOutput() : null;
	}

	public QOSDetailsView selectQOSDetailsView() {
		pane.setSelectedComponent(detailsView);
		return detailsView;
	}

	/**
	 * Returning null marks this view as the top of the branch chain.
	 */
	public Branch getParentBranch() {
		return null;
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		detailsView.setEnabled(enabled);
		summaryView.setEnabled(enabled);
	}
	
	/**
	 * Disables both tabs after the base lock runs; unlock re-enables them the same way.
	 */
	public void lock() {
		super.lock();
		setEnabled(false);
	}
	
	public void unlock() {
		super.unlock();
		setEnabled(true);
	}

}
