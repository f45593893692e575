package com.ellelia.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A <code>JPanel</code> with buttons for adding, removing, and modifying items.
 */
public abstract class AddRemoveModifyButtonPanel extends JPanel
{
  /**
   * Returns a new button panel with the specified constraints.
   */
  public AddRemoveModifyButtonPanel ()
  {
    // Four rows with a 2-pixel vertical gap. The third row holds an empty label, which separates
    // Modify from Add and Remove.
    super (new GridLayout (4, 1, 0, 2));
    _addButton = new JButton (STR_ADD);
    _addButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        onAdd ();
      }
    });
    _removeButton = new JButton (STR_REMOVE);
    _removeButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        onRemove ();
      }
    });

    _modifyButton = new JButton (STR_MODIFY);
    _modifyButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent event)
      {
        onModify ();
      }
    });

    add (_addButton);
    add (_removeButton);
    add (new JLabel ());
    add (_modifyButton);
  }

  /**
   * Invoked when add button is pressed.
   */
  public abstract void onAdd ();

  /**
   * Invoked when the remove button is pressed.
   */
  public abstract void onRemove ();

  /**
   * Invoked when the modify button is pressed.
   */
  public abstract void onModify ();

  /**
   * Called to enable or disable the add button.
   */
  public void enableAdd (boolean enable)
  {
    _addButton.setEnabled (enable);
  }

  /**
   * Called to enable or disable the remove button.
   */
  public void enableRemove (boolean enable)
  {
    _removeButton.setEnabled (enable);
  }

  /**
   * Called to enable or disable the modify button.
   */
  public void enableModify (boolean enable)
  {
    _modifyButton.setEnabled (enable);
  }

  /**
   * Enabling the panel re-enables all three buttons. This overrides any earlier enableAdd,
   * enableRemove or enableModify(false), so callers must reapply those afterwards.
   */
  public void setEnabled (boolean enable)
  {
    super.setEnabled (enable);
    enableAdd (enable);
    enableRemove (enable);
    enableModify (enable);
  }

  private JButton _addButton;
  private JButton _removeButton;
  private JButton _modifyButton;

  /**
   * Labels are resolved once, when the class loads.
   */
  private static final String STR_ADD = GuiConstants.get ("add.right.arrow"),
  STR_REMOVE = GuiConstants.get ("left.arrow.remove"),
  STR_MODIFY = GuiConstants.get ("modify");
}
