/*
 * Edits a list of ignored XPath entries in a Swing table, one IgnoredXPath object per row, loaded
 * either from a given Vector or from a PropertyDataUser's data object. Rows hold clones of the
 * loaded entries, so edits stay local until apply() collects the rows into a new Vector, asks
 * about each invalid XPath, and passes the result to the differ when there is one. Copy and paste
 * move further clones through the application clipboard. updateButtons ties the enabled state of
 * the buttons to the table selection and to the clipboard contents, and setKeepDisabled must be
 * called before setEnabled to have any effect.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.property.PropertyDataUser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ClipboardItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;

public class IgnoreControl extends AbstractIgnoreControl
{
   private static final String STR_WOULD_YOU_LIKE = WebtoolConstants.get("would.you.like.to7");
   private static final String STR_SETTINGS = WebtoolConstants.get("settings");
   private static final String STR_XPATH = WebtoolConstants.get("xpath");
   private static final String STR_ADD = WebtoolConstants.get("add2");
   private static final String STR_MODIFY = WebtoolConstants.get("modify");
   private static final String STR_CUT = WebtoolConstants.get("cut");
   private static final String STR_COPY = WebtoolConstants.get("copy");
   private static final String STR_PASTE = WebtoolConstants.get("paste");
   private static final String STR_INVALID_XPATH = WebtoolConstants.get("invalid.xpath");
   private static final String STR_IGNORED_XPATHS_LIST = WebtoolConstants.get("ignored.xpaths.list");
   private static final String STR_IGNORED_XPATHS_LIST_SHARED = WebtoolConstants.get("ignored.xpaths.list.shared");

   private PropertyDataUser differ;
   /**
    * Set only by the first constructor; when non-null it takes precedence over differ as the
    * source of rows.
    */
   private Vector ignoredXPaths;
   private Component parentControl;
   private DefaultTableModel tableModel;
   private JTable table;
   private JButton addButton;
   private JButton modifyButton;
   private JButton copyButton;
   private JButton cutButton;
   private JButton pasteButton;
   /**
    * When true, setEnabled turns the control off whatever argument it receives.
    */
   private boolean keepDisabled = false;

   /**
    * With this constructor differ and parentControl stay null, so apply builds the list but hands
    * it to no differ and repaints no parent.
    */
   public IgnoreControl(Vector ignoredXPaths)
   {
      super(STR_IGNORED_XPATHS_LIST_SHARED);
      this.ignoredXPaths = ignoredXPaths;
      construct();
   }

   public IgnoreControl(PropertyDataUser differ, Component parent)
   {
      super(STR_IGNORED_XPATHS_LIST);
      this.differ = differ;
      this.parentControl = parent;
      construct();
   }

   /**
    * Reads the rows through getIgnoredXPaths, so it must run after the constructor has set
    * ignoredXPaths or differ.
    */
   private void construct()
   {
      // construct GUI
      tableModel = new DefaultTableModel()
      {
         // Only the IgnoredXPath object is stored, in column 0. addRow gets one-element arrays and
         // DefaultTableModel pads column 1 with null, so column 1 is derived here. For example, a
         // row holding an IgnoredXPath for "//div" shows that object in column 0 and "//div" in
         // column 1.
         public Object getValueAt(int row, int column)
         {
            if (column == 0)
            {
               return super.getValueAt(row, column);
            }
            else if (column == 1)
            {
               IgnoredXPath xpath = (IgnoredXPath)super.getValueAt(row, 0);
               if (xpath != null)
               {
                  return xpath.getXPath();
               }
               return "";
            }
            return "";
         }

         // Edits to column 0 are dropped; text typed into column 1 is trimmed and written into the
         // row's object, so "  //a " becomes "//a".
         public void setValueAt(Object obj, int row, int column)
         {
            if (column == 0)
            {
            }
            else if (column == 1)
            {
               // xpath
               IgnoredXPath ignoredXPath = (IgnoredXPath)getValueAt(row, 0);
               ignoredXPath.setXPath(obj.toString().trim());
            }
         }
      };

      tableModel.addColumn(STR_SETTINGS);
      tableModel.addColumn(STR_XPATH);

      // Add rows to table model
      Vector ignored = getIgnoredXPaths();
      if (ignored != null)
      {
         for (int i = 0; i < ignored.size(); i++)
         {
            // Cloning keeps table edits from touching the source list before apply runs.
            Object[] row = new Object[] {((IgnoredXPath)ignored.elementAt(i)).clone()};
            tableModel.addRow(row);
         }
      }

      table = new JTable(tableModel);
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      table.setColumnSelectionAllowed(false);

      TableColumn column = table.getColumn(STR_SETTINGS);
      column.setPreferredWidth(163);
      column.setMaxWidth(163);

      // The settings editor is read-only and starts on a single click, so a second click lands on
      // the editor rather than the table; this listener forwards double clicks there to the modify
      // button.
      JTextField cellTextField = new JTextField();
      cellTextField.setEditable(false);
      cellTextField.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            int clicks = me.getClickCount();
            if (clicks >= 2)
            {
               modifyButton.doClick();
            }
         }
      });
      DefaultCellEditor tableCellEditor = new DefaultCellEditor(cellTextField);
      tableCellEditor.setClickCountToStart(1);
      column.setCellEditor(tableCellEditor);

      // Create buttons

      // add button
      addButton = new JButton(STR_ADD);
      addButton.setMnemonic('A');
      addButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            // Stopping the editor first commits pending text before rows are added; the other
            // handlers do the same before reading or changing rows.
            if (table.getCellEditor() != null)
            {
               table.getCellEditor().stopCellEditing();
            }
            Object[]newRow = new Object[] {
               new IgnoredXPath("")
            };
            tableModel.addRow(newRow);
         }
      });

      // modify button
      modifyButton = new JButton(STR_MODIFY);
      modifyButton.setMnemonic('M');
      modifyButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (table.getCellEditor() != null)
            {
               table.getCellEditor().stopCellEditing();
            }
            // With several rows selected, only the first selected row is opened.
            int row = table.getSelectedRow();
            IgnoredXPath xpath = (IgnoredXPath)tableModel.getValueAt(row, 0);
            if (xpath != null)
            {
               // The dialog receives the row's own object, not a copy, so its changes appear in
               // the table once it repaints.
               new IgnoredXPathControl(IgnoreControl.this, xpath);
            }
         }
      });
      modifyButton.setEnabled(false);

      // remove button
      removeButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (table.getCellEditor() != null)
            {
               table.getCellEditor().stopCellEditing();
            }
            int[] selectedRows = table.getSelectedRows();
            // For selected rows {1, 3}, row 3 is removed before row 1; removing row 1 first would
            // move the old row 3 to index 2.
            for (int i = selectedRows.length - 1; i >= 0; i--)
            {
               // remove rows backwards so the row numbers don't shift
               ((DefaultTableModel)getTableModel()).removeRow(selectedRows[i]);
            }
         }
      });

      copyButton = new JButton(STR_COPY);
      copyButton.setMnemonic('c');
      copyButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (table.getCellEditor() != null)
            {
               table.getCellEditor().stopCellEditing();
            }
            int[] selectedRows = table.getSelectedRows();
            // The clipboard receives copies of the row objects. updateButtons then enables paste.
            Vector vec = new Vector(selectedRows.length);
            for (int i = 0; i < selectedRows.length; i++)
            {
               int row = selectedRows[i];
               Object xpath = tableModel.getValueAt(row, 0);
               vec.add(xpath == null ? null : ((IgnoredXPath)xpath).clone());
            }
            App.getApp().setClipboard(new IgnoredXPathClipboardItem(vec));
            updateButtons(true);
         }
      });
      copyButton.setEnabled(false);

      cutButton = new JButton(STR_CUT);
      cutButton.setMnemonic('t');
      cutButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            // copy + remove
            copyButton.doClick();
            // Order matters: copy must read the selected rows before remove deletes them.
            removeButton.doClick();
         }
      });
      cutButton.setEnabled(false);

      pasteButton = new JButton(STR_PASTE);
      pasteButton.setMnemonic('p');
      pasteButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (table.getCellEditor() != null)
            {
               table.getCellEditor().stopCellEditing();
            }
            // Items are cloned again because getClipboardContents returns the clipboard's own
            // collection; pasting twice therefore yields independent rows. Items that are not
            // IgnoredXPath are added as they are.
            Collection collection = getClipboardContents();
            Iterator itr = collection.iterator();
            while (itr.hasNext())
            {
               Object item = itr.next();
               Object[]newRow = new Object[] {
                  item instanceof IgnoredXPath ? ((IgnoredXPath)item).clone() : item
               };
               tableModel.addRow(newRow);
            }
            updateButtons(true);
         }
      });

      // Add listeners to table and selection model
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent event)
         {
            // Skips intermediate events while a selection is still being dragged, so the buttons
            // update once per finished change.
            if (!event.getValueIsAdjusting())
            {
               updateButtons(true);
            }
         }
      });
      table.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            int clicks = me.getClickCount();
            if (clicks >= 2)
            {
               modifyButton.doClick();
            }
         }
      });

      JScrollPane scroll = new JScrollPane(table);
      scroll.setPreferredSize(new Dimension(500,200));
      add(scroll, BorderLayout.CENTER);

      // Place buttons in panel
      inputPanel.add(addButton);
      inputPanel.add(modifyButton);
      inputPanel.add(removeButton);
      inputPanel.add(copyButton);
      inputPanel.add(cutButton);
      inputPanel.add(pasteButton);

      // With no selection yet, remove, modify, copy and cut start disabled; paste is enabled if
      // the clipboard already holds compatible items.
      updateButtons(true);
   }

   public void updateButtons(boolean canEnable)
   {
      // canEnable false disables all five buttons; otherwise the four selection buttons need a
      // selected row and paste needs a non-empty clipboard collection. The add button is handled
      // by setEnabled.
      boolean enabled = (canEnable && table.getSelectedRow() > -1);
      removeButton.setEnabled(enabled);
      modifyButton.setEnabled(enabled);
      copyButton.setEnabled(enabled);
      cutButton.setEnabled(enabled);
      pasteButton.setEnabled(canEnable && getClipboardContents().size() > 0);
   }

   public boolean apply()
   {
      // A disabled control reports success without touching any data.
      if (!isEnabled())
      {
         return true;
      }
      if (table.getCellEditor() != null)
      {
         table.getCellEditor().stopCellEditing();
      }
      int rowCount = tableModel.getRowCount();
      // The list is rebuilt in table row order on every call.
      Vector ignoredXPaths = new Vector(rowCount);
      if (rowCount > 0)
      {
         for (int i = 0; i < rowCount; i++)
         {
            IgnoredXPath ignoredXP = (IgnoredXPath)tableModel.getValueAt(i, 0);
            if (ignoredXP == null)
            {
               // A null row is logged and left out of the result.
               AppLogger.firewall("Null ignoredXP: row " + i);
            }
            else
            {
               if (IgnoredXPath.validateXPath(ignoredXP.getXPath()))
               {
                  ignoredXPaths.add(ignoredXP);
               }
               else
               {
                  // Answering No keeps the invalid entry; Yes or closing the dialog returns
                  // something other than NO_OPTION, so the entry is dropped.
                  Object message = WebtoolConstants.get("the.xpath.compound", ignoredXP.getXPath()) + "\n" + STR_WOULD_YOU_LIKE;
                  int option = JOptionPane.showConfirmDialog(this, message, STR_INVALID_XPATH, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                  if (option == JOptionPane.NO_OPTION)
                  {
                     ignoredXPaths.add(ignoredXP);
                  }
               }
            }
         }
      }
      if (differ != null)
      {
         differ.setDataObject(ignoredXPaths);
      }

      // call repaint()
      if (this.parentControl != null)
      {
         this.parentControl.repaint();
      }

      // Every path returns true.
      return true;
   }

   public TableModel getTableModel()
   {
      return tableModel;
   }

   /**
    * Also repaints the table so changes made through the modify dialog show. The null check covers
    * calls made before construct has created the table.
    */
   public void repaint()
   {
      super.repaint();
      if (table != null)
      {
         table.repaint();
      }
   }

   /**
    * Lookup order is the given Vector, then the differ's data object, which must be a Vector; with
    * neither, the case is logged and an empty Vector is returned.
    */
   private Vector getIgnoredXPaths()
   {
      if (this.ignoredXPaths != null)
      {
         return this.ignoredXPaths;
      }
      else if (differ != null)
      {
         return (Vector)differ.getDataObject();
      }
      else
      {
         AppLogger.firewall("No ignored XPath data is available!");
         return new Vector();
      }
   }

   /**
    * Returns the clipboard payload only when its flavor matches IgnoredXPathClipboardItem and it
    * wraps a Collection. Any exception is logged, and every failure path returns an empty Vector,
    * so callers iterate without null checks.
    */
   private Collection getClipboardContents()
   {
      Transferable t = App.getApp().getClipboard();
      IgnoredXPathClipboardItem checker = new IgnoredXPathClipboardItem();
      DataFlavor flavor = checker.isCompatible(t);
      if (flavor != null)
      {
         try
         {
            Object data = t.getTransferData(flavor);
            if (data instanceof ClipboardItem)
            {
               Object pasteObj = ((ClipboardItem)data).getClipboardItem();
               if (pasteObj instanceof Collection)
               {
                  return (Collection)pasteObj;
               }
            }
         }
         catch (Exception e)
         {
            AppLogger.firewall(e.getMessage());
         }
      }
      return new Vector(0);
   }

   public void setEnabled(boolean enabled)
   {
      // keepDisabled overrides a request to enable.
      enabled = enabled && !keepDisabled;
      super.setEnabled(enabled);
      table.setEnabled(enabled);
      addButton.setEnabled(enabled);
      // Passing enabled on means disabling also turns off every selection button and paste.
      updateButtons(enabled);
   }

   /**
    * Affects only later setEnabled calls; the current enabled state is left as is.
    */
   public void setKeepDisabled(boolean keepDisabled)
   {
      this.keepDisabled = keepDisabled;
   }
}
