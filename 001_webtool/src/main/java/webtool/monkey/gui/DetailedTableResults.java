/*
 * Shows parts of a MonkeyReport in modal dialogs as sortable tables. showMatchingEntries splits
 * the matched entries into successful and failed requests and shows each non-empty group in its
 * own table, using tabs when both exist. showMatchingErrors does the same for error entries. Each
 * table builder fills one row per entry and collects monitor counter values by counter title, then
 * addMonitors adds one column per title and limits the rows to LimitsTable's maximum. The dialog
 * titles compare the rows shown with the number of entries matched.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.swing.SortableTable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import webtool.app.WebtoolConstants;
import webtool.monkey.DetailedEntry;
import webtool.monkey.DetailedErrorEntry;
import webtool.monkey.DetailedReportEntry;
import webtool.monkey.FailedRequestEntry;
import webtool.monkey.MonkeyReport;

public class DetailedTableResults {

	  /**
	   * Column indexes into TITLES; each constant's value must equal the position of its heading
	   * in that array.
	   */
	  static final int TIME		    = 0;
    static final int USERS		    = 1;
    static final int SIZE		    = 2;
    static final int SIZE_ALL      = 3;
    static final int NETWORK_TIME  = 4;
    static final int RESPONSE_TIME = 5;
    static final int RESPONSE_TIME_ALL = 6;
    static final int LOADING_TIME  = 7;
    static final int LOADING_TIME_ALL = 8;
    static final int PROCESSING_TIME = 9;
    static final int LOADING_RATE  = 10;
    static final int PROCESSING_RATE = 11;

    private static final String NL_UNEXPECTED_ENTRY = "Unexpected entry: ";
	private static final String STR_CLOSE = WebtoolConstants.get("close");
	private static final String STR_ITEM = WebtoolConstants.get("item");

    /**
     * Headings indexed by the constants above, so reordering this array means renumbering them;
     * the numeric arguments go to ProjectPanel unchanged.
     */
    final static String[] TITLES = {
        WebtoolConstants.get("time.sec"),
        WebtoolConstants.get("number.of.users"),
        ProjectPanel.getStringWithUnits(3,false),
        ProjectPanel.getStringWithUnits(4,false),
        ProjectPanel.getStringWithUnits(100,false),
        ProjectPanel.getStringWithUnits(101,false),
        ProjectPanel.getStringWithUnits(102,false),
        ProjectPanel.getStringWithUnits(103,false),
        ProjectPanel.getStringWithUnits(104,false),
        ProjectPanel.getStringWithUnits(105,false),
        ProjectPanel.getStringWithUnits(106,true),
        ProjectPanel.getStringWithUnits(107,true),
    };

	/**
	 * Entries that are neither DetailedReportEntry nor FailedRequestEntry go into neither list,
	 * but they still count in entries.size() for the title, which then reports them as not listed.
	 */
	static void showMatchingEntries(MonkeyReport report, String profileName, Vector entries) {
		if (entries.isEmpty()) return;
		Vector success = new Vector();
		Vector fail = new Vector();

		{
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				DetailedEntry de = (DetailedEntry)it.next();
				if (de instanceof DetailedReportEntry) {
					success.add(de);
				} else if (de instanceof FailedRequestEntry) {
					fail.add(de);
				}
			}
		}

		// Each builder returns null for an empty list or when it meets an entry of the wrong type,
		// so either table may be missing here.
		final SortableTable successTable = showRequestEntries(report, profileName, success);
		final SortableTable failTable = getMatchingFailedRequests(report, fail);
        String title = getTitle(successTable, failTable, entries.size());

		final JDialog dialog = new JDialog(App.getAppConsole(), title, true);

		if (successTable == null) {
			addSingleTable(failTable, dialog);
		} else if (failTable == null) {
			addSingleTable(successTable, dialog);
		} else {
			JTabbedPane tabs = new JTabbedPane();
			addTab(tabs, successTable, WebtoolConstants.get("successful.requests"));
			addTab(tabs, failTable, WebtoolConstants.get("failed.requests"));
			dialog.getContentPane().add("Center", tabs);
		}

		final JPanel p = new JPanel();
		JButton b = new JButton(STR_CLOSE);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		p.add(b);
		dialog.getContentPane().add("South", p);
		// pack sizes the dialog from the fixed 600x300 preferred size of the scroll panes, so
		// fitting the columns afterwards does not change the dialog size.
		dialog.pack();
		DialogUtil.centerDialog(App.getAppConsole(), dialog);
		if (successTable != null)
			successTable.fitColumns(250);
		if (failTable != null)
			failTable.fitColumns(250);
		// The dialog is modal, so setVisible blocks until the close button hides it; dispose then
		// frees the window each time.
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * A null table adds no tab.
	 */
	private static void addTab(JTabbedPane tabs, SortableTable table, String title) {
		if (table == null) return;
        JScrollPane view = new JScrollPane(table);
        view.setPreferredSize(new Dimension(600, 300));
        tabs.addTab(title, view);
	}

	/**
	 * Builds the table for successful requests and shows nothing itself. Cells are filled in the
	 * same order as the headings, so a new column needs a heading and a cell at the same position.
	 */
	private static SortableTable showRequestEntries(MonkeyReport report, String profileName, Vector entries) {
		if (entries.size() == 0) return null;

        String titles[] = new String[] { STR_ITEM,
													TITLES[TIME],
													TITLES[SIZE],
													TITLES[SIZE_ALL],
													TITLES[LOADING_TIME],
													TITLES[LOADING_TIME_ALL],
													TITLES[RESPONSE_TIME],
													TITLES[RESPONSE_TIME_ALL],
													TITLES[PROCESSING_TIME],
													TITLES[NETWORK_TIME],
													TITLES[USERS],
													WebtoolConstants.get("machine"),
													WebtoolConstants.get("virtual.user.id"),
													WebtoolConstants.get("think.time.ms"),
										};

		Hashtable monitorData = new Hashtable();

		// One row per entry, with the 14 fixed columns; monitor columns are added later by
		// addMonitors.
		Object data[][] = new Object[entries.size()][titles.length];
		for(int i = 0; i < entries.size(); i++) {
			DetailedEntry de = (DetailedEntry)entries.elementAt(i);
			// A single entry of the wrong type drops the whole table after logging it, not just
			// that row.
			if (! (de instanceof DetailedReportEntry)) {
				AppLogger.firewall(NL_UNEXPECTED_ENTRY + Util.debugString(de));
				return null;
			}
			DetailedReportEntry entry = (DetailedReportEntry)de;
			int n = 0;
			data[i][n++] = entry.getName();
			data[i][n++] = new Long(entry.getTime());
			data[i][n++] = new Long(entry.getSize());
			data[i][n++] = new Long(entry.getSize2());
			data[i][n++] = new Long(entry.getLoadingTime());
			data[i][n++] = new Long(entry.getLoadingTime2());
			data[i][n++] = new Long(entry.getResponseTime());
			data[i][n++] = new Long(entry.getResponseTime2());
			data[i][n++] = new Long(entry.getProcessTime());
			data[i][n++] = new Long(entry.getNetworkTime());
			// User count at the moment of the request; the -1 is passed to the report as it
			// stands.
			data[i][n++] = new Long(report.getUsers(entry.getTime(), -1));
            data[i][n++] = entry.getMachine();
			data[i][n++] = new Long(entry.getUserId());
			data[i][n++] = new Long(entry.getDelay());
			// Each counter title gets an array with one slot per row, filled at row i. For
			// example, if only row 2 of 5 carries the title "cpu", the "cpu" column is empty in
			// the other four rows. A title repeated within one entry keeps the last value.
			Iterator it = entry.getMonitors();
			while (it.hasNext()) {
				CounterValue cv = (CounterValue)it.next();
				Object o[] = (Object[])monitorData.get(cv.getTitle());
				if (o == null) {
					o = new Object[entries.size()];
					monitorData.put(cv.getTitle(), o);
				}
				o[i] = cv.getValue();
			}
		}
		return addMonitors(monitorData, entries, titles, data);
	}

	/**
	 * Limits the rows to LimitsTable's maximum before building the table; a negative maximum means
	 * no limit.
	 */
	private static SortableTable showMatchingEntries(Object data[][], String titles[]) {
		int maxRows = LimitsTable.getMaxRows();
		if (maxRows >= 0 && data.length > maxRows) {
			Object tmp[][] = new Object[maxRows][titles.length];
			// Keeps the first maxRows rows in entry order, so with a maximum of 100 and 250
			// entries, rows 100 to 249 are not shown. The row arrays are reused, not copied.
			for (int i = 0; i < maxRows; i++)
				tmp[i] = data[i];
			data = tmp;
		}

		SortableTable table = new SortableTable(data, titles);
		return table;
	}

    /**
     * Title choice: a singular title for one entry, a count when every entry has a row, and
     * otherwise both the matched count and the shown count, where the shown count is 0 if no table
     * was built.
     */
    static void showMatchingErrors(MonkeyReport report, Vector entries) {
	    if (entries.isEmpty()) return;

		final SortableTable errorTable = getMatchingErrors(report, entries);

		String title;
		if (entries.size() == 1) {
			title = WebtoolConstants.get("matching.error");
		} else {
			if (errorTable != null && errorTable.getRowCount() == entries.size()) {
				title = WebtoolConstants.get("matching.errors.compound", new Integer(entries.size()));
			} else {
				title = WebtoolConstants.get("matching.errors.shown.compound", new Integer(entries.size()), new Integer(errorTable != null ? errorTable.getRowCount() : 0));
			}
		}
		final JDialog dialog = new JDialog(App.getAppConsole(), title, true);

		// With no table the dialog still opens, holding only the close button.
		if (errorTable != null)
			addSingleTable(errorTable, dialog);

		final JPanel p = new JPanel();
		JButton b = new JButton(STR_CLOSE);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		p.add(b);
		dialog.getContentPane().add("South", p);
		dialog.pack();
		// Here the columns are fitted before centering, while showMatchingEntries centers first.
		if (errorTable != null)
			errorTable.fitColumns(250);
		DialogUtil.centerDialog(App.getAppConsole(), dialog);
		dialog.setVisible(true);
		dialog.dispose();

    }

    /**
     * Six fixed columns. Null page and tool values become empty strings, while the message is
     * stored as returned.
     */
    private static SortableTable getMatchingErrors(MonkeyReport report, Vector entries) {
		if (entries.size() == 0) return null;

		int sz = 6;

		String titles[] = new String[sz];
		titles[0] = WebtoolConstants.get("item");
		titles[1] = WebtoolConstants.get("line4");
		titles[2] = WebtoolConstants.get("message");
		titles[3] = WebtoolConstants.get("tool");
		titles[4] = WebtoolConstants.get("time.of.request.sec");
		titles[5] = WebtoolConstants.get("number.of.users");

		Hashtable monitorData = new Hashtable();

        Object data[][] = new Object[entries.size()][sz];
		for(int i = 0; i < entries.size(); i++) {
            DetailedEntry de = (DetailedEntry)entries.elementAt(i);
			if (! (de instanceof DetailedErrorEntry)) {
				AppLogger.firewall(NL_UNEXPECTED_ENTRY + Util.debugString(de));
                return null;
			}
			DetailedErrorEntry entry = (DetailedErrorEntry)de;
            data[i][0] = getNonNullString(entry.getPage());
            data[i][1] = new Long(entry.getLine());
            data[i][2] = entry.getMessage();
            data[i][3] = getNonNullString(entry.getTool());
            data[i][4] = new Long(entry.getTime());
			data[i][5] = new Long(report.getUsers(entry.getTime(), -1));
			Iterator it = entry.getMonitors();
			while (it.hasNext()) {
				CounterValue cv = (CounterValue)it.next();
				Object o[] = (Object[])monitorData.get(cv.getTitle());
				if (o == null) {
					o = new Object[entries.size()];
					monitorData.put(cv.getTitle(), o);
				}
				o[i] = cv.getValue();
			}
        }

		return addMonitors(monitorData, entries, titles, data);
	}

	/**
	 * Same pattern as getMatchingErrors, with the requested item first and the page shown as the
	 * source item.
	 */
	private static SortableTable getMatchingFailedRequests(MonkeyReport report, Vector entries) {
		if (entries.size() == 0) return null;

		int sz = 6;
		int count = 0;

		String titles[] = new String[sz];
		titles[count++] = WebtoolConstants.get("requested.item");
		titles[count++] = WebtoolConstants.get("source.item");
		titles[count++] = WebtoolConstants.get("line4");
		titles[count++] = WebtoolConstants.get("message");
		titles[count++] = WebtoolConstants.get("time.of.request.sec");
		titles[count++] = WebtoolConstants.get("number.of.users");

		Hashtable monitorData = new Hashtable();

        Object data[][] = new Object[entries.size()][sz];
		for(int i = 0; i < entries.size(); i++) {
            DetailedEntry de = (DetailedEntry)entries.elementAt(i);
			if (! (de instanceof FailedRequestEntry)) {
				AppLogger.firewall(NL_UNEXPECTED_ENTRY + Util.debugString(de));
                return null;
			}
			FailedRequestEntry entry = (FailedRequestEntry)de;
			int index = 0;
			data[i][index++] = entry.getName();
			data[i][index++] = getNonNullString(entry.getPage());
			data[i][index++] = new Long(entry.getLine());
			data[i][index++] = entry.getMessage();
			data[i][index++] = new Long(entry.getTime());
			data[i][index++] = new Long(report.getUsers(entry.getTime(), -1));
			Iterator it = entry.getMonitors();
			while (it.hasNext()) {
				CounterValue cv = (CounterValue)it.next();
				Object o[] = (Object[])monitorData.get(cv.getTitle());
				if (o == null) {
					o = new Object[entries.size()];
					monitorData.put(cv.getTitle(), o);
				}
				o[i] = cv.getValue();
			}
        }

		return addMonitors(monitorData, entries, titles, data);
	}

	/**
	 * Copies the fixed columns and adds one column per counter title. For example, with 6 fixed
	 * titles and counters "cpu" and "mem", the result has 8 columns and the counters go to
	 * positions 6 and 7. These follow Hashtable enumeration order, which is not sorted, so counter
	 * column order can differ between calls.
	 */
	private static SortableTable addMonitors(Hashtable monitorData, Vector entries, String titles[], Object data[][]) {
		int sz = titles.length;
		int m = monitorData.size();
		if (m > 0) {
			String _titles[] = new String[sz+m];
			Object _data[][] = new Object[entries.size()][sz+m];
			for (int i = 0; i < sz; i++) {
				_titles[i] = titles[i];
				for (int j = 0; j < entries.size(); j++)
					_data[j][i] = data[j][i];
			}
			int i = 0;
			Enumeration keys = monitorData.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Object o[] = (Object[])monitorData.get(key);
				_titles[sz+i] = key;
				// Every stored array was created non-null by the builders, so this check never
				// skips a column in the shown callers.
				if (o != null) {
					for (int j = 0; j < entries.size(); j++) {
						_data[j][sz+i] = o[j];
					}
				}
				i++;
			}
			// The row limit is applied only after the monitor columns are merged, so each monitor
			// array must still have one slot per entry.
			return showMatchingEntries(_data, _titles);
		}
		return showMatchingEntries(data, titles);
	}

    /**
     * Turns a null into an empty cell.
     */
    private static String getNonNullString(String value) {
        if (value != null)
            return value;
        return "";
    }

	/**
	 * Fills the dialog's center with the table in a 600x300 scroll pane.
	 */
	private static void addSingleTable(SortableTable table, JDialog dialog) {
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 300));
		dialog.getContentPane().add("Center", scroll);
    }

    /**
     * Picks a localized title from three facts: which tables exist, whether exactly one entry
     * matched, and whether the rows shown add up to the matches.
     */
    private static String getTitle(SortableTable success, SortableTable failures, int matches) {
        boolean hasSuccess = success != null;
        boolean hasFailures = failures != null;

        boolean hasOneMatch = matches == 1;

        // The row limit is applied to each table separately, so the sum can be smaller than the
        // matches. For example, with a limit of 100, 150 successes and 50 failures give 100 + 50 =
        // 150 shown against 200 matched, and the "shown" title is chosen.
        int totalShowing = 0;
        if (hasSuccess)
            totalShowing += success.getRowCount();
        if (hasFailures)
            totalShowing += failures.getRowCount();
        // Entries of other types, or a table dropped after logging, also make the counts differ.
        boolean hasUnlistedRequests = totalShowing != matches;

        final Integer matchesType = new Integer(matches);
        final Integer totalShowingType = new Integer(totalShowing);

        String title = "";
        if (hasSuccess) {
            if (hasFailures) {
                if (hasUnlistedRequests)
                    title = WebtoolConstants.get("matching.entries.shown.compound", matchesType, totalShowingType);
                else {
                    if (hasOneMatch)
                        title = WebtoolConstants.get("matching.entry");
                    else
                        title = WebtoolConstants.get("matching.entries.compound", matchesType);
                }
            } else {
                if (hasUnlistedRequests)
                    title = WebtoolConstants.get("matching.successful.requests.shown.compound", matchesType, totalShowingType);
                else {
                    if (hasOneMatch)
                        title = WebtoolConstants.get("matching.successful.request");
                    else
                        title = WebtoolConstants.get("matching.successful.requests.compound", matchesType);
                }
            }
        } else {
            if (hasUnlistedRequests)
                title = WebtoolConstants.get("matching.failed.requests.shown.compound", matchesType, totalShowingType);
            else {
                if (hasOneMatch)
                    title = WebtoolConstants.get("matching.failed.request");
                else
                    title = WebtoolConstants.get("matching.failed.requests.compound", matchesType);
            }
        }
        return title;
    }
}
