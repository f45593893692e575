/*
 * Builds the configuration panel for an XMLOutputTool: the expected XML message tree on the left,
 * add/remove/modify buttons in the middle, and on the right a table of XPaths to extract, plus an
 * alter table on a second tab when alteration is allowed. Both table models read their rows
 * straight from the tool, so every add, delete or dialog edit first changes the tool and then
 * fires tableChanged to redraw. getSelectedTable picks the table by the visible tab, and the
 * buttons, add and delete all act on that table. apply copies the checkbox and text field states
 * back into the tool.
 */
package webtool.xml;

import com.ellelia.gui.AddRemoveModifyButtonPanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.OkCancelApplyableDialog;
import com.ellelia.gui.OkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;
import webtool.data.WritableColumn;
import webtool.traffic.Message;
import webtool.traffic.MessageControl;

public abstract class XMLOutputToolControl extends HelpfulToolControl 
	implements XPathAdder, OkListener {
	
	/**
	 * The label text is built by inserting the localised expected-XML label into a compound save
	 * string.
	 */
	private static final String STR_SAVE_EXPECTED_XML = 
		WebtoolConstants.get("save.compound", WebtoolConstants.get("expected.xml"));
	private static final String STR_CANONICALIZE_XML_OUTPUT = 
		WebtoolConstants.get("canonicalize.xml.output");
	private static final String STR_EXPECTED_XML = WebtoolConstants.get("expected.xml");
	protected static final String STR_SELECTED_XPATHS = WebtoolConstants.get("selected.xpaths");
	protected static final String STR_XPATH_TARGET = WebtoolConstants.get("xpath.target");
	protected static final String STR_XPATH_MODE = WebtoolConstants.get("xpath.mode");
	protected static final String STR_ALTERATION = WebtoolConstants.get("alteration");
	protected static final String STR_ALLOW_ALTERATION = WebtoolConstants.get("allow.alteration");
	private static final String STR_EXTRACT = WebtoolConstants.get("extract");
	private static final String STR_ALTER = WebtoolConstants.get("alter");
	protected static final String STR_ALTER_VALUE = WebtoolConstants.get("value");
	private static final String STR_MODIFY = WebtoolConstants.get("modify");
	protected static final String STR_EXTRACT_EMPTY_AS = WebtoolConstants.get("extract.empty.as");

	/**
	 * Initial value given to every new row of the alter table by addRows.
	 */
	private static final String NL_DEFAULT_ALTER_VALUE = "ALTERED";

	/**
	 * The extract table and the alter table use separate column index sets, so TARGET_COLUMN and
	 * ALTER_XPATH_MODE_COLUMN are both 1 but refer to different tables.
	 */
	protected static final int XPATH_COLUMN = 0;
	protected static final int TARGET_COLUMN = 1;
	protected static final int EXTRACT_XPATH_MODE_COLUMN = 2;
	protected static final int ALTER_XPATH_MODE_COLUMN = 1;
	protected static final int ALTER_METHOD_COLUMN = 2;
	protected static final int ALTER_VALUE_COLUMN = 3;

	/**
	 * Shows the expected XML tree and holds the user's XPath selection; it is also applied and
	 * enabled together with this panel.
	 */
	private MessageControl messageControl;

	protected JTable extractTable;
	protected JTable alterTable;
	protected TableModel extractModel;
	protected TableModel alterModel;
	private JScrollPane extractPane;
	private JScrollPane alterPane;
	private JPanel messagePanel;
	private JPanel selectedPanel;
	private JPanel mainPanel;
	protected JPanel itemsPanel;
	private JLabel expectedXML;
	/**
	 * Null whenever the alter tab is not shown; getSelectedTable then always falls back to the
	 * extract table.
	 */
	private JTabbedPane combinedPane;

	private AddRemoveModifyButtonPanel buttonPanel;

	protected JCheckBox canonicalizeOutputBox;
	protected JCheckBox saveExpectedXMLBox;
	private JCheckBox allowAlterationBox;
	protected JCheckBox extractEmptyElementsBox;
	protected JTextField emptyElementReplacementField;

  public XMLOutputToolControl(XMLOutputTool aTool, String help) { 
   super (aTool, help); 
  }

	/**
	 * initMainPanel reuses and changes the inherited constraints c, so the weights and fill are
	 * set again afterwards for mainPanel. updateButtons runs only after both tables and the button
	 * panel exist.
	 */
	protected void addSubpanels () {
		super.addSubpanels();
		c.gridx = 0;
		c.gridy++;
		initMainPanel();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		bag.setConstraints(mainPanel, c);
		add(mainPanel, true);
		nameField.getTextField().setEnabled(true);
		updateButtons();
		addExtraItems();
	}
	
	private void initMainPanel() {
		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel = new JPanel(mainLayout);

		// Each child sets its own weights and fill on the shared c before being added, because
		// values left by the previous child would otherwise carry over.
		initMessagePanel();
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
				c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		mainLayout.setConstraints(messagePanel, c);
		mainPanel.add(messagePanel);

		initButtonPanel();
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		mainLayout.setConstraints(buttonPanel, c);
		mainPanel.add(buttonPanel);

		initExtractTable();
		initAlterTable();

		selectedPanel = new JPanel(new BorderLayout());

		// the alter table is only offered in a tab when alteration is allowed
		if (((XMLOutputTool)tool).getAllowAlteration())
			combinedPane = createTabbedPane(selectedPanel);
		else {
			selectedPanel.add(extractPane);
		}


		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 2;
		c.fill = GridBagConstraints.BOTH;
		mainLayout.setConstraints(selectedPanel, c);
		mainPanel.add(selectedPanel);
	}
	
	/**
	 * The local c shadows the inherited constraints, so this layout leaves the outer grid
	 * untouched.
	 */
	private void initMessagePanel() {
		boolean estimated = false;
		messagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 0);
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		Message msg = ((XMLOutputTool)tool).getXMLMessage();
		// An empty message is filled in by ExpectedXMLUtil, and its result tells whether that
		// content was only estimated; the warning label is shown only in that case.
		if (!msg.hasContent())
			estimated = ExpectedXMLUtil.setContents(msg, getTool());			
		msg.setShowTreeOnly(true);
		messageControl = new MessageControl(msg, 0);
		expectedXML = new JLabel(STR_EXPECTED_XML);
		messagePanel.add(expectedXML, c);

		// REMAINDER is still in effect when messageControl is added, so the tree spans the full
		// row below the label.
		c.gridwidth = GridBagConstraints.REMAINDER;
		if (estimated)
			messagePanel.add(new ExpectedXMLWarningLabel(this), c);

		c.gridy++;
		c.weighty = 1.0;
		messagePanel.add(messageControl, c);
	}

	private void initButtonPanel() {
		buttonPanel = new AddRemoveModifyButtonPanel() {
				public void onAdd() { messageControl.addSelectedXPaths(); }
				// Remove and modify do nothing when the current table has no selected row (-1).
				public void onRemove() { 
					int sel = getSelectedTable().getSelectedRow();
					if (sel != -1) 
						deleteRow(sel); 
				}
				public void onModify() {
					int sel = getSelectedTable().getSelectedRow();
					if (sel != -1) 
						editSelectedXPaths();
				}
			};
	}

	/**
	 * The first row is preselected only when the tool already has extract paths, so the buttons
	 * start enabled for an existing configuration.
	 */
	protected final void initExtractTable() {
		extractModel = getExtractTableModel();
		extractTable = new JTable(extractModel);
		ListSelectionModel selectionModel = extractTable.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (((XMLOutputTool)tool).getExtractPathsSize() > 0)
			extractTable.changeSelection(0, 0, false, false);
		extractTable.addMouseListener(new MouseAdapter() { 
				// A double click opens the edit dialog only while the table is enabled, matching
				// setEnabled.
				public void mouseClicked(MouseEvent me) {
					if (extractTable.isEnabled()) {
						if (me.getClickCount() == 2) 
							editSelectedXPaths();
					}
				}
			});
		extractTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) { 
					// Intermediate events fired while a selection is being dragged are skipped;
					// only the settled selection updates the buttons.
					if (!event.getValueIsAdjusting()) 
						updateButtons(); 
				}
			});
		extractPane = new JScrollPane(extractTable);
		extractPane.setPreferredSize(new Dimension(300, 200));
	}

	private void initAlterTable() {
		alterModel = getAlterTableModel();
		alterTable = new JTable(alterModel);
		ListSelectionModel selectionModel = alterTable.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (((XMLOutputTool)tool).getAlterPathsSize() > 0)
			alterTable.changeSelection(0, 0, false, false);
		alterTable.addMouseListener(new MouseAdapter() { 
				public void mouseClicked(MouseEvent me) {
					if (alterTable.isEnabled()) {
						if (me.getClickCount() == 2) 
							editSelectedXPaths();
					}
				}
			});
		alterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) { 
					if (!event.getValueIsAdjusting()) 
						updateButtons(); 
				}
			});
		alterPane = new JScrollPane(alterTable);
		alterPane.setPreferredSize(new Dimension(300, 200));
	}
	
	protected abstract TableModel getExtractTableModel();
										 
	/**
	 * Shows a single read-only column with the short form of each alter XPath; the row count is
	 * asked from the tool each time, so the model never holds a copy.
	 */
	protected TableModel getAlterTableModel() {
		return new AbstractTableModel() {						
				public int getColumnCount() { return 1; }
				public int getRowCount() {
					return ((XMLOutputTool)tool).getAlterPathsSize();
				}
				public Object getValueAt(int row, int col) {
					SelectedAlterXPath selectedPath = 
						((XMLOutputTool)tool).getSelectedAlterXPath(row);
					return selectedPath.getShortXPath();
				}
				public String getColumnName(int columnIndex) { 
					String returnVal = "";
					// Any column other than 0 gets an empty header.
					switch (columnIndex) {
					case(0):
						returnVal = STR_SELECTED_XPATHS;
						break;
					}
					return returnVal; 
				}
				public boolean isCellEditable(int row, int col) { return false; }
			};
	}

	/**
	 * Clearing selectedPanel first matters because both branches add a fresh child to it.
	 */
	private void toggleSelectedPanel() {
		selectedPanel.removeAll();
		if (allowAlterationBox.isSelected())
			combinedPane = createTabbedPane(selectedPanel);
		else {
			// Emptying the old tabbed pane releases extractPane, and setting combinedPane to null
			// makes getSelectedTable return the extract table again.
			combinedPane.removeAll();
			combinedPane = null;
			selectedPanel.add(extractPane);
			selectedPanel.revalidate();
			selectedPanel.repaint();
		}
		// Called last so the buttons follow the selection of whichever table is now visible.
		updateButtons();
	}

	protected void addExtraItems() {
		itemsPanel = new JPanel();
		canonicalizeOutputBox = 
			new JCheckBox(STR_CANONICALIZE_XML_OUTPUT, 
										((XMLOutputTool)tool).getCanonicalizeOutput());		
		saveExpectedXMLBox = new JCheckBox(STR_SAVE_EXPECTED_XML, 
																			 ((XMLOutputTool)tool).getSaveExpectedXML());
		allowAlterationBox = new JCheckBox(STR_ALLOW_ALTERATION, 
																			 ((XMLOutputTool)tool).getAllowAlteration());
		allowAlterationBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					toggleSelectedPanel();
				}
			});
		extractEmptyElementsBox = new JCheckBox(STR_EXTRACT_EMPTY_AS,
		                                        ((XMLOutputTool)tool).getExtractEmptyElements());
		emptyElementReplacementField = 
		    new JTextField(((XMLOutputTool)tool).getEmptyElementReplacement(), 20);
		// The replacement text only applies when empty elements are extracted, so the field starts
		// enabled only if that box is checked, and the listener below keeps the two in step.
		emptyElementReplacementField.setEnabled(extractEmptyElementsBox.isSelected());		
		extractEmptyElementsBox.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent event) {
                                        emptyElementReplacementField.setEnabled(
                                                    extractEmptyElementsBox.isSelected());
                                }
                        });		
		itemsPanel.add(saveExpectedXMLBox);
		itemsPanel.add(canonicalizeOutputBox);
		itemsPanel.add(allowAlterationBox);
		itemsPanel.add(extractEmptyElementsBox);
		itemsPanel.add(emptyElementReplacementField);
		c.gridx = 0;
		c.gridy++;
		
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		bag.setConstraints(itemsPanel, c);
		add(itemsPanel, true);
	}

	/**
	 * Adds to whichever table is visible. An extract row carries the given XPath, target, mode and
	 * column name; an alter row uses only the XPath, with fixed numbers 1 and 0 and the default
	 * value. When the tool rejects the path, neither table nor selection changes.
	 */
	public final void addRows(String xpath, String name, int mode, int target) {
		JTable table = getSelectedTable();
		TableModel model = table.getModel();
		boolean success = false;
		if (table == extractTable)
			success = ((XMLOutputTool)tool).addSelectedExtract(new SelectedXPath(xpath, target, mode), 
																												 new WritableColumn(name));
		else
			success = ((XMLOutputTool)tool).addSelectedAlter
				(new SelectedAlterXPath(xpath, 1, 0, NL_DEFAULT_ALTER_VALUE));
		int sel = table.getSelectedRow();
		if (success) {
			table.tableChanged(new TableModelEvent(model));
			// With nothing selected, the last row is chosen; for example, after a fourth path is
			// added rowCount is 4 and row 3 is selected.
			if (sel == -1) sel = model.getRowCount() - 1;
			table.changeSelection(sel, 0, false, false);
		}
	}

	/**
	 * Removes the row from the tool and then keeps a nearby row selected, e.g. deleting row 2 of
	 * three leaves two paths, so row >= 2 and row 1 is selected; deleting row 0 of three keeps row
	 * 0 selected.
	 */
	protected void deleteRow(int row) {
		JTable table = getSelectedTable();
		TableModel model = table.getModel();
		int pathsSize = 0;
		XMLOutputTool xmlOutputTool = (XMLOutputTool)tool;
		if (table == extractTable) {
			xmlOutputTool.removeExtractPath(row);
			pathsSize = xmlOutputTool.getExtractPathsSize();
		}
		else {
			xmlOutputTool.removeAlterPath(row);
			pathsSize = xmlOutputTool.getAlterPathsSize();
		}
		table.tableChanged(new TableModelEvent(model));
		if (row >= pathsSize)
			table.changeSelection(pathsSize - 1, 0, false, false);
		else
			table.changeSelection(row, 0, false, false);
		// Any open cell editor is cancelled after the delete so it does not stay bound to a row
		// that is gone.
		if (table.getCellEditor() != null)
			table.getCellEditor().cancelCellEditing();
	}
	
	public void apply() {
		// Stopping the editors first commits half-typed cell values into the models before the
		// tool settings are written.
		if (extractTable.getCellEditor() != null)
			extractTable.getCellEditor().stopCellEditing();
		if (alterTable.getCellEditor() != null)
			alterTable.getCellEditor().stopCellEditing();
		messageControl.apply();
		((XMLOutputTool)tool).setCanonicalizeOutput(canonicalizeOutputBox.isSelected());
		((XMLOutputTool)tool).setSaveExpectedXML(saveExpectedXMLBox.isSelected());
		((XMLOutputTool)tool).setAllowAlteration(allowAlterationBox.isSelected());
		((XMLOutputTool)tool).setExtractEmptyElements(extractEmptyElementsBox.isSelected());
		((XMLOutputTool)tool).setEmptyElementReplacement(emptyElementReplacementField.getText());
	}
	
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		expectedXML.setEnabled(enable);
		messageControl.setEnabled(enable);
		extractTable.setEnabled(enable);
		alterTable.setEnabled(enable);
		extractPane.setEnabled(enable);
		extractPane.getVerticalScrollBar().setEnabled(enable);
		extractPane.getHorizontalScrollBar().setEnabled(enable);
		buttonPanel.setEnabled(enable);
		messageControl.setEnabled(enable);
		// Grids and cell text turn black when enabled and gray when disabled, so a disabled panel
		// reads as inactive.
		Color gridColor = null;
		if (enable) 
			gridColor = Color.black;
		else
			gridColor = Color.gray;
		extractTable.setGridColor(gridColor);
		alterTable.setGridColor(gridColor);
		Color textColor = null;
		if (enable)
			textColor = Color.black;
		else
			textColor = Color.gray;
		extractTable.setForeground(gridColor);
		alterTable.setForeground(gridColor);
		extractTable.getTableHeader().setForeground(textColor);
		alterTable.getTableHeader().setForeground(textColor);
		canonicalizeOutputBox.setEnabled(enable);
		saveExpectedXMLBox.setEnabled(enable);
		allowAlterationBox.setEnabled(enable);
		extractEmptyElementsBox.setEnabled(enable);
		// The replacement field stays disabled even when the panel is enabled unless its checkbox
		// is checked.
		emptyElementReplacementField.setEnabled(enable && extractEmptyElementsBox.isSelected());
		// Buttons are only recomputed on enable; on disable buttonPanel.setEnabled has already
		// switched them off.
		if (enable)
			updateButtons();
	}

	private JTable getSelectedTable() {
		JTable ret = extractTable;
		// Tab index 1 is the alter tab because createTabbedPane adds the extract pane first.
		if (combinedPane != null && combinedPane.getSelectedIndex() == 1)
			ret = alterTable;
		return ret;
	}
						
	private void updateButtons() {
		JTable table = getSelectedTable();
		// A row count of zero with a selected row leaves the buttons as they were.
		if (table.getSelectedRow() == -1) {
			buttonPanel.enableRemove(false);
			buttonPanel.enableModify(false);
		}
		else if (table.getRowCount() > 0){
			buttonPanel.enableRemove(true);
			buttonPanel.enableModify(true);
		}
	}

	/**
	 * Wraps the single configuration object for the given extract row in a Vector for
	 * ApplyableConfigurationPanel; subclasses may override it to offer more.
	 */
	protected Vector getSelectedXPathConfigurations(int row) {
		Vector ret = new Vector();
		ret.add(((XMLOutputTool)tool).getSelectedXPath(row));
		return ret;
	}
	
	protected Vector getAlterXPathConfigurations(int row) {
		Vector ret = new Vector();
		ret.add(((XMLOutputTool)tool).getSelectedAlterXPath(row));	
		return ret;
	}

	/**
	 * The row comes from the visible table, so the dialog edits that table's entry.
	 */
	protected final Vector getXPathConfigurations() {
		Vector ret = null;
		JTable table = getSelectedTable();
		int row = table.getSelectedRow();
		if (table == extractTable)
			ret = getSelectedXPathConfigurations(row);
		else
			ret = getAlterXPathConfigurations(row);
		return ret;
	}

	/**
	 * The dialog edits the configuration objects in place, and onOk is registered so the table is
	 * redrawn once the user confirms.
	 */
	protected final void editSelectedXPaths() {
		OkCancelApplyableDialog dialog = new OkCancelApplyableDialog(new ApplyableConfigurationPanel(
																																 getXPathConfigurations(), 
																																 this), 
																																 STR_MODIFY) {
				public Dimension getPreferredSize() {
					return new Dimension(600, 550);
				}
			};
		dialog.addOkListener(this);
		dialog.display();
 	}

	/**
	 * Redraws the whole current table, since the dialog may have changed any of the row's values.
	 */
	public final void onOk(Object okObject) {
		JTable table = getSelectedTable();
		table.tableChanged(new TableModelEvent(table.getModel()));
	}

	/**
	 * Tabs sit at the bottom; switching tabs recomputes the buttons because each table keeps its
	 * own selection.
	 */
	private JTabbedPane createTabbedPane(JPanel selectedPanel) {
		JTabbedPane pane = 
			new JTabbedPane(SwingConstants.BOTTOM);
		pane.add(STR_EXTRACT, extractPane);
		pane.add(STR_ALTER, alterPane);
		pane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateButtons();
				}
			});
		selectedPanel.add(pane);
		selectedPanel.revalidate();
		selectedPanel.repaint();
		return pane;
	}
}
