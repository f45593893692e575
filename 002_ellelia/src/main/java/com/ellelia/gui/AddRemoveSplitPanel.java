/*
 * Keeps a list of generated names in step with an object model owned by a subclass, and shows on
 * the right a control that the subclass creates for the selected entry. The constructor builds the
 * list and buttons, but the subclass must call init once its model is ready; init fills the list
 * and attaches the selection listener. Selection changes, adds and deletes all end in
 * showSelection, which applies the outgoing control before replacing it. Add and delete detach the
 * selection listener while they change the list, so each action runs showSelection once.
 */
package com.ellelia.gui;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel with a <code>JList</code> for navigating and adding or removing
 * branches, and a panel for configuring the branches.
 */
public abstract class AddRemoveSplitPanel extends JPanel implements Branch, Applyable, DataSourceChangedListener
{
  /**
   * Creates a new <code>AddRemoveSplitPanel</code>.
   *
   */
  public AddRemoveSplitPanel ()
  {
    super (new GridBagLayout ());
    GridBagLayout bag = (GridBagLayout) getLayout ();
    GridBagConstraints c = new GridBagConstraints ();
    c.insets = new Insets (2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    c.weightx = 0;
    // getWestPanel also creates listModel and list, so both exist before init runs; weightx stays
    // 0 here so extra width goes to the center panel.
    JPanel westPanel = getWestPanel ();
    c.gridwidth = 1;
    bag.setConstraints (westPanel, c);
    add (westPanel);
    westPanel.setPreferredSize (new Dimension (150, 300));
    westPanel.setMinimumSize (new Dimension (130, 100));
    centerPanel = new JPanel (new BorderLayout ());
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints (centerPanel, c);
    add (centerPanel);
  }
  /**
   * Names are numbered from 1, so a model of size 2 gives "T 1" and "T 2" for type name T. An
   * empty model leaves a blank label in the center. Selecting index 0 before the listener is
   * attached means only the final showSelection call builds a control.
   */
  protected void init ()
  {
    int size = getObjectModelSize ();
    if (size != 0)
    {
      for (int i = 0; i < size; i++)
      {
        listModel.addElement (getName (i + 1));
      }
    }
    else
    {
      centerPanel.add (new JLabel (), BorderLayout.CENTER);
    }
    if (listModel.getSize () > 0)
    {
      list.setSelectedIndex (0);
    }
    addListListener ();
    showSelection ();
  }
  private void showSelection ()
  {
    if (centerPanel == null || list == null)
    {
      return;
    }
    // The index is read now, not when the queued task runs; the task itself runs later on the
    // event dispatch thread through invokeLater.
    final int i = list.getSelectedIndex ();
    new Thread ()
    {
      public void run ()
      {
        SwingUtilities.invokeLater (new Runnable ()
        {
          public void run ()
          {
            // Applies the control being replaced so its edits reach the model before removeAll
            // discards it.
            applyCurrentControl ();
            centerPanel.removeAll ();
            centerPanel.add (getControl (i));
            updateEnabled ();
            centerPanel.revalidate ();
            centerPanel.repaint ();
          }
        });
      }
    }.start ();
  }
  private Component getControl (int i)
  {
    // An index of -1 means no selection; currentControl becomes null, so updateEnabled and apply
    // then do nothing.
    if (i == -1)
    {
      currentControl = null;
      return new JLabel ();
    }
    else
    {
      currentControl = createControl (i);
      return currentControl;
    }
  }

  /**
   * Returns a control for the object at the given index.
   */
  protected abstract Component createControl (int i);

  private void addListListener ()
  {
    // Kept in a field so onAdd and onDelete can remove and re-add this same listener around their
    // own list changes.
    attachmentListListener = new ListSelectionListener ()
    {
      public void valueChanged (ListSelectionEvent event)
      {
        // Skips intermediate events, for example while a mouse drag is still changing the
        // selection.
        if (!event.getValueIsAdjusting ())
        {
          showSelection ();
        }
      }
    };
    list.addListSelectionListener (attachmentListListener);
  }
  /**
   * Returns the number of objects in the model, whose elements require
   * controls for modification.
   */
  protected abstract int getObjectModelSize ();

  /**
   * For type "Item" and index 3 the result is "Item 3"; if that is already listed it becomes "Item
   * 3*", then "Item 3**", until unique.
   */
  private String getName (int index)
  {
    String name = getTypeName () + " " + Integer.toString (index);
    while (listModel.indexOf (name) != -1)
    {
      name += NL_UNIQUE_NAME_CONST;
    }
    return name;
  }

  /**
   * Returns a short string, without spaces or unicode support, that names
   * the types in the panel.
   */
  protected abstract String getTypeName ();

  /** Returns the branch containing this branch.
   *  @return the branch containing this branch.
   */
  public Branch getParentBranch ()
  {
    return BranchUtil.getBranch (getParent (), Branch.class);
  }

  private JPanel getWestPanel ()
  {
    GridBagLayout bag = new GridBagLayout ();
    GridBagConstraints c = new GridBagConstraints ();
    JPanel westPanel = new JPanel (bag);
    c.insets = new Insets (2, 2, 2, 2);
    listModel = new DefaultListModel ();
    list = new JList (listModel);
    list.setBorder (new BevelBorder (BevelBorder.LOWERED));
    list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scroll = new JScrollPane (list,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER)
    {
    };
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints (scroll, c);
    westPanel.add (scroll);
    addButton = new JButton (STR_ADD);
    addButton.setMnemonic('A');
    addButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        onAdd ();
      }
    });
    c.gridwidth = 1;
    c.weighty = 0;
    bag.setConstraints (addButton, c);
    westPanel.add (addButton);
    deleteButton = new JButton (STR_REMOVE);
    deleteButton.setMnemonic('R');
    deleteButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        onDelete ();
      }
    });
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints (deleteButton, c);
    westPanel.add (deleteButton);
    return westPanel;
  }

  private void onAdd ()
  {
    addToObjectModel ();
    // After addToObjectModel the size already counts the new object, so with 2 objects the new
    // entry is named from 3.
    String name = getName (getObjectModelSize ());
    // With the listener detached, setSelectedValue does not trigger a showSelection; the explicit
    // call below does that once.
    list.removeListSelectionListener (attachmentListListener);
    listModel.addElement (name);
    list.setSelectedValue (name, true);
    list.addListSelectionListener (attachmentListListener);
    showSelection ();
  }

  /**
   * Adds a default object to the data model.
   */
  protected abstract void addToObjectModel ();

  /**
   * Removes the object at the given index from the model.
   */
  protected abstract void removeFromObjectModel (int index);

  private void onDelete ()
  {
    // After removal the previous entry is selected; deleting index 2 of 4 selects index 1, while
    // deleting index 0 selects the entry that moved into index 0.
    int index = list.getSelectedIndex ();
    if (index != -1)
    {
      list.removeListSelectionListener (attachmentListListener);
      listModel.removeElementAt (index);
      updateIndicies ();
      if (listModel.getSize () > 0)
      {
        if (index > 0)
        {
          list.setSelectedIndex (index - 1);
        }
        else
        {
          list.setSelectedIndex (index);
        }
      }
      list.addListSelectionListener (attachmentListListener);
      // The model is changed only after the list has been renumbered and reselected, and before
      // the new control is shown.
      removeFromObjectModel (index);
      showSelection ();
    }
  }
  /**
   * Rewrites everything after the type name and its space with the position plus one, so "Item 3*"
   * at index 1 becomes "Item 2" and the uniqueness suffix is dropped. Each element is replaced by
   * a remove and an add at the same index.
   */
  private void updateIndicies ()
  {
    for (int i = 0; i < listModel.size (); i++)
    {
      String listElement = (String) listModel.getElementAt (i);
      StringBuffer buf = new StringBuffer (listElement);
      String typeName = getTypeName ();
      int length = typeName != null ? typeName.length () : 0;
      buf.replace (length + 1, buf.length (), Integer.toString (i + 1));
      listModel.remove (i);
      listModel.add (i, buf.toString ());
    }
  }
  private void updateEnabled ()
  {
    // The delete button is enabled only when the panel is enabled and isRemovable accepts the
    // shown control.
    if (currentControl != null)
    {
      deleteButton.setEnabled (isEnabled () && isRemovable (currentControl));
      currentControl.setEnabled (isEnabled ());
    }
  }
  /**
   * Subclasses may override this to keep particular controls from being removed; by default every
   * control may be.
   */
  protected boolean isRemovable (Component component)
  {
    return true;
  }
  /**
   * Only the control currently shown receives the column name update.
   */
  public void updateColumnNames (ToolControlDataSourceUser user)
  {
    if (currentControl instanceof DataSourceChangedListener)
    {
      ((DataSourceChangedListener) currentControl).updateColumnNames (user);
    }
  }
  /**
   * Each part is checked for null because some are created during construction and init, and
   * currentControl is null while nothing is selected.
   */
  public void setEnabled (boolean enable)
  {
    super.setEnabled (enable);
    if (addButton != null)
    {
      addButton.setEnabled (enable);
    }
    if (deleteButton != null)
    {
      deleteButton.setEnabled (enable);
    }
    if (centerPanel != null)
    {
      centerPanel.setEnabled (enable);
    }
    if (currentControl != null)
    {
      currentControl.setEnabled (enable);
    }
    if (list != null)
    {
      list.setEnabled (enable);
    }
  }

  /**
   * Only the visible control is applied; other entries get a fresh control from createControl when
   * they are next selected.
   */
  public void apply ()
  {
    applyCurrentControl ();
  }

  private void applyCurrentControl ()
  {
    if (currentControl instanceof Applyable)
    {
      ((Applyable) currentControl).apply ();
    }
  }

  private JButton addButton;
  private JButton deleteButton;
  private DefaultListModel listModel;
  private JList list;
  private JPanel centerPanel;
  private ListSelectionListener attachmentListListener;
  /**
   * The control shown in the center panel, or null when nothing is selected.
   */
  private Component currentControl;
  private static final String
    STR_ADD = GuiConstants.get ("add"),
    STR_REMOVE = GuiConstants.get ("remove");
  /**
   * Appended repeatedly by getName until a name is not already in the list.
   */
  private static final String NL_UNIQUE_NAME_CONST = "*";
}
