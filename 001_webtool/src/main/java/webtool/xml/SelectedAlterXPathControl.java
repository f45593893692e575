/*
 * The constructor copies the XPath into a text field and the alteration code into a combo box, and
 * embeds a control that the value creates for itself. apply writes the trimmed XPath and the
 * selected combo index back, then passes apply on to the value control. setEnabled passes the
 * state to each part.
 */
package webtool.xml;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a {@link SelectedAlterXPath}: its XPath, how the value is altered (append, prepend or
 * replace) and the value, whose own control edits it. Changes reach the selection when applied.
 */
public class SelectedAlterXPathControl extends JPanel implements Applyable
{
  private static final String STR_XPATH = XMLConstants.get("xpath.label");

  /**
   * A label's position in this array is its alteration code. The constructor selects the stored
   * code as an index, and apply stores the selected index as the code.
   */
  private static final String[] ALTERATIONS = { SelectedAlterXPath.NL_APPEND_PREFIX,
                                                SelectedAlterXPath.NL_PREPEND_PREFIX,
                                                SelectedAlterXPath.NL_REPLACE_PREFIX };

  private final SelectedAlterXPath selected;

  private final JTextField field;

  private final JComboBox<String> alterationBox = new JComboBox<String>(ALTERATIONS);

  private final Component valueControl;

  public SelectedAlterXPathControl(SelectedAlterXPath selected, Branch parentBranch)
  {
    super(new BorderLayout(4, 4));
    this.selected = selected;
    field = new JTextField(selected.getXPath());
    int alteration = selected.getAlteration();
    // A code outside 0 to 2, such as -1, leaves the combo on its first entry.
    if (alteration >= 0 && alteration < ALTERATIONS.length) {
      alterationBox.setSelectedIndex(alteration);
    }
    JPanel top = new JPanel(new BorderLayout(4, 0));
    top.add(new JLabel(STR_XPATH), BorderLayout.WEST);
    top.add(field, BorderLayout.CENTER);
    top.add(alterationBox, BorderLayout.EAST);
    add(top, BorderLayout.NORTH);
    // Without a value there is no value control; it is then not added, and setEnabled skips it.
    valueControl = selected.getValue() != null ? selected.getValue().createControl(parentBranch) : null;
    if (valueControl != null) {
      add(valueControl, BorderLayout.CENTER);
    }
  }

  public void apply()
  {
    selected.setXPath(field.getText().trim());
    selected.setAlteration(alterationBox.getSelectedIndex());
    // The value control is applied only when it implements Applyable; a null control fails
    // instanceof, so it is skipped.
    if (valueControl instanceof Applyable) {
      ((Applyable)valueControl).apply();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    field.setEnabled(enabled);
    alterationBox.setEnabled(enabled);
    if (valueControl != null) {
      valueControl.setEnabled(enabled);
    }
  }
}
