/*
 * Shows an editable table of element selections with Add and Remove buttons and a check box that
 * applies the action to the whole document. The caller's model owns the rows: each button handler
 * edits the model first and then sends the table a whole-table change event so the view rereads
 * it. Enablement always goes through setValues, which turns the table and buttons on only when the
 * panel is enabled and the check box is clear, and greys the grid, text and header otherwise. Call
 * apply before reading the model so that an open cell edit is committed.
 */
package webtool.xml.encryption;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

import webtool.app.WebtoolConstants;

public class ElementSelectionPanel extends JPanel {

  private static final String STR_ELEMENT_SELECTION = WebtoolConstants.get("element.selection");
  private static final String STR_ENCRYPT_ENTIRE_DOCUMENT = WebtoolConstants.get("encrypt.entire.document");
  private static final String STR_SIGN_ENTIRE_DOCUMENT = WebtoolConstants.get("sign.entire.document");	
  private static final String STR_ADD = WebtoolConstants.get("add2");
  private static final String STR_REMOVE = WebtoolConstants.get("remove");
   
  protected JTable table;
  protected ElementSelectionModel model;
  protected JButton addButton, removeButton;
  protected JScrollPane scroller;
  protected DisableableTitledBorder elementSelectionBorder;
  protected JCheckBox applyAllCheck;
  
