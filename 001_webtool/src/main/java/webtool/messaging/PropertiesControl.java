/*
 * Shows a scrolling grid with one row per property (name label, the pair's value control, a remove
 * button), and below it an editable name box with an add button. The constructor copies the given
 * list into rowPairs and rowControls. Add and remove change both lists together, then call
 * layoutRows to rebuild the grid from them. The caller's list changes only in apply, which first
 * applies each row control and then replaces the list's contents with the rows.
 */
package webtool.messaging;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;

/**
 * Edits a list of named properties (e.g. JMS message properties): one row per property with its
 * value control and a remove button, and a row to add one of the known property names. Changes
 * reach the list when applied.
 */
public class PropertiesControl extends JPanel implements Applyable
{
  private static final String STR_ADD = WebtoolConstants.get("add");
  private static final String STR_REMOVE = WebtoolConstants.get("remove");

  /**
   * The caller's list, left as it was until apply clears and refills it.
   */
  private final List<NameValuePair> properties;

  /**
   * Passed to each pair's createControl, and set as the parent branch of each pair added with the
   * button.
   */
  private final Branch parentBranch;

  /** The rows shown: the pairs and their controls, applied to the list on apply. */
  private final List<NameValuePair> rowPairs = new ArrayList<NameValuePair>();

  /**
   * Holds the control for the pair at the same index in rowPairs. The two lists must keep the same
   * length and order, because layoutRows and the remove buttons match them by index.
   */
  private final List<Component> rowControls = new ArrayList<Component>();

  private final JPanel rows = new JPanel(new GridBagLayout());

  private final JScrollPane scroll = new JScrollPane(rows);

  private final JComboBox<String> namesBox;

  private final JButton addButton = new JButton(STR_ADD);

  public PropertiesControl(String[] names, List<NameValuePair> properties, Branch parentBranch)
  {
    super(new BorderLayout());
    this.properties = properties;
    this.parentBranch = parentBranch;
    namesBox = new JComboBox<String>(names);
    // Editable, so a name that is not among the given ones can be typed in and added.
    namesBox.setEditable(true);
    for (NameValuePair pair : properties) {
      rowPairs.add(pair);
      rowControls.add(pair.createControl(parentBranch));
    }
    add(scroll, BorderLayout.CENTER);
    JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
    bottom.add(namesBox);
    bottom.add(addButton);
    add(bottom, BorderLayout.SOUTH);
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        Object name = namesBox.getSelectedItem();
        // A blank or whitespace-only entry adds nothing. Names are trimmed, and a name already
        // listed is added again as a further row.
        if (name != null && name.toString().trim().length() > 0) {
          NameValuePair pair = new NameValuePair(name.toString().trim(), ""); //$NON-NLS-1$
          pair.setParentBranch(PropertiesControl.this.parentBranch);
          rowPairs.add(pair);
          rowControls.add(pair.createControl(PropertiesControl.this.parentBranch));
          layoutRows();
        }
      }
    });
    layoutRows();
  }

  private void layoutRows()
  {
    rows.removeAll();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 4, 2, 4);
    c.gridy = 0;
    for (int i = 0; i < rowPairs.size(); i++) {
      // Each remove button keeps its row index. This stays correct because every removal rebuilds
      // all rows: with three rows, removing index 1 leaves two rows, renumbered 0 and 1.
      final int index = i;
      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      rows.add(new JLabel(rowPairs.get(i).getName()), c);
      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      rows.add(rowControls.get(i), c);
      c.gridx = 2;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      JButton remove = new JButton(STR_REMOVE);
      remove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          rowPairs.remove(index);
          rowControls.remove(index);
          layoutRows();
        }
      });
      rows.add(remove, c);
      c.gridy++;
    }
    // A filler cell after the last row takes all spare height, which keeps the rows at the top of
    // the scroll area.
    c.gridx = 0;
    c.weighty = 1.0;
    rows.add(new JPanel(), c);
    rows.revalidate();
    rows.repaint();
  }

  /**
   * Sets the preferred size of the list of properties.
   */
  public void adjustSize(Dimension size)
  {
    scroll.setPreferredSize(size);
    revalidate();
  }

  public void apply()
  {
    // Each Applyable row control applies before the list is rewritten; controls that are not
    // Applyable are skipped.
    for (Component control : rowControls) {
      if (control instanceof Applyable) {
        ((Applyable)control).apply();
      }
    }
    // Clearing and refilling keeps the caller's list object. Rows removed since the last apply
    // leave the list here, and the rest appear in on-screen order.
    properties.clear();
    properties.addAll(rowPairs);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    namesBox.setEnabled(enabled);
    addButton.setEnabled(enabled);
    for (Component control : rowControls) {
      control.setEnabled(enabled);
    }
  }
}
