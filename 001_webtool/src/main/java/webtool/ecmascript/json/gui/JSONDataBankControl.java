/*
 * Builds the JSON data bank editor: a sample JSON shown as literal text and as a tree, a column of
 * Add/Remove/Modify buttons, and a two-column table of the bank's extractions and their writable
 * columns. The table model reads every cell straight from the JSONDataBank tool, so after the bank
 * changes the code fires a TableModelEvent on the same model to redraw it. Button clicks go to
 * addRows, deleteRow and editSelectedXPaths. Table selection changes and switches to the tree tab
 * go to updateButtons, which keeps Remove and Modify in step with whether a row is selected.
 */
package webtool.ecmascript.json.gui;

import com.ellelia.gui.AddRemoveModifyButtonPanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.OkCancelApplyableDialog;
import com.ellelia.gui.OkListener;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;
import webtool.data.WritableColumn;
import webtool.ecmascript.json.JSONDataBank;
import webtool.ecmascript.json.JSONExtraction;
import webtool.ecmascript.json.JSONUtil;

public class JSONDataBankControl extends HelpfulToolControl implements OkListener {
	private static final String NL_JSON = "JSON"; 
	private static final String STR_DATA_SOURCE_COLUMN_NAME = WebtoolConstants.get("datasource.column.name");
	private static final String STR_PROPERTY = WebtoolConstants.get("property");
	private static final String STR_MODIFY = WebtoolConstants.get("modify");

	private static final String STR_EXPECTED_JSON = WebtoolConstants.get("expected.json");
	protected static final String STR_SWITCH_TO_TREE = WebtoolConstants.get("switch.to.tree.view");
	protected static final String STR_CANNOT_ADD = WebtoolConstants.get("cannot.add.xpath");

	private static final String STR_LITERAL = WebtoolConstants.get("literal");
	
	private JTextArea literalView;
	private JSONTreeControl elementPanel;
	/**
	 * One model instance, used both by the table and by every refresh event fired after the bank
	 * is edited.
	 */
	private TableModel tableModel;
	protected JTable extractionTable;
	protected JTabbedPane expectedTabbedPanel;
	private JPanel selectedPanel;
	private JPanel mainPanel;
	protected JPanel itemsPanel;
	private JLabel expectedJSON;
	private AddRemoveModifyButtonPanel buttonPanel;

	public JSONDataBankControl(JSONDataBank aTool) {
		super(aTool, "jsondb.htm");
	}

	/**
	 * Puts the main panel in the next row of the inherited grid bag and lets it stretch both ways
	 * to take the space that is left.
	 */
	protected void addSubpanels() {
		super.addSubpanels();
		c.gridx = 0;
		c.gridy++;
		initMainPanel();
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		bag.setConstraints(mainPanel, c);
		add(mainPanel, true);
	}
	
