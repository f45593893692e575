package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.swing.FileInputControl;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Panel to display information from an Excel file for choosing
  * columns or sheets to be used.
  * 
  * @see ColumnViewerPanel
  * @see com.ellelia.data.ExcelWorkbookData
  * @see com.ellelia.data.ExcelSheetData
  */
class ExcelColumnViewerPanel extends ColumnViewerPanel {
	/**
	 * Panel that lets the user pick an Excel file, one of its sheets, and that sheet's columns.
	 */
	FileInputControl fic;
	JComboBox sheetBox;
	ExcelWorkbookData workbook;
	// need a reference to the sheet label so that we can
	// grey it out when necessary
	private JLabel label;
	
	/** Initialize components of this panel.
	  * 
	  * @param fic FileInputControl for choosing excel file
	  */
	ExcelColumnViewerPanel(final FileInputControl fic, DataSourceControl control) {
		super(fic, control);
		this.fic = fic;
	}
	
	/** Compose north component; fic on top, with combo box of sheets
	  * on bottom. Also adds a listener to the combo box so that the
	  * row range and column names follow the selected sheet.
	  */
	protected JComponent getNorthComponent(JComponent northComp) {
		// The north component must be a FileInputControl.
		final FileInputControl fic = (FileInputControl) northComp;
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		JPanel panel = new JPanel(bag);
		bag.setConstraints(fic, c);
		panel.add(fic);
		c.gridy = 1;
		c.gridwidth = 1;
		c.insets.left = 2;
		c.insets.right = 2;
		label = new JLabel(GuiConstants.get("sheet"));
		bag.setConstraints(label, c);
		panel.add(label);
		// The workbook comes from the existing Excel source. A null workbook is logged and
		// replaced by an empty one so the combo box can still be built.
		DataSourceImpl impl = control.getDataSource().getImpl();
		if (impl instanceof ExcelDataSourceImpl) {
			workbook = ((ExcelDataSourceImpl) impl).getWorkbookData();
			if (workbook == null) {
				final String NL_NULL = "Null ExcelWorkbookData!";
				AppLogger.firewall(NL_NULL);
				workbook = new ExcelWorkbookData();
			}
		} else {
			workbook = new ExcelWorkbookData();
		}
		sheetBox = new JComboBox(workbook.getSheetNames());
		sheetBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only when all rows are selected does the row range follow the chosen sheet, from
				// 1 to its row count.
				if (control.rows.all.isSelected()) {
					// Need to set the row count for this worksheet of excel file
					ExcelSheetData sheet = workbook.getSheet((String) e.getItem());
					if (sheet != null) {
						control.rows.maxRange = sheet.rows;
						control.rows.initRange(1, control.rows.maxRange);
					}
				}
				insertNames(workbook.getSheet((String) e.getItem()));
			}
		});
		// Restores the saved sheet, falling back to the first sheet when the saved name is not in
		// the box.
		if (impl instanceof ExcelDataSourceImpl && workbook.numberOfSheets() > 0) {
			String name = ((ExcelDataSourceImpl) impl).getSheetName();
			setSelectedSheet(name, 0);
			if (name == null) {
				insertNames(workbook.getSheetAtIndex(0));
			} else {
				insertNames(workbook.getSheet(getSheetName()));
			}
		}
		c.gridx = 1;
		c.weightx = 1.0;
		bag.setConstraints(sheetBox, c);
		panel.add(sheetBox);
		
		return panel;
	}
	
	/** Reads in the data from a correctly chosen file, but
	  * without changing the data source.
	  *
	  * @see com.ellelia.data.ColumnViewerPanel#insertNames()
	  */
	public void insertNames() throws DataSourceException {
		// readData replaces the workbook. The selection is saved before the box is refilled,
		// because removeAllItems clears it. It is then restored by name, or else by the same
		// index.
		readData();
		String name = (String) sheetBox.getSelectedItem();
		int index = sheetBox.getSelectedIndex();
		insertSheetNames(workbook);
		setSelectedSheet(name, index);
		insertNames(workbook.getSheet(getSheetName()));
	}
	
	/** @see com.ellelia.data.ColumnViewerPanel#createImpl()
	  */
	protected DataSourceImpl createImpl() {
		return new ExcelDataSourceImpl(fic.createRelativeLocation(), getSheetName(), workbook);
	}
	
	/** Reads the worksheet data from file.
	  *
	  * @see com.ellelia.data.ColumnViewerPanel#readData()
	  */
	protected Data readData() throws DataSourceException {
		workbook = ExcelDataSourceImpl.readSheetInfo(fic.getSelectedFile());
		return workbook.getSheet(getSheetName());
	}
	
	/** Reads the sheet information of the given file and shows
	  * the column names of the selected sheet.
	  */
	public void insertNames(BaseLocation file) throws DataSourceException {
		// Adding items to the emptied box selects the first one, so the columns shown are those of
		// the first sheet.
		workbook = ExcelDataSourceImpl.readSheetInfo(file);
		insertSheetNames(workbook);
		insertNames(workbook.getSheet(getSheetName()));
	}
	
	/** Returns the number of rows in the sheet indicated by
	  * the current combo box selection.
	  */
	public int rowCount() throws DataSourceException {
		// Throws when nothing is selected or the selected name has no sheet.
		ExcelSheetData sheet = workbook.getSheet((String) sheetBox.getSelectedItem());
		if (sheet != null) {
			return sheet.rows;
		}
		throw new DataSourceException();
	}
	
	/** Inserts the given sheet names into sheetBox. 
	  * 
	  * @param workbook a reference to the workbook whose data
	  *   has just been read into memory
	  */
	private void insertSheetNames(ExcelWorkbookData workbook) {
		sheetBox.removeAllItems();
		Iterator it = workbook.getSheetNames().iterator();
		while (it.hasNext()) {
			sheetBox.addItem((String) it.next());
		}
	}
	
	/** If the sheet name is valid, selects it as the combo
	  * box's selected item. Otherwise, selects the item at the
	  * given index if that index is valid.
	  */
	private void setSelectedSheet(String name, int index) {
		if (SwingUtil.containsValue(sheetBox, name)) {
			// selects sheet based on name passed in
			sheetBox.setSelectedItem(name);
		} else if (index > -1 && index < sheetBox.getItemCount()) {
			// if name is invalid, selects sheet from index
			sheetBox.setSelectedIndex(index);
		}
	}
	
	/** Returns the sheet name indicated in the combo box.
	  */
	public String getSheetName() {
		// Null when the box is empty.
		return (String) sheetBox.getSelectedItem();
	}
	
	/** Enables/disables the file chooser, the sheet combo box
	  * and its label along with the ColumnViewerPanel.
	  * 
	  * @see com.ellelia.data.ColumnViewerPanel#setEnabled(boolean)
	  */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		fic.setEnabled(enable);
		sheetBox.setEnabled(enable);
		label.setEnabled(enable);
	}
	
	/* Also applies the Excel data format to the source. */
	protected void updateSource(DataSource source) {
		// The Excel data format is applied after the generic update so that it takes precedence.
		super.updateSource(source);
		source.applyExcelDataFormat();
	}
}
