/*
 * Shows a histogram of one numeric value per SingleOutput hit, with a combo box that picks the
 * value and a log-scale checkbox. reload builds a fresh GenericHistogram over the hits field. The
 * combo listener then feeds it values through setYAxisType. A double click on a bin passes that
 * bin's bounds to showHits, which sends the matching hits to the parent's table view.
 * filterChanged recomputes hits from the parent view and reruns reload inside a progress action.
 * setYAxisType and showHits need histo, so reload must run first.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.GenericHistogram;
import com.ellelia.gui.ImageUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.DetailedReportFilter;
import webtool.loadtest.sim.report.HTMLReportOption;

/**
 * Histogram of single outputs with a selectable x axis parameter;
 * a double click shows the matching hits in the detailed report
 * table view.
 * 
 */
public class DetailedReportHistogram extends JPanel implements PopupMenuChainLink {

	private static final String	STR_NUMBER_OF_TEST_RUNS	= WebtoolConstants.get("number.of.test.runs");

	private static final String	STR_X_AXIS				= WebtoolConstants.get("x.axis");

	private static final String	STR_SAVE_GRAPH			= WebtoolConstants.get("save.graph");

	private static final String	STR_LOG_SCALE			= WebtoolConstants.get("log.scale");

	private static final String	STR_APPLYING_FILTERS	= WebtoolConstants.get("applying.filters");

	protected SimulationOutput	so;

	protected GenericHistogram	histo;

	protected JComboBox			paramTypeSelect			= new JComboBox();

	protected JCheckBox			logScaleCheck			= new JCheckBox(STR_LOG_SCALE);

	protected PopupMenuChainLink parentPopupMenuLink;

	protected DetailedReportView parentView;

	/**
	 * SingleOutput hits behind the current histogram; each hit gives one histogram value and can
	 * match a bin.
	 */
	protected Vector			hits					= new Vector();

	protected Vector			progressListeners		= new Vector();

	private ActionListener		paramTypeListener;

	private ActionListener		logScaleListener;


	public DetailedReportHistogram(SimulationOutput so, DetailedReportView parentView) {
		if (so == null || parentView == null) {
			throw new IllegalArgumentException();
		}
		this.so = so;
		this.parentView = parentView;
		// Stores no hits yet: the vector only decides the axis choices, and reload fills the hits
		// field.
		init(parentView.getSingleOutputs());

	}


	/**
	 * The hits field keeps its empty vector until reload gets hits, and parentView stays null,
	 * although filterChanged and showHits read it.
	 */
	public DetailedReportHistogram(SimulationOutput so, Vector<SingleOutput> hits) {
		this.so = so;
		init(hits);
	}


	protected void init(Vector<SingleOutput> hits) {
		// Exe time needs at least one hit and inter-invocation time needs two or more, so a single
		// hit offers one axis choice.
		if (hits.size() > 0) {
			paramTypeSelect.addItem(DetailedReportFilter.EXE_TIME);
		}
		if (hits.size() > 1) {
			paramTypeSelect.addItem(DetailedReportFilter.INTER_INVOCATION_TIME);
		}
	}


	public String[] getYLabels() {
		// Returns the value choices in paramTypeSelect in list order.
		int count = paramTypeSelect.getItemCount();
		String[] yLabels = new String[count];
		for (int i = 0; i < count; i++) {
			yLabels[i] = paramTypeSelect.getItemAt(i).toString();
		}
		return yLabels;
	}


	public GenericHistogram getHistogramView() {
		return histo;
	}


	public Thread filterChanged(final OutputFilter filter) {
		Map testMap = SingleOutputNameResolver.getTestNameMap(so.getMergedOutput());
		try {
			// Runs on the calling thread before the progress starts. If interrupted, the previous
			// hits stay in place.
			hits = parentView.getSingleHits(parentView.getRawOutputFilter(filter, testMap));
		} catch (InterruptedException ignored) {}
		ObjectRunnable r = new ObjectRunnable() {

			public void run(Object obj) {
				// Reads the hits field when the action runs, not when the runnable is built.
				reload(hits);

			}
		};
		ProgressAction progress = new ProgressAction(r, STR_APPLYING_FILTERS, "");
		// Keeps only this progress action as a listener, so notifyProgressListeners reports to the
		// latest filter run only.
		progressListeners.removeAllElements();
		progressListeners.add(progress);

		progress.start(WebtoolApp.getWebtoolApp().getConsole());
		// Returns the worker thread so a caller can wait for the reload.
		return progress.getActionThread();
	}


