/*
 * Displays load-test results as a paged table, either as detail rows pulled through a
 * row-and-time-bounded filter or as individual hits sorted by start time plus execution time. The
 * public showDetails and showHits entry points set the data and reset the window to the first
 * MAX_ROWS rows; the navigation buttons then move the startPos/endPos window and rebuild the table
 * through parentView.runAction. A view factory is rebuilt for each page, and this panel listens to
 * it for row selection, showing the selected output's path in an optional bottom panel. The popup
 * menu exports the table model as comma-separated text.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SingleOutputNumberSorter;
import com.ellelia.simulator.output.raw.BoundedRawOutputFilter;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.OutputTableListener;
import com.ellelia.simulator.output.view.OutputTableViewContainer;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.output.view.table.TableErrorString;
import com.ellelia.simulator.output.view.treetable.PathRendererComponent;
import com.ellelia.simulator.util.WorkingDirectoryProvider;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.LoadTestReportHelper;

/**
 * Uses showingHits to decide which mode the shared paging buttons redraw: hits from the stored
 * vector, or details from the filter.
 */
public class DetailedReportTableView extends JPanel implements PopupMenuChainLink, TimeConstants, OutputTableViewContainer, OutputTableListener {
	
	private static final String NL_SEP = ", ";
	
	private static final String NL_NEW_LINE = "\n";
	
	private static final String		STR_NO_RESULT_SET = WebtoolConstants.get("no.data.set.selection.etc");
	
	private static final String		STR_EXPORT_TABLE = WebtoolConstants.get("export.table");
	
	private static final String		STR_STEP = WebtoolConstants.get("step");
	
	private static final String		STR_SHOW_PREV_TABLE = ResourceBundleManager.getString("show.previous.table");
	
	private static final String		STR_SELECT_REPORT_IN_TABLE = ResourceBundleManager.getString("select.report.in.table");
	
	private static final String		STR_REPORT_PATH_HTML = ResourceBundleManager.getString("report.path.html"); 
	
	private final static int START_ROW = 0;
	
	/**
	 * Static, so setMaxRows changes the page size for every instance; it only affects windows set
	 * up after the call.
	 */
	private static int MAX_ROWS = 300;
	
	/**
	 * Half-open window [startPos, endPos) into the hits or filtered rows; the navigation handlers
	 * and both show methods read and rewrite these fields together.
	 */
	private int startPos;
	private int endPos;
	private int step;
	/**
	 * Index into stepParam; the items start at 50, so with index 0 the step is 50 rows per
	 * prev/next click.
	 */
	private int stepIndex = 0;
	
	private boolean showingHits = false;
	/**
	 * Set by handleNestedException when a background page load was interrupted, so that a later
	 * showDetails call rethrows the stored exception.
	 */
	private boolean exceptionOccurred = false;
	private InterruptedException ie;
	
	/**
	 * Affects windows set up after the call; a window already shown keeps its current bounds until
	 * the next reset.
	 */
	public static void setMaxRows(int rows) {
		MAX_ROWS=rows;
	}
	
	protected JPanel contents = new JPanel();
	
	protected JPanel prevContents = new JPanel();
	
	protected DetailedReportView parentView;
	
	protected PopupMenuChainLink parentPopupMenuLink;
	
	protected DefaultTableModel model;
	
	protected OutputTableViewFactory viewFactory;
	
	private SimulationOutput output;
	
	/**
	 * Full sorted hit list for hits mode; the displayed page is a copy of the [startPos, endPos)
	 * slice.
	 */
	private SortableVector<SingleOutput> hits;
	
	private BoundedRawOutputFilter filter;
	// panel of controls for navigating around the results if there are lots of results.
	private JPanel navPanel;
	// panel at the bottom of the window that shows the path to runnable outputs
	private JPanel pathPanel;
	
	private JButton beginningBtn;
	private JButton prevBtn;
	private JComboBox stepParam;
	private JButton nextBtn;
	private JButton endBtn;
	private JLabel msg;
	
