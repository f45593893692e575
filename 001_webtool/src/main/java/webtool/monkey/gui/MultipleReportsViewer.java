/*
 * Reads saved load-test reports and shows them side by side in two tabs. The first tab is a table
 * that compares summary figures for each report. The second tab graphs one chosen metric against
 * another, with one line per report. showReports either places the viewer in the application
 * console on the event thread, or puts its tab pane in a dialog. Each axis change loads the graph
 * data on a background thread and passes it back to the event thread through showGraph. The "view
 * report" popup item saves the graph panel as an image and writes an HTML page that combines that
 * image with the same info() table.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.gui.Console;
import com.ellelia.gui.ImageUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.gui.ProgressGraphMouseListener;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.swing.SortableTable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyReport;
import webtool.monkey.Scenario;
import webtool.tfm.TempFile;

public class MultipleReportsViewer extends ResultWindow implements ResultWindowUser, ActionListener {
	/**
	 * Formats each report's start and end times, taken as epoch milliseconds through new
	 * Date(long), for the information table and the HTML page.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Asks the user for report files, then shows them. If the chooser is cancelled, or every
	 * selected file fails to load, the empty vector makes showReports show a message and stop.
	 */
	public static void showReports() {
		showReports(getReports());
	}

	/**
	 * Every element must be a MonkeyReport, because the constructor casts each one. A null or
	 * empty list shows a message and builds nothing.
	 */
	public static void showReports(Vector reportList) {
		if (reportList == null || reportList.size() == 0) {
			AppLogger.showMessage(STR_NO_APPROPRIATE_REPORTS, 0);
			return;
		}

		final Console console = App.getAppConsole();
		final MultipleReportsViewer viewer = new MultipleReportsViewer(reportList);

		// The embedded path sends the console calls through invokeLater so they run on the event
		// thread. The table columns are fitted only after the viewer has been given to the
		// console.
		if (embedded) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					console.getResultWindow(viewer, true);
					console.showResults(viewer);
					viewer.table.fitColumns(200);
				}
			});
		} else {
			// The stand-alone path puts only the tab pane in a dialog owned by the console, with a
			// Close button that disposes the dialog. Columns are fitted before the dialog is
			// shown.
			final JDialog d = new JDialog(console, viewer.getTitle());
			d.getContentPane().add(NL_CENTER, viewer.tabPane);
	
			JPanel p = new JPanel();
			final JButton close = new JButton(STR_CLOSE);
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					d.dispose();
				}
			});
			p.add(close);
			d.getContentPane().add(NL_SOUTH, p);

			d.pack();
			d.setLocationRelativeTo(console);
			viewer.table.fitColumns(200);
			d.setVisible(true);
		}
	}

	/**
	 * Open a JFileChooser to get reports
	 */
	public static Vector getReports() {
		// Each selected file is read on its own. A failure shows a message naming that file and
		// the loop moves on, so the result holds only the reports that loaded, in selection order.
		Vector reports = new Vector();

		// The chooser starts in the application's sticky directory, uses the rpt filter by default
		// and allows several files to be selected.
		JFileChooser fc = new JFileChooser(WebtoolApp.getWebtoolApp().getStickyDirectory());
		fc.setDialogTitle(STR_SELECT_REPORTS);
		ExtensionFileFilter ff = new ExtensionFileFilter(NL_RPT, STR_REPORT_FILES);
		fc.addChoosableFileFilter(ff);
		fc.setFileFilter(ff);
		fc.setMultiSelectionEnabled(true);
		if ( fc.showOpenDialog( App.getAppConsole() ) == JFileChooser.APPROVE_OPTION ) {
			File[] files = fc.getSelectedFiles();
			for (int i = 0; i < files.length; i++) {
				SerializationInput in = null;
				MonkeyReport report;
				try {
					in = new ObjectSerializationInputStream(new FileInputStream(files[i]));
					report = MonkeyReport.readFrom(in, null);
					// The report title becomes the bare file name. The constructor uses this title
					// for the legend and the column heading.
					report.setTitle(files[i].getName());
					reports.add(report);
				} catch (Exception e) {
					// Picks one of two messages, depending on whether the exception carries its
					// own message text.
					AppLogger.showMessage(e.getMessage() == null ?
								WebtoolConstants.get("unable.to.load.report.compound", files[i].getName()) :
								WebtoolConstants.get("unable.to.load.report.compound2", files[i].getName(), e.getMessage()));
				} finally {
					// The stream is closed whether the load worked or not. A failed close is only
					// logged, so it never replaces the load result or stops the loop.
					try {
						if (in != null) in.close();
					} catch (IOException e) {
						AppLogger.logException(e);
					}
				}
			}
		}
		return reports;
	}

	/**
	 * Fills reports and legend as parallel arrays in list order. Column titles are one label
	 * column plus one column per report, so the list order fixes both the table column order and
	 * the graph legend order.
	 */
	public MultipleReportsViewer(Vector reportList) {
		super(STR_MERGED_LOAD_TEST);
		this.reports = new MonkeyReport[reportList.size()];
		String titles[] = new String[1+reportList.size()];
		titles[0] = STR_REPORTS;
		legend = new String[reportList.size()];
		for (int i = 0; i < reportList.size(); i++) {
			reports[i] = (MonkeyReport) reportList.elementAt(i);
			String s = reports[i].getTitle();
			// Keeps only the text after the last slash or backslash. For example, "runs/a.rpt"
			// gives idx 4 and the legend "a.rpt", and "C:\x\b.rpt" is cut at the backslash the
			// same way. A title with neither separator is used whole.
			int idx = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
			legend[i] = idx < 0 ? s : s.substring(idx+1);
			titles[1+i] = legend[i];
		}
		// One listener is shared by the table and the graph panel. It checks isPopupTrigger on
		// both press and release, because platforms report the popup trigger on different events.
		mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) popup(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) popup(e);
			}
		};

		graphPanel = new JPanel(new BorderLayout());
		graphPanel.addMouseListener(mouseListener);

		tabPane = new JTabbedPane();
		// The anonymous subclass replaces setHeader with an empty body, so whatever the base table
		// does in that method is skipped.
		table = new SortableTable(info(), titles) {
			protected void setHeader() {
			}
		};
		table.addMouseListener(mouseListener);
		tabPane.addTab(STR_INFORMATION, new JScrollPane(table));

		JPanel p = new JPanel();
		p.add(new JLabel(STR_X_AXIS));
		// The X axis offers only the first two DetailedResults titles, while the Y axis offers its
		// full legend. Changing either one calls this class's actionPerformed, which reloads the
		// graph.
		xAxis = new JComboBox<>(new String[]{DetailedResults.TITLES[0],DetailedResults.TITLES[1]});
		xAxis.addActionListener(this);
		p.add(xAxis);
		p.add(new JLabel(STR_Y_AXIS));
		yAxis = new JComboBox<>(DetailedResults.getLegend(null));
		yAxis.addActionListener(this);
		p.add(yAxis);
		logScale = new JCheckBox(STR_LOG_SCALE, false);
		// Log scale changes the current graph in place without reloading data. It recomputes the
		// limits and resets the view from the origin to the new maxima. Before the first graph
		// exists, the toggle does nothing.
		logScale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (graph != null) {
					graph.setLogScale(logScale.isSelected());
					graph.adjustLimits();
					graph.setLimits(0, 0, graph.getMaxX(), graph.getMaxY());
					graph.repaint();
				}
			}
		});
		p.add(logScale);
		graphPanel.add(NL_NORTH, p);

		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(new BevelBorder(BevelBorder.LOWERED));
		// main has a fixed preferred size of 600 by 400. It holds either the loading label or the
		// graph with its legend, and it is the component saved as the report image.
		main = new JPanel(new BorderLayout()) {
							public Dimension getPreferredSize() {
								return new Dimension(600, 400);
							}
						 };
		center.add(NL_CENTER, main);
		graphPanel.add(NL_CENTER, center);
		// This call must come after the axes, the checkbox, main and graphPanel exist, because
		// actionPerformed uses all of them. It starts loading the first graph with the default
		// axis choices. The event argument is ignored, so null is acceptable.
		actionPerformed(null);
		tabPane.addTab(STR_GRAPH, graphPanel);
	}

	/**
	 * Runs on the event thread and builds a new graph on every call. It first copies which series
	 * were shown on the previous graph and passes those flags to activeLegend, so series the user
	 * hid stay hidden after an axis change. On the first call the flags are null.
	 */
	void showGraph(Vector[] data, String xLabel, String yLabel) {
		boolean displayed[] = graph == null ? null : graph.getDisplayedGraphs();

		graph = new ProgressGraph(data) {
			@Override
			public void addExtraPopup(JPopupMenu menu, MouseEvent event) {
				MultipleReportsViewer.this.addStandardMenu(menu);
				menu.addSeparator();
				// add 'Original size'
				JMenuItem item = new JMenuItem(STR_ORIGINAL_SIZE);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						adjustLimits();
						setLimits(0, 0, getMaxX(), getMaxY());
						repaint();
					}
				});
				menu.add(item);
				if (getSelection() != null) {
					// add 'resize to selection'
					item = new JMenuItem(STR_RESIZE_SELECTION);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							resizeToSelection();
						}
					});
					menu.add(item);
				}
				addSavePopup(menu, MultipleReportsViewer.this.main);
			}
		};
		graph.setLogScale(logScale.isSelected());
		graph.setXLabel(xLabel);
		graph.setYLabel(yLabel);
		graph.setThickLine(true);
		graph.setDrawDots(false);
		graph.setVerticalYLabel(true);
		// Computes the data maxima, then shows the range from the origin up to them. The
		// original-size item and the log-scale toggle repeat this same sequence.
		graph.adjustLimits();
		graph.setLimits(0, 0, graph.getMaxX(), graph.getMaxY());
		ProgressGraphMouseListener.setListeners(graph);
		// Clearing main removes the loading label or the previous graph. The graph panel is then
		// revalidated so the new layout takes effect.
		main.removeAll();
		main.add(NL_CENTER, graph);
		main.add(NL_SOUTH, graph.activeLegend(legend, displayed, null, new FlowLayout(FlowLayout.LEFT, 5, 0)));
		main.repaint();
		graphPanel.revalidate();
	}

	/**
	 * Builds an 18-row grid. Column 0 holds the row labels and column j holds report j-1. Labels
	 * and values are both written with i counting up from 0, so their orders must match, and
	 * adding a row also means raising 18. A null filter is passed to every per-report query.
	 */
	Object[][] info() {
		String filter = null;
		Object[][] info = new Object[18][1+reports.length];

		int i = 0;
		info[i++][0] = STR_PROJECT;
		info[i++][0] = STR_STARTED;
		info[i++][0] = STR_FINISHED;
		info[i++][0] = STR_DETAILED_RESULTS;
		info[i++][0] = STR_SCENARIO;
		info[i++][0] = STR_DURATION_SEC;
		info[i++][0] = STR_MAXIMUM_USERS;
		info[i++][0] = STR_TEST_DURATION_SEC;
		info[i++][0] = STR_TOTAL_REQUESTS;
		info[i++][0] = STR_SUCCESSFUL_REQUESTS;
		info[i++][0] = STR_HITS_PER_SECOND;
		info[i++][0] = STR_TOTAL_SIZE_BYTES;
		info[i++][0] = STR_AVERAGE_SIZE_BYTES;
		info[i++][0] = STR_AVERAGE_RESPONSE_TIME;
		info[i++][0] = STR_AVERAGE_LOADING_TIME;
		info[i++][0] = STR_AVERAGE_LOADING_RATE;
		info[i++][0] = STR_AVERAGE_THINK_TIME;
		info[i++][0] = STR_NUMBER_ERRORS;

		for (int j = 1; j <= reports.length; j++) {
			int hits = reports[j-1].getHits(filter, filter);
			int success = reports[j-1].getSuccessfulHits(filter, filter);
			// Gives whole seconds from the millisecond difference, rounded down. For example,
			// 125,900 ms becomes 125.
			long duration = (reports[j-1].getEnd() - reports[j-1].getStart()) / 1000;
			double avgSize = reports[j-1].getAverage(filter, filter, 3, -1);
			Scenario scenario = reports[j-1].getScenario();
			i = 0;
			info[i++][j] = reports[j-1].getProject();
			info[i++][j] = sdf.format(new Date(reports[j-1].getStart()));
			info[i++][j] = sdf.format(new Date(reports[j-1].getEnd()));
			info[i++][j] = reports[j-1].hasDetailedReport() ? STR_YES : STR_NO;
			// When a report has no scenario, the scenario name, duration and maximum users all
			// show as empty strings.
			info[i++][j] = scenario == null ? "" : scenario.getName();
			info[i++][j] = scenario == null ? "" : StringUtil.l2ac(scenario.getDuration());
			info[i++][j] = scenario == null ? "" : StringUtil.l2ac(scenario.getMaxUsers());
			info[i++][j] = new Long(duration);
			info[i++][j] = new Long(hits);
			info[i++][j] = new Long(success);
			// Hits per second are truncated to two decimals by integer division before scaling
			// back. For example, 1000 hits over 300 s gives 100000/300 = 333, which becomes 3.33.
			// A zero duration gives 0.0 instead of dividing by zero.
			info[i++][j] = duration > 0 ? new Double((100*hits/duration)/100.) : new Double(0);
			// Total size is worked out as successful requests times average size, rather than read
			// from the report.
			info[i++][j] = new Double(success*avgSize);
			info[i++][j] = new Double(avgSize);
			info[i++][j] = new Double(reports[j-1].getAverage(filter, filter, 9, -1));
			info[i++][j] = new Double(reports[j-1].getAverage(filter, filter, 15, -1));
			info[i++][j] = new Double(reports[j-1].getAverage(filter, filter, 24, -1));
			info[i++][j] = new Double(reports[j-1].getAverageDelay());
			info[i++][j] = new Long(reports[j-1].getErrorCt());
		}
		return info;
	}

	/**
	 * Disables the axis and scale controls and shows a loading label, then computes the series on
	 * a new thread. Drawing goes back to the event thread, and the finally block enables the
	 * controls again even if showGraph throws, so a failed draw cannot leave them locked.
	 */
	public void actionPerformed(ActionEvent e) {
		xAxis.setEnabled(false);
		yAxis.setEnabled(false);
		logScale.setEnabled(false);
		main.removeAll();
		JPanel p = new JPanel();
		p.add(new JLabel(STR_LOADING_DATA_PLEASE));
		main.add(NL_CENTER, p);
		main.repaint();
		graphPanel.revalidate();

		new Thread() {
			public void run() {
				// Reads the axis selections at the start of the worker, and passes them on as the
				// graph's axis labels.
				final String xLabel = (String) xAxis.getSelectedItem();
				final String yLabel = (String) yAxis.getSelectedItem();
				// Turns each chosen label into its metric id, then gets one series vector per
				// report, in the same order as reports and legend.
				final Vector[] data = DetailedResults.getMultipleReportsData(reports, DetailedResults.getId(null, xLabel), DetailedResults.getId(null, yLabel));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							showGraph(data, xLabel, yLabel);
						}
						finally {
							xAxis.setEnabled(true);
							yAxis.setEnabled(true);
							logScale.setEnabled(true);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Writes a stand-alone HTML page with a title bar, a comparison table headed by the legend
	 * entries, and the graph image. The image is referenced by file name alone, so it must sit in
	 * the same directory as index. The writer is closed in finally even if a write fails.
	 */
	void createHTMLReport(File index, File gif) throws IOException {
		FileWriter fw = new FileWriter(index);
		try {
		fw.write(NL_HTML_HEAD_TITLE+getTitle()+NL_TITLE);
		fw.write(NL_STYLE);
		fw.write(NL_TD_SMALL_FONT);
		fw.write(NL_TH_SMALL_FONT);
		fw.write(NL_STYLE2);
		fw.write(NL_HEAD_BODY);
		fw.write(NL_TABLE_WIDTH_100+getTitle()+NL_FONT_TH_TR);
		fw.write(MonkeyReport.sectionHeader(STR_LOAD_TESTS_INFORMATION, false));
		fw.write(NL_TABLE_WIDTH_1002);
		fw.write(NL_TR_BGCOLOR_D2D2D2);
		fw.write(NL_TH_TH);
		for (int j = 0; j < legend.length; j++)
		fw.write(NL_TH_CLASS_SMALL+legend[j]+NL_TH);
		fw.write(NL_TR);
		Object[][] info = info();
		for (int i = 0; i < info.length; i++) {
			// Even rows get #eeeeee and odd rows get #cecece.
			fw.write(NL_TR_BGCOLOR+(i%2==0?NL_EEEEEE:NL_CECECE)+">\n");
			for (int j = 0; j < info[i].length; j++) {
				String align = NL_LEFT;
				String value;
				// Nulls and negative numbers are written as blank cells. Longs go through
				// StringUtil.l2ac and doubles through String.valueOf, both right-aligned. Any
				// other value uses toString and is left-aligned.
				if (info[i][j] == null) {
					value = "";
				} else if (info[i][j] instanceof Long) {
					long l = ((Long) info[i][j]).longValue();
					value = l < 0 ? "" : StringUtil.l2ac(l);
					align = NL_RIGHT;
				} else if (info[i][j] instanceof Double) {
					double d = ((Double) info[i][j]).doubleValue();
					value = d < 0 ? "" : String.valueOf(d);
					align = NL_RIGHT;
				} else {
					value = info[i][j].toString();
				}
				fw.write(NL_TD_CLASS_SMALL+align+"\">"+value+NL_TD);
			}
			fw.write(NL_TR);
		}
		fw.write(NL_TR_TABLE);
		fw.write(MonkeyReport.sectionHeader(STR_DETAILED_RESULTS2, true));
		fw.write(NL_BR_CENTER_IMG+gif.getName()+NL_CENTER_BR);
		fw.write(MonkeyReport.footer());
		fw.write(NL_BODY_HTML);
		} finally {
		fw.close();
		}
	}

	/**
	 * Holds the application lock while the files are made, and releases it in finally on every
	 * path. The image is saved from main into index's directory before the HTML is written,
	 * because the page refers to it by name. Any failure is logged and reported, and returns
	 * before the browser opens.
	 */
	void showHTMLReport() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		app.lock(new Lock(NL_HTML_REPORT, app.getLockWatcher(NL_HTML_REPORT)));
		File index = null;
		try {
			TempFile tf = app.getTempFilename(getTitle(), NL_HTML);
			// The temporary HTML file is marked to be deleted always. The image file is deleted
			// when the JVM exits.
			tf.setAlwaysDelete(true);
			index = tf.getFile();
			File gif = new File(index.getParentFile(), NL_GRAPH_GIF);
			gif.deleteOnExit();
			ImageUtil.saveAs(gif, main);
			createHTMLReport(index, gif);
		} catch (AWTException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(e)), 0);
			return;
		} catch (IOException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(e)), 0);
			return;
		} finally {
			app.unlock();
		}
		if (index != null) WebtoolApp.getBrowser().show(index);
	}

	/**
	 * Builds the menu with the inherited getPopupMenu and shows it at the click position on the
	 * clicked component.
	 */
	public void popup(MouseEvent e) {
		JPopupMenu menu = getPopupMenu(e);
		PopupUtil.show(menu, e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Adds "view report" ahead of the base class items. Its action runs on a new thread, waits 100
	 * ms, then builds and opens the HTML report.
	 */
	public void addStandardMenu(JPopupMenu menu) {
		if (menu == null) menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(STR_VIEW_REPORT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						ThreadUtil.sleep(100);
						showHTMLReport();
					}
				}.start();
			}
		});
		// Enabled only while the graph is actually inside main. During a reload, main holds the
		// loading label instead, so the item is greyed out.
		item.setEnabled(graph != null && graph.getParent() == main);
		menu.add(item);
		super.addStandardMenu(menu);
	}

	/**
	 * The viewer acts as its own result window and as its own window id.
	 */
	public ResultWindow createResultWindow(Console console) {
		return this;
	}

	public Object getResultWindowID() {
		return this;
	}

	/**
	 * The same tab pane is what the dialog path adds directly.
	 */
	public JComponent getComponent() {
		return tabPane;
	}

	/**
	 * write does nothing, getText returns null and supports returns false for every format, so no
	 * text output is offered through these calls.
	 */
	public void write(Writer out) throws IOException {
	}

	public String getText() {
		return null;
	}

	protected boolean supports(int format) {
		return false;
	}

	/**
	 * Tells the base window not to offer a clear item for this viewer.
	 */
	public boolean showClearMenuItem() {
		return false;
	}

	/*
	 * If true, show reports as result windows in the main Console, otherwise create separate windows
	 */
	public static boolean embedded = true;
	/**
	 * Each STR_ text is looked up once from WebtoolConstants when the class loads.
	 */
	private static final String STR_NO_APPROPRIATE_REPORTS = WebtoolConstants.get("no.appropriate.reports.selected");
	private static final String STR_CLOSE = WebtoolConstants.get("close");
	private static final String STR_SELECT_REPORTS = WebtoolConstants.get("select.reports");
	private static final String STR_REPORT_FILES = WebtoolConstants.get("report.files");
	private static final String STR_MERGED_LOAD_TEST = WebtoolConstants.get("merged.load.test.reports");
	private static final String STR_REPORTS = WebtoolConstants.get("reports");
	private static final String STR_INFORMATION = WebtoolConstants.get("information");
	private static final String STR_X_AXIS = WebtoolConstants.get("x.axis2");
	private static final String STR_Y_AXIS = WebtoolConstants.get("y.axis");
	private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale");
	private static final String STR_GRAPH = WebtoolConstants.get("graph");
	private static final String STR_ORIGINAL_SIZE = WebtoolConstants.get("original.size2");
	private static final String STR_RESIZE_SELECTION = WebtoolConstants.get("resize.to.selection");
	private static final String STR_PROJECT = WebtoolConstants.get("project");
	private static final String STR_STARTED = WebtoolConstants.get("started");
	private static final String STR_FINISHED = WebtoolConstants.get("finished3");
	private static final String STR_DETAILED_RESULTS = WebtoolConstants.get("detailed.results2");
	private static final String STR_SCENARIO = WebtoolConstants.get("scenario2");
	private static final String STR_DURATION_SEC = WebtoolConstants.get("duration.sec");
	private static final String STR_MAXIMUM_USERS = WebtoolConstants.get("maximum.users");
	private static final String STR_TEST_DURATION_SEC = WebtoolConstants.get("test.duration.sec");
	private static final String STR_TOTAL_REQUESTS = WebtoolConstants.get("total.requests");
	private static final String STR_SUCCESSFUL_REQUESTS = WebtoolConstants.get("successful.requests");
	private static final String STR_HITS_PER_SECOND = WebtoolConstants.get("hits.per.second3");
	private static final String STR_TOTAL_SIZE_BYTES = WebtoolConstants.get("total.size.bytes");
	private static final String STR_AVERAGE_SIZE_BYTES = WebtoolConstants.get("average.size.bytes");
	private static final String STR_AVERAGE_RESPONSE_TIME = WebtoolConstants.get("average.response.time.ms");
	private static final String STR_AVERAGE_LOADING_TIME = WebtoolConstants.get("average.loading.time.ms");
	private static final String STR_AVERAGE_LOADING_RATE = WebtoolConstants.get("average.loading.rate.bytes");
	private static final String STR_AVERAGE_THINK_TIME = WebtoolConstants.get("average.think.time.ms");
	private static final String STR_NUMBER_ERRORS = WebtoolConstants.get("number.of.errors2");
	private static final String STR_YES = WebtoolConstants.get("yes");
	private static final String STR_NO = WebtoolConstants.get("no");
	private static final String STR_LOADING_DATA_PLEASE = WebtoolConstants.get("loading.data.please.wait");
	private static final String STR_LOAD_TESTS_INFORMATION = WebtoolConstants.get("load.tests.information");
	private static final String STR_DETAILED_RESULTS2 = WebtoolConstants.get("detailed.results");
	private static final String STR_VIEW_REPORT = WebtoolConstants.get("view.report");

	private static final String NL_YYYY_MM_DD = "yyyy/MM/dd HH:mm:ss";
	/**
	 * "Center", "South" and "North" are the BorderLayout constraint names passed to add(String,
	 * Component).
	 */
	private static final String NL_CENTER = "Center";
	private static final String NL_SOUTH = "South";
	private static final String NL_RPT = "rpt";
	private static final String NL_NORTH = "North";
	/**
	 * These HTML fragments are joined in order by createHTMLReport. Some are left open on purpose:
	 * NL_TR_BGCOLOR is finished with a colour and ">\n", and NL_TD_CLASS_SMALL is finished with
	 * the alignment and "\">".
	 */
	private static final String NL_HTML_HEAD_TITLE = "<HTML><HEAD><TITLE>";
	private static final String NL_TITLE = "</TITLE>\n";
	private static final String NL_STYLE = "<STYLE>\n";
	private static final String NL_TD_SMALL_FONT = "TD.small { font-family: Arial, Helvetica, sans-serif; font-size: 8pt; }\n";
	private static final String NL_TH_SMALL_FONT = "TH.small { font-family: Arial, Helvetica, sans-serif; font-size: 8pt; }\n";
	private static final String NL_STYLE2 = "</STYLE>\n";
	private static final String NL_HEAD_BODY = "</HEAD><BODY>\n";
	private static final String NL_TABLE_WIDTH_100 = "<TABLE WIDTH=\"100%\"><TR BGCOLOR=#bedede><TH><FONT size=+1>";
	private static final String NL_FONT_TH_TR = "</FONT></TH></TR></TABLE>\n";
	private static final String NL_TABLE_WIDTH_1002 = "<TABLE WIDTH=\"100%\" BORDER=0>\n";
	private static final String NL_TR_BGCOLOR_D2D2D2 = "<TR BGCOLOR=#D2D2D2>\n";
	private static final String NL_TH_TH = "<TH></TH>\n";
	private static final String NL_TH_CLASS_SMALL = "<TH CLASS=small>";
	private static final String NL_TH = "</TH>\n";
	private static final String NL_TR = "</TR>\n";
	private static final String NL_TR_BGCOLOR = "<TR BGCOLOR=";
	private static final String NL_EEEEEE = "#eeeeee";
	private static final String NL_CECECE = "#cecece";
	private static final String NL_LEFT = "left";
	private static final String NL_RIGHT = "right";
	private static final String NL_TD_CLASS_SMALL = "<TD CLASS=small ALIGN=\"";
	private static final String NL_TD = "</TD>\n";
	private static final String NL_TR_TABLE = "</TR></TABLE>\n";
	private static final String NL_BR_CENTER_IMG = "<BR><CENTER><IMG SRC=\"";
	private static final String NL_CENTER_BR = "\"><CENTER><BR>\n";
	private static final String NL_BODY_HTML = "</BODY></HTML>\n";
	private static final String NL_HTML_REPORT = "HTML report";
	private static final String NL_HTML = ".html";
	/**
	 * The image file name that the HTML img tag refers to, placed next to the temporary HTML file.
	 */
	private static final String NL_GRAPH_GIF = "graph.gif";

	/**
	 * reports and legend share indexes, one entry per report. graph stays null until the first
	 * showGraph call. mouseListener is the shared popup listener on the table and the graph panel.
	 */
	MonkeyReport[] reports;
	JComboBox xAxis, yAxis;
	JCheckBox logScale;
	JTabbedPane tabPane;
	JPanel main, graphPanel;
	ProgressGraph graph;
	SortableTable table;
	String[] legend;
	MouseListener mouseListener;
}
