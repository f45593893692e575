/*
 * Swing panel for editing a report filter: a match-all or match-any choice, up to twelve condition
 * rows, and a name, which can be saved to and loaded from .wkf files. showFilters shows the panel
 * in an OK/Cancel dialog, and on OK apply builds a Filter from the rows through createFilter,
 * hands it to the report window and redraws the limits table if there is one. setFilter goes the
 * other way, rebuilding the rows from a Filter, and load feeds it what Filter.readFrom returns.
 * The filter field holds whichever Filter was last built or loaded, and createFilter leaves it
 * null when no row yields a condition.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StickyDirectoryManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolConstants;

public class ReportFilters
	extends
	JPanel
{
	private static final String STR_MATCH_ALL_FOLLOWING = WebtoolConstants.get("match.all.of.the");
	private static final String STR_MATCH_ANY_FOLLOWING = WebtoolConstants.get("match.any.of.the");
	private static final String STR_MORE_CONDITIONS = WebtoolConstants.get("more.conditions");
	private static final String STR_NEW_FILTER = WebtoolConstants.get("new.filter");
	private static final String STR_FILTER_NAME = WebtoolConstants.get("filter.name");
	private static final String STR_LOAD_FILTER = WebtoolConstants.get("load.filter");
	private static final String STR_SAVE_FILTER = WebtoolConstants.get("save.filter");
	private static final String STR_FILTER = WebtoolConstants.get("filter");
	private static final String STR_LOAD_FILTER2 = WebtoolConstants.get("load.filter2");
	private static final String STR_REPORT_FILTERS = WebtoolConstants.get("report.filters");
	private static final String STR_LOAD = WebtoolConstants.get("load3");

	private static final String NL_CENTER = "Center";
	private static final String NL_NORTH = "North";
	private static final String NL_SOUTH = "South";
	private static final String NL_WKF = "wkf";
	private static final String NL_WKF2 = ".wkf";

	/**
	 * Condition rows in display order; addPanel and removePanel keep it in step with the children
	 * of filterPanel.
	 */
	Vector filters;
	JComboBox applyAll;
	/**
	 * filterPanel stacks the rows vertically and sits at the north of filterHolder, so rows keep
	 * their preferred height instead of stretching over the center area.
	 */
	JPanel filterPanel;
	JPanel filterHolder;
	JButton more;
	JTextField name;
	LimitsTable table;
	ReportWindow report;
	Filter filter;

	public ReportFilters(ReportWindow report, LimitsTable table)
	{
		super(new BorderLayout());
		this.report = report;
		this.table = table;
		App.setHelp(this, "utresult.htm#1003554");
		setPreferredSize(new Dimension(600,400));

		filterPanel = new JPanel();
		filterPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(3,0,3,0)));
		BoxLayout box = new BoxLayout(filterPanel, BoxLayout.Y_AXIS);
		filterPanel.setLayout(box);
		filterHolder = new JPanel(new BorderLayout());
		filters = new Vector();

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		// Index 0 means match all, and both createFilter and setFilter rely on this order.
		applyAll = new JComboBox(new String[] { STR_MATCH_ALL_FOLLOWING, STR_MATCH_ANY_FOLLOWING });
		panel.add(applyAll);

		more = new JButton(STR_MORE_CONDITIONS);
		more.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						addPanel(new ConditionPanel(ReportFilters.this));
					}
				});
		panel.add(more);
		add(NL_NORTH, panel);

		filterHolder.add(NL_NORTH, filterPanel);
		add(NL_CENTER, filterHolder);

		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		name = new JTextField(10);
		name.setText(STR_NEW_FILTER);
		panel.add(new JLabel(STR_FILTER_NAME));
		panel.add(name);
		JButton load = new JButton(STR_LOAD_FILTER);
		load.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						load();
					}
				});
		panel.add(load);
		load = new JButton(STR_SAVE_FILTER);
		load.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						save();
					}
				});
		panel.add(load);
		add(NL_SOUTH, panel);

		// Starts with one empty row, so a new filter opens with a condition ready to fill in.
		addPanel(new ConditionPanel(this));
	}

	public void showFilters()
	{
		// Only OK applies the rows; Cancel or closing the dialog leaves the report's current
		// filter untouched while the rows keep their edits.
		if (JOptionPane.showConfirmDialog(report.getComponent(), this, STR_FILTER, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION)
		{
			apply();
		}
	}

	void removePanel(ConditionPanel panel)
	{
		if (filters.size() < 1) return;
		filterPanel.remove(panel);
		filters.removeElement(panel);
		// Re-enables the more button once the count drops below the cap of twelve.
		more.setEnabled(filters.size() < 12);
		filterPanel.revalidate();
		filterHolder.revalidate();
	}

	void addPanel(ConditionPanel panel)
	{
		// Caps the row count at twelve: further requests are ignored, and the more button is
		// disabled once the cap is reached.
		if (filters.size() >= 12) return;
		filters.addElement(panel);
		filterPanel.add(panel);
		more.setEnabled(filters.size() < 12);
		// Both containers are revalidated so the layout picks up the changed set of rows.
		filterPanel.revalidate();
		filterHolder.revalidate();
	}

	public void setFilter(Filter f)
	{
		// A null argument leaves the rows and the filter field as they are.
		if (f == null) return;
		this.filter = f;
		name.setText(filter.name);
		applyAll.setSelectedIndex(filter.applyAll?0:1);
		// Existing rows are cleared from the last one back, so each removal does not shift the
		// indexes still to visit.
		for (int i = filters.size()-1; i >= 0; i--)
		{
			ConditionPanel panel = (ConditionPanel)filters.elementAt(i);
			removePanel(panel);
			filters.removeElement(panel);
		}
		for (Enumeration enumeration = filter.conditions.elements();
			enumeration.hasMoreElements();)
		{
			Condition c = (Condition)enumeration.nextElement();
			ConditionPanel panel = new ConditionPanel(this);
			// Combo indexes are the stored values plus one, so a stored -1 selects the first
			// entry; createFilter subtracts the one again.
			panel.compare.setSelectedIndex(c.compare+1);
			// A negative type marks a text pattern condition, shown as its pattern or empty when
			// null; other types show the numeric value.
			if (c.type < 0) panel.value.setText(c.pattern == null?"":c.pattern);
			else panel.value.setText(String.valueOf(c.value));
			panel.type.setSelectedIndex(c.type+1);
			panel.negate.setSelected(c.negate);
			// The rows were cleared above and addPanel ignores rows past twelve, so a filter with
			// more conditions shows only its first twelve.
			addPanel(panel);
		}
	}

	void createFilter()
	{
		filter = new Filter(name.getText(), applyAll.getSelectedIndex() == 0);
		for (Enumeration enumeration = filters.elements();
			enumeration.hasMoreElements();)
		{
			ConditionPanel p = (ConditionPanel)enumeration.nextElement();
			// The first type entry maps to -1, a text pattern; for example index 3 gives type 2
			// and expects a number.
			int type = p.type.getSelectedIndex()-1;
			long value = -1;
			String pattern = null;
			if (type < 0)
			{
				pattern = p.value.getText();
				// Rows with empty pattern text are skipped rather than stored.
				if (pattern == null || pattern.length() == 0) continue;
			}
			else
			{
				// Unparsable text leaves value at -1, so both "abc" and "-5" end with a negative
				// value and the row is skipped.
				try { value = Long.parseLong(p.value.getText()); } catch (NumberFormatException e) { }
				if (value < 0) continue;
			}
			filter.addCondition(p.compare.getSelectedIndex()-1, type, value, pattern, p.negate.isSelected());
		}
		// No usable rows means no filter: apply then passes null to the report, and save writes
		// nothing.
		if (filter.conditions.size() == 0) filter = null;
	}

	void apply()
	{
		// Rebuilding from the rows picks up any edits made since the last apply.
		createFilter();
		report.setFilter(filter);
		if (table != null) table.redraw();
	}

	void save()
	{
		// Builds from the current rows, so what is saved is what is on screen, not the last
		// applied filter.
		createFilter();
		if (filter == null) return;
		File file = getFile(false);
		if (file == null)
		{
			return;
		}
		SerializationOutput soo = null;
		try
		{
			soo = new ObjectSerializationOutputStream(new FileOutputStream(file));
			filter.writeOn(soo);
		}
		catch (IOException ioe)
		{
			// Write failures are only logged; no message is shown.
			AppLogger.logException(ioe);
		}
		finally
		{
			try
			{
				// soo is still null if opening the file failed, so nothing is closed then; close
				// failures are swallowed.
				if (soo != null)
					soo.close();
			}
			catch (IOException ioe) {}
		}
	}

	void load()
	{
		File file = getFile(true);
		if (file == null)
		{
			return;
		}
		SerializationInput si = null;
		try
		{
			si = new ObjectSerializationInputStream(new FileInputStream(file));
			// setFilter replaces the rows with the loaded conditions but does not apply them; that
			// waits for OK in showFilters.
			setFilter(Filter.readFrom(si));
		}
		catch (ClassNotFoundException cnfe)
		{
			AppLogger.logException(cnfe);
		}
		catch (IOException ioe)
		{
			AppLogger.logException(ioe);
		}
		finally
		{
			try
			{
				if (si != null)
					si.close();
			}
			catch (IOException ioe) {}
		}
	}

	File getFile(boolean load)
	{
		JFileChooser fc = new JFileChooser();
		// The chooser starts in the application's sticky directory when that feature is
		// registered, otherwise in Swing's default directory.
		StickyDirectoryManager manager = (StickyDirectoryManager)App.getApp().getFeature(StickyDirectoryManager.class);
		if (manager != null)
		{
			fc.setCurrentDirectory(new File(manager.getStickyDirectory()));
		}

		fc.setDialogTitle(load?STR_LOAD_FILTER2:STR_SAVE_FILTER);
		// The .wkf filter is added and preselected, so by default only filter files are listed.
		FileFilter wkf = new ExtensionFileFilter(NL_WKF, STR_REPORT_FILTERS);
		fc.addChoosableFileFilter(wkf);
		fc.setFileFilter(wkf);

		if (load)
		{
			fc.setApproveButtonText(STR_LOAD);
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				return fc.getSelectedFile();
			}
		}
		else if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			// Saving appends the extension when it is missing: "mine" becomes "mine.wkf" in the
			// same directory, while "mine.wkf" is kept as is.
			if (file.getName().endsWith(NL_WKF2)) return file;
			return new File(file.getParentFile(), file.getName()+NL_WKF2);
		}
		// Null means the chooser was cancelled or closed, and callers then do nothing.
		return null;
	}
}