	/**
	 * Shows a placeholder label until data arrives and builds the navigation bar once. That bar is
	 * only added to the panel when the row count exceeds MAX_ROWS.
	 */
	public DetailedReportTableView(DetailedReportView parentView) {
		this.parentView = parentView;
		setLayout(new BorderLayout());
		
		JLabel l = new JLabel(STR_NO_RESULT_SET, JLabel.CENTER);
		add(l, BorderLayout.CENTER);
		
		filter = new BoundedRawOutputFilter();
		
		navPanel = new JPanel(new BorderLayout());
		navPanel.setBorder(new EtchedBorder());
		
		GridBagLayout bag = new GridBagLayout();
		JPanel allControls = new JPanel(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 1;
		c.insets.right = 1;
		c.insets.top = 1;
		c.insets.bottom = 1;
		c.gridx = 0;
		c.gridy = 0;
		
		beginningBtn = new JButton("<<");
		// Each navigation handler updates the window inside an ObjectRunnable passed to
		// parentView.runAction. An InterruptedException is stored through handleNestedException
		// rather than thrown, since run cannot throw it.
		beginningBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						startPos = 0;
						endPos = MAX_ROWS;
						try {
							if (showingHits) {
								showHits();
							} else {
								showDetails();
							}
						} catch (InterruptedException ie) {
							handleNestedException(ie);
						}
					}
				
				};
				showProgress(runnable);
			}
		});
		bag.setConstraints(beginningBtn, c);
		allControls.add(beginningBtn);
		
		prevBtn = new JButton("<");
		prevBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						// Clamps the backward move at START_ROW; with startPos 100, endPos 400 and
						// step 300, adjustedStep becomes 100, giving the window 0 to 300, so the
						// window keeps its width.
						int adjustedStep = startPos - step < START_ROW ? startPos-START_ROW : step;
						startPos -= adjustedStep;
						endPos -= adjustedStep;
						try {
							if (showingHits) {
								showHits();
							} else {
								showDetails();
							}
						} catch (InterruptedException ie) {
							handleNestedException(ie);
						}
					}
				};
				showProgress(runnable);
			}
		});
		c.gridx++;
		bag.setConstraints(prevBtn, c);
		allControls.add(prevBtn);
		
		JLabel stepLabel = new JLabel(STR_STEP);
		c.gridx++;
		bag.setConstraints(stepLabel, c);
		allControls.add(stepLabel);
		
		stepParam = new JComboBox();
		stepParam.addItem(new Integer(50));
		stepParam.addItem(new Integer(100));
		stepParam.addItem(new Integer(300));
		stepParam.addItem(new Integer(600));
		stepParam.addItem(new Integer(1000));
		stepParam.addItem(new Integer(5000));
		stepParam.addItem(new Integer(10000));
		
		// Reads the first step value once here so that step is set before any click; the listener
		// below keeps it in sync with later selections.
		stepParam.setSelectedIndex(stepIndex);
		try {
			stepIndex = stepParam.getSelectedIndex();
			step = Integer.parseInt(stepParam.getItemAt(stepIndex).toString());
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
			
		stepParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepIndex = stepParam.getSelectedIndex();
				try {
					step = Integer.parseInt(stepParam.getItemAt(stepIndex).toString());
				} catch (NumberFormatException nfe) {
					AppLogger.logException(nfe);
				}
			}
		});
		c.gridx++;
		bag.setConstraints(stepParam, c);
		allControls.add(stepParam);
		
		nextBtn = new JButton(">");
		nextBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						try {
							int adjustedStep = 0;
							if (showingHits) { 
								// Clamps the forward move so endPos stops at the total; with 700
								// hits, endPos 600 and step 300, adjustedStep is 100 and the
								// window moves from 300–600 to 400–700.
								adjustedStep = ((endPos + step) > hits.size()) ? hits.size() - endPos : step;
								startPos += adjustedStep;
								endPos += adjustedStep;
								showHits();
							} else {
								adjustedStep = ((endPos + step) > filter.getRowsPassed()) ? filter.getRowsPassed() - endPos : step;
								startPos += adjustedStep;
								endPos += adjustedStep;
								showDetails();
							}
						} catch (InterruptedException ie) {
							handleNestedException(ie);
						}
					}
				};
				showProgress(runnable);
			}
		});
		c.gridx++;
		bag.setConstraints(nextBtn, c);
		allControls.add(nextBtn);
		
		endBtn = new JButton(">>");
		endBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						try {
							if (showingHits) {
								// Places the last MAX_ROWS rows in the window; the button is only
								// enabled when endPos is below the total.
								startPos = hits.size() - MAX_ROWS;
								endPos = hits.size();
								showHits();
							} else {
								startPos = filter.getRowsPassed() - MAX_ROWS;
								endPos = filter.getRowsPassed();
								showDetails();
							}	
						} catch (InterruptedException ie) {
							handleNestedException(ie);
						}
					}
				};
				showProgress(runnable);
			}
		});
		c.gridx++;
		bag.setConstraints(endBtn, c);
		allControls.add(endBtn);
		
		msg = new JLabel();
		c.gridx++;
		c.insets.left = 3;
		bag.setConstraints(msg, c);
		allControls.add(msg);
		
		navPanel.add(allControls, BorderLayout.WEST);
	}
	
	public DetailedReportView getParentView() {
		return parentView;
	}
	
	public void bringToFront() {
		// Assumes this panel was added to the parent's tab pane, since it selects itself as a tab
		// component.
		parentView.getTabs().setSelectedComponent(this);
	}
	
	/**
	 * Resets the window to the first page and clears showingHits, so the navigation buttons redraw
	 * details until showHits is called again.
	 */
	private void initShowDetails(SimulationOutput output, double fromTime, double toTime) {
		this.output = output;
		filter.setTimeBoundsSec(fromTime, toTime);
		showingHits = false;
		startPos = START_ROW;
		endPos = START_ROW + MAX_ROWS;
	}
	
	public OutputTableViewFactory getViewFactory() {
		return viewFactory;
	}
	
	private void showDetails() throws InterruptedException {
		
		// Resets the filter before setting row bounds, so getRowsPassed afterwards counts the rows
		// passed in this pass, which the paging checks below use as the total.
		filter.reset();
		filter.setRowBounds(startPos, endPos);
		Vector v = getDetails(filter, null, null);
	
		viewFactory = new TestErrorViewFactory(this, v.elements(), output);
		viewFactory.doColumnSelection();
		viewFactory.setOutputTableListener(this);
			
		// Gives the factory a working directory only when the enclosing output view is a
		// LoadTestOutputView; otherwise none is set.
		SimulationOutputView soView = parentView.getParentView().getSimOutputView();
		if (soView instanceof LoadTestOutputView) {
			LoadTestOutputView ltOutputView = (LoadTestOutputView)soView;
			WorkingDirectoryProvider wdProvider = ltOutputView.getWorkingDirectoryProvider();
			viewFactory.setWorkingDirectoryProvider(wdProvider);
		}
			
		contents = new JPanel(new BorderLayout());
		Component view = viewFactory.getView(TestErrorViewFactory.ERROR_TABLE);
		contents.add(view, BorderLayout.CENTER);			
			
		// Throws an interrupt stored by an earlier background load before the panel is cleared, so
		// the previous table stays visible; the flag is cleared first so the same failure is
		// thrown only once.
		if (exceptionOccurred) { exceptionOccurred = false; throw ie; }
			
		removeAll();
			
		int rowsPassed = filter.getRowsPassed();
		if (rowsPassed > MAX_ROWS) {
			msg.setText(maxRowsMessage(rowsPassed));
			add(navPanel, BorderLayout.NORTH);
		}
			
		// Disables forward buttons once the window reaches the total and backward buttons at row
		// 0, which keeps the clamped step arithmetic in range.
		if (endPos >= filter.getRowsPassed()) {
			nextBtn.setEnabled(false);
			endBtn.setEnabled(false);
		} else {
			nextBtn.setEnabled(true);
			endBtn.setEnabled(true);
		}
			
		if (startPos <= START_ROW) {
			prevBtn.setEnabled(false);
			beginningBtn.setEnabled(false);
		} else {
			prevBtn.setEnabled(true);
			beginningBtn.setEnabled(true);
		}
				
		add(contents, BorderLayout.CENTER);
			
		revalidate();
		repaint();
		
		addPathPanel(output);
	}
	
	/**
	 * Adds a panel to the south of the window that will display the 
	 * path of the selected output, if the output has runnable output paths.
	 */
	protected void addPathPanel(SimulationOutput output) {
		// Builds a fresh path panel on each redraw and fills it with the placeholder through
		// rowSelected(null); without runnable output paths, no path panel is added.
		if (output.getSimulationOutputHelper().hasRunnableOutputPaths()) {
			pathPanel = new JPanel(new BorderLayout());
			add(BorderLayout.SOUTH, pathPanel);
			rowSelected(null);
		}
		revalidate();
		repaint();
	}
	
	public Vector getDetails(RawOutputFilter filter, Vector v, ProgressListener pl) throws InterruptedException {
		// Delegates to LoadTestReportHelper using the output stored by the latest show call, so
		// initShowDetails or showHits must run first.
		return new LoadTestReportHelper().getAllDetails(output, filter, v, pl);
	}
	
	public void showDetails(SimulationOutput output, double fromTime, double toTime) throws InterruptedException {
	
		// Must set the output, time bounds and first-page window before building the table.
		initShowDetails(output, fromTime, toTime);
		showDetails();
	}
	
	private void handleNestedException(InterruptedException e) {
		// Raises the flag only when the exception is a different object from the stored one, so
		// the same exception recorded twice is not rethrown again.
		exceptionOccurred = e != ie;
		ie = e;
	}
	
	protected String maxRowsMessage(int rowsPassed) {
		String message = "";
		// Shows a 1-based range clipped to the total; startPos 300, endPos 600 and 450 rows give
		// the values 301, 450 and 450.
		message = 
			WebtoolConstants.get("displaying.rows.out.compound2", 
						String.valueOf(startPos + 1),
						String.valueOf(Math.min(endPos, rowsPassed)),
						Integer.toString(rowsPassed));
		return message;
	}
	
	public void showHits(SortableVector hits, SimulationOutput output) throws InterruptedException {
		
		showingHits = true;
		
		this.hits = hits;
		this.output = output;
		startPos = START_ROW;
		endPos = START_ROW + MAX_ROWS;
		
		// Sorts the caller's vector in place by getStartTime() plus getExeTime(), so the order is
		// shared with any other holder of that vector.
		hits.sort(new SingleOutputNumberSorter() {
			protected Number getComparatoryValue(SingleOutput hit) {
				return hit.getStartTime() + hit.getExeTime();
			}
		});
		
		showHits();
	}
	
	private void showHits() throws InterruptedException {
		// we are showing a table of hit details, one per row.
		SortableVector<SingleOutput> displayedHits = new SortableVector<SingleOutput>();
		
		// Clips endPos to the list size so the copy loop below cannot index past the last hit.
		endPos = endPos <= hits.size() ? endPos : hits.size();
		
		for(int i = startPos; i < endPos; i++) {
			SingleOutput hit = (SingleOutput)hits.elementAt(i);
			displayedHits.add(hit);
		}
		
		showSingleOutputs(displayedHits, false, null); 
		addPathPanel(output);
	}
	
	/**
	 * When the user clicks on a row of the table this will display the path of that 
	 * output in the pathPanel on the south.
	 */
	public void rowSelected(SimRunnableOutput output) {
		if (pathPanel != null) {
			// Starts as a placeholder label and is replaced by a path renderer only when the
			// output is a CommonTestOutput; a null or other output keeps the placeholder.
			Object o = new JPanel(new BorderLayout());
			((JPanel)o).add(new JLabel(STR_SELECT_REPORT_IN_TABLE), BorderLayout.CENTER);
			if (output instanceof CommonTestOutput) {
				PathRendererComponent prc = new PathRendererComponent();
				prc.init((((CommonTestOutput)output).getPath()));
				o = prc;
			}
			pathPanel.removeAll();
			// Rebuilds the whole path panel each time, so repeated selections do not stack
			// components.
			pathPanel.add(new JLabel(STR_REPORT_PATH_HTML, App.getAppIcon("layoutHierarchical"), JLabel.LEFT), BorderLayout.WEST);
			pathPanel.add((Component)o, BorderLayout.CENTER);
			pathPanel.revalidate();
			pathPanel.repaint();
		}		
	}
	
	// create the factory.
	public IndividualHitTableViewFactory getFactory(SortableVector<SingleOutput> hits) {
		// Builds a fresh factory for each page, wired to this panel for row selection, with column
		// selection done before any view is requested.
		IndividualHitTableViewFactory factory = new IndividualHitTableViewFactory(this, hits, output);
		SimulationOutputView soView = parentView.getParentView().getSimOutputView();
		if (soView instanceof LoadTestOutputView) {
			LoadTestOutputView ltOutputView = (LoadTestOutputView)soView;
			WorkingDirectoryProvider wdProvider = ltOutputView.getWorkingDirectoryProvider();
			factory.setWorkingDirectoryProvider(wdProvider);
		}
		factory.doColumnSelection();
		factory.setOutputTableListener(this);
		return factory;
	}
	
	public SortableVector<SingleOutput> getSingleOutputs() {
		// List of SingleOutputs that is currently being displayed.
		// Can be null if no hits are being displayed.
		return hits;
	}
	
	/**
	 * Takes the page to display, but sizes the navigation from the full hits field, so hits must
	 * be set before this is called.
	 */
	public void showSingleOutputs(SortableVector<SingleOutput> displayedHits, boolean preserveContent, String title) {
		viewFactory = getFactory(displayedHits);
		if (preserveContent) {
			// Keeps the current table so the back button can restore it; when preserveContent is
			// false, prevContents still holds whatever was saved earlier.
			prevContents = contents;
		}
		contents = new JPanel(new BorderLayout());
		Component view = viewFactory.getView(IndividualHitTableViewFactory.HITS_TABLE);
		contents.add(view, BorderLayout.CENTER);
		
		removeAll();

		int hitsSize = hits.size();
		if (hitsSize  > MAX_ROWS) {
			msg.setText(maxRowsMessage(hitsSize ));
			add(navPanel, BorderLayout.NORTH);
		}

		if (endPos >= hitsSize) {
			nextBtn.setEnabled(false);
			endBtn.setEnabled(false);
		} else {
			nextBtn.setEnabled(true);
			endBtn.setEnabled(true);
		}

		if (startPos <= START_ROW) {
			prevBtn.setEnabled(false);
			beginningBtn.setEnabled(false);
		} else {
			prevBtn.setEnabled(true);
			beginningBtn.setEnabled(true);
		}
		
		if (preserveContent) {
			JPanel headerPanel = new JPanel(new BorderLayout());
			
			JPanel backPanel = new JPanel();
			JLabel backLabel = new JLabel(STR_SHOW_PREV_TABLE);
			JLabel tableTitle = new JLabel(title);
			tableTitle.setHorizontalAlignment(JLabel.CENTER);
			JButton back = new JButton("<<");
			back.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Puts back only the saved table; the navigation and path panels are not added
					// again.
					if (prevContents != null) {
						contents = prevContents;
						removeAll();
						add(contents, BorderLayout.CENTER);
						revalidate();
						repaint();
					}
				}
			});
			backPanel.add(backLabel);
			backPanel.add(back);
			
			headerPanel.add(backPanel, BorderLayout.WEST);
			headerPanel.add(tableTitle, BorderLayout.CENTER);
			contents.add(headerPanel, BorderLayout.NORTH);
		} 
		
		

		add(contents, BorderLayout.CENTER);

		revalidate();
		repaint();
	}
	
	/**
     * Creates the popup menu to display when the user clicks on the table.
     */
	public JPopupMenu getPopupMenu(Hashtable args) {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem exportTableItem = new JMenuItem(STR_EXPORT_TABLE);
		exportTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportTable();
			}
		});
		popup.add(exportTableItem);		
		return popup;
	}
	
	/*
	 * Sets the link to the parent in the popup menu chain.
	 */
	public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
		parentPopupMenuLink = parentLink;
	}
	
	protected void clearTable() {
		// Removes row 0 until none remain, emptying the model one row at a time.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
	}
	
	protected void exportTable() {
		// Does nothing when the parent returns no writer; otherwise the writer is closed in the
		// finally block whether or not writing succeeds.
		Writer writer = parentView.getCSVFileWriter();
		if (writer != null) {

			// output the column names
			int colCount = model.getColumnCount();
			try {
				for (int i = 0; i < colCount; i++) {
					String colName = model.getColumnName(i);
					// Writes the literal text "null" for a missing column name, after logging it,
					// so the header keeps one entry per column.
					if (colName == null) {
						Log.firewall("Unexpected value");
						final String NL_NULL = "null";
						colName = NL_NULL;
					}
					writer.write(colName);
					if (i < colCount-1) {
						writer.write(NL_SEP);
					}
				}
				writer.write(NL_NEW_LINE);

				// output the rows (i.e. contents of the table)
				int rowCount = model.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < colCount; j++) {
						// handle contents
						Object value = model.getValueAt(i, j);
						if (value instanceof TableErrorString) {
							
							// Exports the full text of an error cell rather than its displayed
							// value.
							value = ((TableErrorString)value).getEntireString();
						}
						// Escapes CSV special characters because values are joined with ", ".
						value = FormatUtil.replaceCSVSpecialSymbols(value.toString());
						writer.write(value.toString());
						if (j < colCount-1) {
							writer.write(NL_SEP);
						}
					}
					writer.write(NL_NEW_LINE);

				}
				writer.flush();

			} catch (IOException e) {
				Log.general().error(e.getMessage(), e);
			} finally {
				try {
					writer.close();	
				} catch (IOException e) {
					Log.general().error(e.getMessage(), e);
				}
			}
		}
	}
	
	private void showProgress(ObjectRunnable runnable) {
        // Hands the navigation work to the parent, which runs it with progress reporting; the
        // window fields are changed inside that runnable.
        parentView.runAction(runnable);
	}

}