	/**
	 * Lays out three cells on one grid row: tabs at gridx 0 and table at gridx 2, both stretching,
	 * with the buttons between them at their natural size. The shared constraints object c is
	 * changed between calls, which works because GridBagLayout.setConstraints keeps its own copy.
	 */
	private void initMainPanel() {
		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel = new JPanel(mainLayout);

		JPanel expectedJSONPanel = new JPanel(new BorderLayout());
		expectedTabbedPanel = getExpectedJSONTabbedPanel();
		expectedTabbedPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Index 1 is the tree tab, so switching to it rebuilds the tree from whatever is
				// now typed in the literal tab.
				if (expectedTabbedPanel.getSelectedIndex()==1) {
					updateTree();
					updateButtons();
				}
			}
		});
		expectedJSON = new JLabel(STR_EXPECTED_JSON);
			expectedJSONPanel.add(expectedJSON, BorderLayout.NORTH);
		expectedJSONPanel.add(expectedTabbedPanel, BorderLayout.CENTER);
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		mainLayout.setConstraints(expectedJSONPanel, c);
		mainPanel.add(expectedJSONPanel);

		initButtonPanel();
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		mainLayout.setConstraints(buttonPanel, c);
		mainPanel.add(buttonPanel);

		JPanel listPanel = getExtractionPanel();
		selectedPanel = new JPanel(new BorderLayout());
		selectedPanel.add(listPanel);
		c.weightx = 1;
		c.weighty = 1;
		c.gridx = 2;
		c.fill = GridBagConstraints.BOTH;
		mainLayout.setConstraints(selectedPanel, c);
		mainPanel.add(selectedPanel);
    	// Called last because it reads extractionTable, which getExtractionPanel has only just
    	// created.
    	updateButtons();
	}

	private void initButtonPanel() {
		buttonPanel = new AddRemoveModifyButtonPanel() {
			public void onAdd() {
				// Add is ignored unless the tree tab (index 1) is the one showing.
				if (expectedTabbedPanel.getSelectedIndex()==1) {
					addRows();
				}
			}
			public void onRemove() {
				int sel = extractionTable.getSelectedRow();
				if (sel != -1) {
					deleteRow(sel);
				}
			}
			public void onModify() {
				int selectedIndex = extractionTable.getSelectedRow();
				// getSelectedRow gives -1 when nothing is selected. Reselecting afterwards puts
				// the selection back on the edited row after the OK refresh.
				if (selectedIndex >= 0) {
					editSelectedXPaths();
					extractionTable.changeSelection(selectedIndex, 0, false, false);
				}
			}
		};
	}

	/**
	 * getConfigurations supplies the selected row's extraction and column to the dialog.
	 * Registering this control as OK listener makes onOk redraw the table once the dialog is
	 * accepted.
	 */
	protected final void editSelectedXPaths(){
			OkCancelApplyableDialog dialog = new OkCancelApplyableDialog(new ApplyableConfigurationPanel(getConfigurations(),this), STR_MODIFY) {
				@Override
				public Dimension getPreferredSize() {
					return new Dimension(600, 550);
				}
			};
				dialog.addOkListener(this);
			dialog.display();
	}
	
	/**
	 * A TableModelEvent built from the model alone marks every row as changed, so the edited
	 * property and column names are redrawn.
	 */
	public final void onOk(Object okObject) {
		extractionTable.tableChanged(new TableModelEvent(tableModel));			
	}	
	
	/**
	 * Returns the selected row's extraction at index 0 and its writable column at index 1. Before
	 * returning it hands that column the names of all of the tool's writable columns, copied into
	 * a new Vector. A row must be selected: with -1, Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Vector getConfigurations(){
		Vector ret = new Vector<>();
		int row = extractionTable.getSelectedRow();
		JSONExtraction extraction = (JSONExtraction) ((JSONDataBank) tool)
				.getExtractions().elementAt(row);
		ret.add(extraction);
		WritableColumn column = (WritableColumn) ((JSONDataBank) tool)
				.getWritableColumn(row);
		JSONDataBank theTool = (JSONDataBank) tool;
		Set dsNames = theTool.getWritableColumnNames();
		column.setWritableColumnNames(new Vector<>(dsNames));
		ret.add(column);
		return ret;
	}

	/**
	 * When StringUtil.hasContent rejects the text, the tree keeps what it showed before instead of
	 * being rebuilt.
	 */
	protected void updateTree() {
		String jsonStatement = literalView.getText();
		if(StringUtil.hasContent(jsonStatement)){
			JSONTreeNode treeNode = JSONUtil.createNodes(jsonStatement);
			elementPanel.update(treeNode);
		}
	}
	
	/**
	 * Creates the literal tab at index 0 and the tree tab at index 1, both built from the tool's
	 * stored JSON. A null stored value is shown as empty text.
	 */
	private JTabbedPane getExpectedJSONTabbedPanel() {
		JTabbedPane expectedPanel = new JTabbedPane(JTabbedPane.BOTTOM);
		String stmt = "";
		if (((JSONDataBank) tool).getJsonObject()!=null) {
			stmt = ((JSONDataBank) tool).getJsonObject();
		}
		literalView = new JTextArea(stmt, 10, 35);
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().setView(literalView);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		expectedPanel.addTab(STR_LITERAL, scroll);
		JSONTreeNode treeNode = JSONUtil.createNodes(literalView.getText());
		JSONTreeModel model = new JSONTreeModel(treeNode);
		elementPanel = new JSONTreeControl(model);
		JScrollPane scroll2 = new JScrollPane();
		scroll2.getViewport().setView(elementPanel);
		scroll2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		expectedPanel.addTab(NL_JSON, scroll2);
		// This selection fires before initMainPanel attaches its change listener, so it does not
		// call updateTree or updateButtons.
		expectedPanel.setSelectedIndex(1);
		return expectedPanel;
	}

	private JPanel getExtractionPanel() {
		JPanel extractionPanel = new JPanel(new BorderLayout());
		extractionPanel.setPreferredSize(new Dimension(300, 200));
		tableModel = getExtractTableModel();
		extractionTable = new JTable(tableModel);
		// A double-click runs the same path as the Modify button, but only while the table is
		// enabled.
		extractionTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent me) {
				if (extractionTable.isEnabled() && me.getClickCount() == 2) {
					buttonPanel.onModify();
				}
			}
		});

		extractionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent event) {
				// Waits until the selection stops adjusting, so the buttons are updated once per
				// change rather than on every drag step.
				if (!event.getValueIsAdjusting()) {
					updateButtons();
				}
			}
		});
		// Preselecting the first row means Remove and Modify start enabled whenever the bank
		// already holds extractions.
		if(((JSONDataBank) tool).getExtrationsSize()>0)
			extractionTable.changeSelection(0, 0, false, false);
		JScrollPane scroll = new JScrollPane(extractionTable);
		scroll.setPreferredSize(new Dimension(500, 200));
		extractionPanel.add(scroll, BorderLayout.CENTER);
		return extractionPanel;
	}

	/**
	 * Row i reads extraction i from getExtractions and writable column i from getWritableColumn,
	 * so the tool's two lists must stay the same length and in the same order. Column 0 shows the
	 * extraction's display statement and column 1 the column's display name. Any other column
	 * index gets an empty header.
	 */
	protected TableModel getExtractTableModel() {
		return new AbstractTableModel() {
			public int getColumnCount() {
				return 2;
			}
			public int getRowCount() {
				return ((JSONDataBank) tool).getExtrationsSize();
			}
			public String getColumnName(final int columnIndex) {
				String returnVal = "";
				switch (columnIndex) {
				case 0:
					returnVal = STR_PROPERTY;
					break;
				case 1:
					returnVal = STR_DATA_SOURCE_COLUMN_NAME;
					break;
				}
				return returnVal;
			}
			
			public Object getValueAt(final int row, final int col) {
				JSONExtraction selected = (JSONExtraction) ((JSONDataBank) tool)
						.getExtractions().elementAt(row);
				if (col == 0) {
					return selected.getJsonStatementToDisplay();
				} else {
					WritableColumn selectedColumn = (WritableColumn) ((JSONDataBank) tool)
							.getWritableColumn(row);
					return selectedColumn.getDisplayName();
				}
			}

			public void setValueAt(Object value, final int row,final int col) {
				JSONExtraction selected = (JSONExtraction) ((JSONDataBank) tool)
				.getExtractions().elementAt(row);
				if (col == 0) {
					List<String> json = new Vector<>();
					json.add(value.toString());
				}
			}
		};
	}

	/**
	 * Commits a cell edit still in progress so its value reaches the model.
	 */
	public void apply() {
		if (extractionTable.getCellEditor() != null) {
			extractionTable.getCellEditor().stopCellEditing();			
		}
	}
	
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		buttonPanel.setEnabled(enable);
		extractionTable.setEnabled(enable);
		Color gridColor = null;
		if (enable) {
			gridColor = Color.black;
		} else {
			gridColor = Color.gray;
		}
		extractionTable.setGridColor(gridColor);
		Color textColor = null;
		if (enable) {
			textColor = Color.black;
		} else {
			textColor = Color.gray;
		}
		extractionTable.getTableHeader().setForeground(textColor);
		extractionTable.setForeground(gridColor);
		literalView.setEnabled(enable);
		expectedTabbedPanel.setEnabled(enable);
		elementPanel.setEnabled(enable);
		// Disabling already switches the buttons off through buttonPanel.setEnabled, so their
		// selection-based state is only recomputed when the panel is enabled.
		if(enable){
	    	updateButtons();			
		}

	}

	public final void addRows() {
		TableModel model = tableModel;
		JSONDataBank bank = ((JSONDataBank) tool);
		elementPanel.getSelectedNode();
		List<String> list = new Vector<>();
		if(!list.isEmpty()){
			JSONExtraction extraction = null;
			// After a successful add, the current selection is kept. If nothing was selected, the
			// new last row is chosen instead: with 3 rows and no selection, the table grows to 4
			// and row 3 is selected.
			if (bank.addSelectedExtract(extraction)) {
				bank.addWritableColumn(extraction,extraction.getJsonStatementToDisplay());
				int sel = extractionTable.getSelectedRow();
				extractionTable.tableChanged(new TableModelEvent(model));
				if (sel == -1) {
					sel = model.getRowCount() - 1;
				}
				extractionTable.changeSelection(sel, 0, false, false);				
			}
		}
	}
	
	protected void updateButtons() {
		JTable table = extractionTable; 
		// With no row selected, Remove and Modify are turned off. With a selection they are turned
		// on, provided the table has rows.
		if (table.getSelectedRow() == -1) {
			buttonPanel.enableRemove(false);
			buttonPanel.enableModify(false);
		} else {
			int rowsInTable = table.getRowCount();
			if (rowsInTable > 0) {
				buttonPanel.enableRemove(true);
				buttonPanel.enableModify(true);
			}
		}
	}
	
	/**
	 * Removes the extraction and its writable column at the same index, which keeps the two lists
	 * aligned. After the refresh, selection stays on the same index or moves to the new last row.
	 * For example, with 3 rows, deleting index 2 selects index 1, while deleting index 0 selects
	 * the row that moved up into index 0.
	 */
	protected void deleteRow(final int row) {
		int pathsSize = 0;
		JSONDataBank jsonTool = (JSONDataBank)tool;
		jsonTool.removeSelectedExtract(row);
		jsonTool.removeWritableColumn(row);
		pathsSize = jsonTool.getExtrationsSize();
		extractionTable.tableChanged(new TableModelEvent(tableModel));
		if (row >= pathsSize) {
			extractionTable.changeSelection(pathsSize - 1, 0, false, false);
		} else {
			extractionTable.changeSelection(row, 0, false, false);
		}
		// Drops any open edit so its text is not written into the row that has shifted into this
		// index.
		if (extractionTable.getCellEditor() != null) {
			extractionTable.getCellEditor().cancelCellEditing();
		}
	}

}
