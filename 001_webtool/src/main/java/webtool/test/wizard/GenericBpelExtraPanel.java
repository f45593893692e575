/*
 * Provides a dialog panel where the user edits the list of extra dependency WSDL URLs held in
 * GenericBpelWizardInputs. The table reads and writes a private copy of the URLs, and its single
 * column is edited through an editable combo box filled from the URL history; each committed edit
 * adds to the history and refills the combo. OK commits any open edit and writes both the list and
 * the history back to the inputs before closing the dialog. Cancel only closes it, so the inputs
 * keep their earlier URL list.
 */
package webtool.test.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolConstants;

/**
 * GenericBpelExtraPanel edits the list of extra dependency wsdl URLs
 * of the GenericBpel wizard inputs.
 */
public class GenericBpelExtraPanel extends JPanel {

   private static final String STR_DEPENDENCY_WSDLS = WebtoolConstants.get("dependency.wsdls"); //$NON-NLS-1$
   private static final String STR_WSDL_URL = WebtoolConstants.get("wsdl.url"); //$NON-NLS-1$
   private static final String STR_ADD          = WebtoolConstants.get("add4"); //$NON-NLS-1$
   private static final String STR_DEL          = WebtoolConstants.get("delete2");          //$NON-NLS-1$   
   private static final String STR_OK           = WebtoolConstants.get("ok"); //$NON-NLS-1$
   private static final String STR_CANCEL       = WebtoolConstants.get("cancel2"); //$NON-NLS-1$
   
   
   private GenericBpelWizardInputs inputs;
   private JDialog parentDialog;

   private JTable table;
   private AbstractTableModel model;
   private JButton addButton;
   private JButton delButton;
   private JButton okButton;
   private JButton cancelButton;

   /**
    * One shared editor for every cell in the column; it is editable so URLs not yet in the history
    * can be typed.
    */
   private JComboBox wsdlSel;

   /**
    * Working copy of the URLs; the table model reads rows straight from it, so every change must
    * be followed by the matching fire call for the table to repaint.
    */
   private Vector wsdls = new Vector();
   /**
    * Past URLs offered in the combo; it grows each time a cell edit is committed.
    */
   private BpelInputsVector history;

   public GenericBpelExtraPanel(GenericBpelWizardInputs inputs, JDialog parentDialog) {
      this.inputs = inputs;
      this.parentDialog = parentDialog;
      init();
   }

   private void init() {
      wsdls.addAll(inputs.getExtraWsdlURLs());
      history = new BpelInputsVector(inputs.getExtraWsdlURLHistory());

      setLayout(new BorderLayout());
      setBorder(new EmptyBorder(5, 5, 5, 5));

      JPanel inputsPanel = new JPanel(new BorderLayout());
      inputsPanel.setBorder(new TitledBorder(STR_DEPENDENCY_WSDLS));

      // One column titled with the localized WSDL URL label, every cell editable, rows mapped one
      // to one onto wsdls.
      model = new AbstractTableModel() {

         @Override
         public String getColumnName(int col) {
            return STR_WSDL_URL;
         }

         @Override
         public int getRowCount() {
            return wsdls.size();
         }

         @Override
         public int getColumnCount() {
            return 1;
         }

         @Override
         public Object getValueAt(int row, int col) {
            Object value = wsdls.elementAt(row);
            return value;
         }

         @Override
         public boolean isCellEditable(int row, int col) {
            return true;
         }

         @Override
         public void setValueAt(Object value, int row, int col) {
            // Ignores a write for a row that no longer exists in the list.
            if (row < wsdls.size()) {
               wsdls.setElementAt(value.toString(), row);
               history.addValue(value.toString());
               // The combo is rebuilt from the history after each edit so the new value is offered
               // the next time a cell is edited.
               wsdlSel.removeAllItems();
               for (Iterator i = history.getValues(); i.hasNext();) {
                  wsdlSel.addItem(i.next());
               }
               fireTableCellUpdated(row, col);
            }
         }
      };
      table = new JTable(model);
      table.getTableHeader().setReorderingAllowed(false);
      TableColumn wsdlCol = table.getColumnModel().getColumn(0);
      wsdlSel = new JComboBox();      
      wsdlSel.setEditable(true);
      for (Iterator i = history.getValues(); i.hasNext();) {
         wsdlSel.addItem(i.next());
      }
      // DefaultCellEditor hands the selected or typed combo item to setValueAt when editing stops.
      wsdlCol.setCellEditor(new DefaultCellEditor(wsdlSel));
      JScrollPane scroll = new JScrollPane(table);
      inputsPanel.add(scroll, BorderLayout.CENTER);
      JPanel tableControls = new JPanel();
      addButton = new JButton(STR_ADD);
      tableControls.add(addButton);
      delButton = new JButton(STR_DEL);
      tableControls.add(delButton);
      inputsPanel.add(tableControls, BorderLayout.SOUTH);

      addButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // New rows start empty and go at the end, so only the last index is reported as
            // inserted.
            wsdls.addElement("");
            model.fireTableRowsInserted(wsdls.size() - 1, wsdls.size() - 1);
         }
      });
      delButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // An open edit is committed first, so it writes to its own row before removals shift
            // the indexes.
            if (table.isEditing()) {
               table.getCellEditor().stopCellEditing();
            }
            int[] sel = table.getSelectedRows();
            // remove from the highest index down so earlier removals don't shift later ones
            for (int i = sel.length - 1; i >= 0; i--) {
               wsdls.remove(sel[i]);
            }
            // A full data change is reported because the removed rows need not be adjacent.
            model.fireTableDataChanged();
         }
      });

      JPanel okCancelPanel = new JPanel();
      okButton = new JButton(STR_OK);
      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Without this, a value still being typed would not reach wsdls before the list is
            // handed to the inputs.
            if (table.isEditing()) {
               table.getCellEditor().stopCellEditing();
            }
            inputs.setExtraWsdlURLs(wsdls);
            inputs.setExtraWsdlHistory(history);
            parentDialog.dispose();
         }
      });
      cancelButton = new JButton(STR_CANCEL);
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Edits live only in the local copy and are dropped with the dialog.
            parentDialog.dispose();
         }
      });
      okCancelPanel.add(okButton);
      okCancelPanel.add(cancelButton);

      add(inputsPanel, BorderLayout.CENTER);
      add(okCancelPanel, BorderLayout.SOUTH);
   }

}
