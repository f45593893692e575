/*
 * Edits the XPath of a SelectedXPath through a labelled text field; nothing reaches the selection
 * until apply.
 */
package webtool.xml;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a {@link SelectedXPath}: its XPath. The change reaches the selection when applied.
 */
public class SelectedXPathControl extends JPanel implements Applyable
{
  private static final String STR_XPATH = XMLConstants.get("xpath.label");

  private final SelectedXPath selected;

  private final JLabel label = new JLabel(STR_XPATH);

  private final JTextField field;

  public SelectedXPathControl(SelectedXPath selected)
  {
    super(new BorderLayout(4, 0));
    this.selected = selected;
    field = new JTextField(selected.getXPath());
    add(label, BorderLayout.WEST);
    add(field, BorderLayout.CENTER);
  }

  public void apply()
  {
    // The text is trimmed, so spaces around the XPath are never stored.
    selected.setXPath(field.getText().trim());
  }

  public void setEnabled(boolean enabled)
  {
    // The label is greyed out together with the field.
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    field.setEnabled(enabled);
  }
}