	public void reload(Vector singleHits) {
		// A null argument keeps the current hits.
		if (singleHits != null) {
			hits = singleHits;
		}
		// A new histogram is built on each reload; removeAll below drops the previous one from the
		// panel.
		histo = new GenericHistogram(null) {

			protected JPopupMenu getPopupMenu() {
				JPopupMenu popup = DetailedReportHistogram.this.getPopupMenu(null);
				popup.addSeparator();
				JMenuItem item = new JMenuItem(STR_SAVE_GRAPH);
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						try {
							ImageUtil.saveGIF(histo);
						} catch (AWTException awtEx) {
							AppLogger.logException(awtEx);
						} catch (IOException ioEx) {
							AppLogger.logException(ioEx);
						}

					}
				});
				popup.add(item);
				return popup;
			}


			protected void addListeners() {
				MouseListener mouseListener = new MouseAdapter() {

					public void mousePressed(MouseEvent e) {
						X = e.getX();
						// Copies the press x, the current min and max and the Ctrl state into the
						// histogram's fields. ctrlDown then decides in mouseDragged whether a drag
						// without Ctrl moves.
						X0 = min;
						X1 = max;
						ctrlDown = e.isControlDown();
						// The popup is checked on both press and release because platforms differ
						// in which event is the popup trigger.
						processPopup(e);
					}


					public void mouseReleased(MouseEvent e) {
						X = -1;
						processPopup(e);
					}


					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							// bins is null until values are set. getBounds gives the pair that
							// showHits reads as an inclusive low and high.
							if (bins != null) {
								DetailedReportHistogram.this.showHits(getBounds(e.getX()));
							}
						}
					}


					void processPopup(MouseEvent e) {
						if (e.isPopupTrigger()) {
							JPopupMenu menu = getPopupMenu();
							if (menu != null) {
								PopupUtil.show(menu, histo, e.getX(), e.getY());
							}
						}
					}

				};
				addMouseListener(mouseListener);
				addMouseMotionListener(new MouseMotionAdapter() {

					public void mouseDragged(MouseEvent e) {
						// Ctrl held zooms. A drag begun with Ctrl and continued without it does
						// nothing.
						if (e.isControlDown()) {
							zoom(e);
						} else if (!ctrlDown) {
							move(e);
						}
					}
				});
			}
		};
		histo.setXLabel(DetailedReportFilter.EXE_TIME);
		histo.setYLabel(STR_NUMBER_OF_TEST_RUNS);
		JPanel histoPanel = new JPanel(new BorderLayout());
		histoPanel.add(histo, BorderLayout.CENTER);
		histoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		removeAll();
		setLayout(new BorderLayout());
		add(histoPanel, BorderLayout.CENTER);

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		JPanel controlPanel = new JPanel(bag);

		JLabel xAxis = new JLabel(STR_X_AXIS);
		bag.setConstraints(xAxis, c);
		controlPanel.add(xAxis);
		c.gridx++;
		bag.setConstraints(paramTypeSelect, c);
		controlPanel.add(paramTypeSelect);
		c.gridx++;
		bag.setConstraints(logScaleCheck, c);
		controlPanel.add(logScaleCheck);
		add(controlPanel, BorderLayout.NORTH);

		// The combo box and checkbox outlive each reload, so the old listener is removed first;
		// otherwise handlers would stack and act on stale histograms.
		if (paramTypeListener != null) {
			paramTypeSelect.removeActionListener(paramTypeListener);
		}
		paramTypeListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String type = paramTypeSelect.getSelectedItem().toString();
				setYAxisType(type);
			}
		};
		// The listener is added before the selection so the action event fired by setSelectedItem
		// fills the new histogram with exe time values.
		paramTypeSelect.addActionListener(paramTypeListener);
		paramTypeSelect.setSelectedItem(DetailedReportFilter.EXE_TIME);
		if (logScaleListener != null) {
			logScaleCheck.removeActionListener(logScaleListener);
		}
		logScaleListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				histo.setLogScale(logScaleCheck.isSelected());
				histo.repaint();
			}
		};
		logScaleCheck.addActionListener(logScaleListener);
	}


	protected void showHits(long[] bounds) {
		DetailedReportFilter helper = new DetailedReportFilter();
		SortableVector matchingHits = new SortableVector();
		String type = paramTypeSelect.getSelectedItem().toString();
		int numType = helper.getTypeNumeric(type);
		Iterator iter = hits.iterator();
		while (iter.hasNext()) {
			SingleOutput so = (SingleOutput) iter.next();
			long value = helper.getValue(so, numType);

			// Both ends are inclusive: for bounds 100 and 200, a value of 200 matches and 201 does
			// not.
			if (value >= bounds[0] && value <= bounds[1]) {
				matchingHits.add(so);
			}
		}
		// Nothing opens when no hit falls in the bin. An interrupt while filling the table is
		// swallowed, and the view is still brought to front.
		if (matchingHits.size() > 0) {
			DetailedReportTableView tableView = parentView.getTableView();
			try {
				tableView.showHits(matchingHits, so);
			} catch (InterruptedException ignored) {}
			tableView.bringToFront();
		}
	}


	public void setYAxisType(String type) {
		// TODO should extract number of elements to be processed.
		// Then notify progress listeners (show progress bar) if exceeds threshold.
		// Possible background thread if receives another filter event
		// then can be paused. (wait)
		DetailedReportFilter helper = new DetailedReportFilter();
		// One long per hit, computed with the type's numeric code. Every element of hits must be a
		// SingleOutput.
		long[] values = new long[hits.size()];
		int numType = helper.getTypeNumeric(type);
		for (int i = 0; i < hits.size(); i++) {
			SingleOutput so = (SingleOutput) hits.elementAt(i);
			values[i] = helper.getValue(so, numType);
		}
		histo.setValues(values);
		histo.setXLabel(type);
		histo.revalidate();
		histo.repaint();
	}


	/**
	 * Ignores args. With a parent link, it passes an add-to-report item keyed by
	 * LoadTestReportView.class up the chain, and the parent builds the menu. Without one, it
	 * returns an empty menu.
	 */
	public JPopupMenu getPopupMenu(Hashtable args) {
		JPopupMenu popup = null;

		if (parentPopupMenuLink != null) {
			Hashtable newArgs = new Hashtable();
			JMenuItem addToReportItem = new JMenuItem(LoadTestReportView.STR_ADD_TO_REPORT);
			addToReportItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Vector reportOptions = parentView.getParentView().getReportOptions();

					// The name numbers options from one: with three options already present, the
					// new graph gets suffix 4. The x label and log scale are taken from the
					// histogram when the item is clicked.
					HTMLReportOption newOption = new HTMLReportOption(LoadTestReportView.STR_GRAPH + (reportOptions.size() + 1), 2, histo.getXLabel(), new Vector(), histo.getXLabel(), histo.getLogScale());

					LoadTestOutputView topView = (LoadTestOutputView) parentView.getParentView().getSimOutputView();

					FilterView filterView = topView.getFilterView();
					// A panel filter stores its instance, profile and test IDs, and a filter view
					// stores its whole config. Other filter views add no selection.
					if (filterView instanceof OutputFiltersPanel) {
						OutputFiltersPanel filtersPanel = (OutputFiltersPanel) filterView;
						newOption.setSelectedInstanceID(filtersPanel.getSelectedInstanceID());
						newOption.setSelectedProfileID(filtersPanel.getSelectedProfileID());
						newOption.setSelectedTestID(filtersPanel.getSelectedOutputID());
					} else if (filterView instanceof OutputFilterView) {
						OutputFilterView outputFilterView = (OutputFilterView) filterView;
						newOption.setFilterSelection(outputFilterView.getViewConfig());
					}

					reportOptions.add(newOption);
					parentView.getParentView().showReportConfiguration(reportOptions);

				}
			});
			newArgs.put(LoadTestReportView.class, addToReportItem);
			popup = parentPopupMenuLink.getPopupMenu(newArgs);
		} else {
			popup = new JPopupMenu();
		}
		return popup;
	}


	public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
		parentPopupMenuLink = parentLink;
	}


	/**
	 * Forwards part and whole to each listener in order.
	 */
	protected void notifyProgressListeners(int part, int whole) {
		Iterator iter = progressListeners.iterator();
		while (iter.hasNext()) {
			ProgressListener pl = (ProgressListener) iter.next();
			pl.currentProgress(part, whole);
		}
	}
}
