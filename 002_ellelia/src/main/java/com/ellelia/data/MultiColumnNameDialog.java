/*
 * Collects base column names and a repeat count, then expands them into a flat list of numbered
 * names. Typing in the text field turns the Add button on or off. Add appends the entry to the
 * list model and enables OK, while Remove deletes the selected entry and disables OK once the list
 * is empty. The caller reads the result through getColumnNames after the dialog closes. Cancelling
 * sets the count to 0 and empties the list, so getColumnNames then returns null.
 */
package com.ellelia.data;

import com.ellelia.gui.GenericDialog;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.util.SortableDefaultListModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A convenience dialog window for collecting column names
 */
public class MultiColumnNameDialog extends GenericDialog
{
  private static final String STR_COUNT = GuiConstants.get("count");
  private static final String STR_ADD = GuiConstants.get("add");
  private static final String STR_REMOVE = GuiConstants.get("remove");
  private static final String STR_ADD_MULTIPLE = GuiConstants
      .get("add.multiple.column.names");
  private static final String STR_COLUMN_NAME = GuiConstants
      .get("column.name");

  private WholeNumberField countField;
  private JButton myAddButton;
  private JButton removeButton;
  private JTextField addField;
  private JList list;
  private SortableDefaultListModel listModel;
  private JPanel listPanel;

  public MultiColumnNameDialog()
  {
    super(STR_ADD_MULTIPLE);
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    JPanel panel = new JPanel(bag);
    getContentPane().add(panel);

    JPanel northPanel = new JPanel();
    JLabel label = new JLabel(STR_COUNT);
    northPanel.add(label);
    countField = new WholeNumberField(1, 1, 999, null);
    northPanel.add(countField);
    c.weightx = 1.0;
    // REMAINDER makes the count row span the whole width and end the first grid row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(northPanel, c);
    panel.add(northPanel);

    JLabel label2 = new JLabel(STR_COLUMN_NAME);
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(label2, c);
    panel.add(label2);

    addField = new JTextField(20);
    // Every kind of document change re-evaluates the Add button, so deleting text down to blanks
    // disables it again.
    addField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
        updateAddButton();
      }

      public void insertUpdate(DocumentEvent e)
      {
        updateAddButton();
      }

      public void removeUpdate(DocumentEvent e)
      {
        updateAddButton();
      }
    });
    c.weightx = 1.0;
    bag.setConstraints(addField, c);
    panel.add(addField);

    // this is here because we have a field 'okButton' in GenericDialog
    myAddButton = new JButton(STR_ADD);
    myAddButton.setEnabled(false);
    myAddButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String text = addField.getText();
        // Whitespace-only text is ignored, but the untrimmed text is what gets stored, so names
        // keep any leading or trailing spaces.
        if (text.trim().length() > 0)
        {
          listModel.addElement(text);
          // Clearing the field fires removeUpdate, which disables Add until new text is typed.
          addField.setText("");
          // The call goes through the outer instance, so an override of onAdd in a subclass runs
          // here.
          MultiColumnNameDialog.this.onAdd();
          updateRemoveButton();
        }
      }
    });
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(myAddButton, c);
    panel.add(myAddButton);

    removeButton = new JButton(STR_REMOVE);
    removeButton.setEnabled(false);
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        attemptRemove();
      }
    });
    c.weightx = 0.0;
    // REMAINDER closes the row made of the label, the text field, Add and Remove.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(removeButton, c);
    panel.add(removeButton);

    listModel = new SortableDefaultListModel();
    list = new JList(listModel);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.getSelectionModel().addListSelectionListener(
        new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent e)
          {
            updateRemoveButton();
          }
        });
    listPanel = new JPanel(new BorderLayout());
    listPanel.add(list);
    JScrollPane scroll = new JScrollPane(listPanel);
    // weighty 1.0 gives the list's scroll pane all extra vertical space; gridwidth is still
    // REMAINDER, so it spans the full width.
    c.weighty = 1.0;
    bag.setConstraints(scroll, c);
    panel.add(scroll);
    
    // OK stays disabled until the first name is added.
    okButton.setEnabled(false);
    // display() runs only after every field is created, because the listeners above dereference
    // them.
    display();
  }

  /**
   * getSelectedIndex returns -1 when nothing is selected, so a click without a selection does
   * nothing.
   */
  private void attemptRemove()
  {
    int index = list.getSelectedIndex();
    if (index != -1)
    {
      listModel.remove(index);
      onDelete();
      updateRemoveButton();
    }
  }

  private void updateRemoveButton()
  {
    // Recomputed after each add, remove and selection change, because removing an entry can leave
    // the list without a selection.
    removeButton
        .setEnabled(listModel.size() > 0 && list.getSelectedIndex() > -1);
  }

  private void updateAddButton()
  {
    myAddButton.setEnabled(addField.getText().trim().length() > 0);
  }

  /**
   * Nothing is applied here; results are pulled by getColumnNames instead.
   */
  public void apply()
  {
  }

  protected void onAdd()
  {
    okButton.setEnabled(true);
  }

  /**
   * OK is disabled only when the last entry is removed; other removals leave it enabled.
   */
  protected void onDelete()
  {
    if (listModel.getSize() == 0)
    {
      okButton.setEnabled(false);
    }
  }

  protected void onCancel()
  {
    // A count of 0 fails the count >= 1 test in getColumnNames, so a cancelled dialog yields null.
    countField.setText("0");
    listModel.clear();
    super.onCancel();
  }

  /**
   * 
   * @return The vector of String column names, or NULL if the dialog was
   *         cancelled or no values were entered
   */
  public Vector getColumnNames()
  {
    Vector ret = null;
    int count = countField.getValue();
    // Each pass of the outer loop emits all names in list order, with the pass number appended
    // when count > 1. For example, names "a" and "b" with count 2 give a1, b1, a2, b2, while count
    // 1 gives a, b unchanged.
    if (count >= 1 && listModel.size() != 0)
    {
      ret = new Vector();
      for (int i = 0; i < count; i++)
      {
        String index = Integer.toString(i + 1);
        for (int j = 0; j < listModel.size(); j++)
        {
          String name = (String) listModel.get(j);
          if (count > 1)
          {
            name += index;
          }
          ret.add(name);
        }
      }
      return ret;
    }
    return ret;
  }
  
  protected void adjustSize()
  {
    // The size is fixed at 400 by 300 pixels.
    setSize(400, 300);
  }
}