  /**
   * Constructor.
   */
  public ElementSelectionPanel(ElementSelectionModel selectionModel, GridBagLayout bag) {
    // The same layout is passed to every SwingUtil.addComponent call below, so it must be the one
    // this panel uses.
    super(bag);
    model = selectionModel;
    
    elementSelectionBorder = new DisableableTitledBorder(null, STR_ELEMENT_SELECTION, TitledBorder.LEFT, TitledBorder.TOP);
    setBorder(elementSelectionBorder);
    
    table = model.createTable(model);
    JTableHeader header = table.getTableHeader();
    // Column reordering is off, so on-screen column positions stay the same as the model's column
    // order.
    header.setReorderingAllowed(false);
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(1, 1, 1, 1);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;

    // check box to apply all 	
    // input selection is only enabled when the "apply-all" check box is not selected.
   	if ( model.getAction() == 1)
   		applyAllCheck = new JCheckBox( STR_SIGN_ENTIRE_DOCUMENT );
   	else
   		applyAllCheck = new JCheckBox( STR_ENCRYPT_ENTIRE_DOCUMENT );
   	SwingUtil.addComponent(this, applyAllCheck  , bag, constraints, 0, 0, 1, 1);
   	
   	// input selection
    scroller = new JScrollPane(table);
    bag.setConstraints(scroller, constraints);
   	SwingUtil.addComponent(this, scroller  , bag, constraints, 1, 0, 0, 3);
    
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weighty = 1.0;
    
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    addButton = new JButton(STR_ADD);
    addButton.setMnemonic('A');
    
    removeButton = new JButton(STR_REMOVE);
    removeButton.setMnemonic('R');
    // Starts disabled; the listeners below enable it once the model has rows.
    removeButton.setEnabled(false);
     
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    
    SwingUtil.addComponent(this, buttonPanel, bag, constraints, 4, 0, 0, 1);
    
    addButton.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  model.addNewEntry();
          // A whole-table event makes the view pick up the new row count.
          table.tableChanged(new TableModelEvent(model));
          removeButton.setEnabled(model.getRowCount() > 0);
        }
    });
    
    removeButton.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  int[] rows = table.getSelectedRows(); 
    	  if (rows.length == 0) {
    	    return;
    	  }
    	  // Rows are removed from the highest index down, since getSelectedRows is ascending and
    	  // removing a lower row first would shift the later ones.
    	  for (int i = rows.length - 1; i >= 0; i--) {
    		model.removeRow(rows[i]);
          }
          table.tableChanged(new TableModelEvent(model));
          table.clearSelection();
          // Keeps a nearby row selected: with rows 3 and 4 of 5 removed, 3 rows remain, so row 2
          // is selected; removing 1 and 3 of 5 reselects row 1; removing every row from 0 selects
          // nothing.
          if (table.getRowCount() > rows[0]) {
            table.setRowSelectionInterval(rows[0], rows[0]);
          } else if (rows[0] != 0) {
          	table.setRowSelectionInterval(rows[0] - 1, rows[0] - 1);
          }
    	}
    });
    
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
          // Uses only the row count, so Remove stays on while rows exist even if none is selected.
          removeButton.setEnabled(model.getRowCount() > 0);
          header.resizeAndRepaint();
        }
    });
    
    applyAllCheck.addChangeListener( new ChangeListener() {
    	public void stateChanged(ChangeEvent e) {
    	  // Checking the box passes false, which turns off the table, the buttons and the panel's
    	  // own enabled flag; clearing it passes true.
    	  setValues( !applyAllCheck.isSelected() );
    	}
    });
  }
  
  /**
   * Returns the checkbox for "apply-to all".
   */
  public JCheckBox getApplyAllCheck() {
	return applyAllCheck;  
  }
  
  /**
   * Update the container of this property panel when model data is changed. 
   */
  public void tableChanged() {
    // For callers that changed the model directly and need the view to reread every row.
    table.tableChanged(new TableModelEvent(model));
  }
  
  /**
   * {@inheritDoc}
   */
  public void setEnabled( boolean enable ) {
  	elementSelectionBorder.setEnabled(this, enable);
  	applyAllCheck.setEnabled( enable );
  	// The panel's own enabled state is set at the end of setValues.
  	setValues( enable );
  }
  
  /**
   * Update GUI component state. 
   */
  public void setValues( boolean enable ) {
  	boolean applyAll = applyAllCheck.isSelected();

  	// Active means enabled and not applying to the whole document; the same condition drives every
  	// control here.
  	scroller.setEnabled(enable && !applyAll);
	scroller.getVerticalScrollBar().setEnabled(enable && !applyAll);
	scroller.getHorizontalScrollBar().setEnabled(enable && !applyAll);
  	addButton.setEnabled(enable && !applyAll);
  	// Remove also needs at least one row in the model.
  	removeButton.setEnabled(enable && !applyAll && model.getRowCount() > 0);
  	table.setEnabled(enable && !applyAll);
  	    	
  	Color color = null;
  	// table border color to handle "disabling".
	if ( enable && !applyAll ) color = Color.black; 
	else color = Color.gray;
	table.setGridColor( color );

	color = null;
	// table text color to handle "disabling".
	if ( enable && !applyAll ) color = Color.black; 
	else color = Color.gray;
	table.setForeground( color );

	// Header text color.
	JTableHeader header = table.getTableHeader();
	// The header reuses the text colour chosen just above.
	header.setForeground( color );
	super.setEnabled( enable );
  }
  
  /**
   * For testing.
   */
  public static void main(String[] args) {
  	showTestContainer();
  }
  
  /**
   * For testing.
   */
  public static void showTestContainer() {
    JFrame frame = new JFrame();
    ElementSelectionData data = new ElementSelectionData();
    ElementSelectionModel model = new ElementSelectionModel(data, 3 );
    ElementSelectionPanel panel = new ElementSelectionPanel(model, new GridBagLayout());
    frame.getContentPane().add(panel);
    frame.pack();
    frame.setVisible(true);
    // Fills row 0, column 0 with the first target and then refreshes the view.
    model.setValueAt(ElementSelection.getTargets()[0], 0, 0);
    panel.tableChanged();
    
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }
  
  /**
   * Apply properties. 
   */
  public void apply() {
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      // Commits a value still being typed into the model; when no cell is being edited, nothing
      // happens.
      editor.stopCellEditing();
    }
  }
  
  /**
   * @return Returns the elementSelectionBorder.
   */
  public DisableableTitledBorder getDisableableBorder() {
    return elementSelectionBorder;
  }
  
}
