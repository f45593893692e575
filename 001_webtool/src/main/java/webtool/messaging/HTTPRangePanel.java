/*
 * Holds one label and text field for a ValidResponseRange. The field is written back to the range
 * only when apply is called.
 */
package webtool.messaging;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Edits the range of HTTP response codes that count as valid (e.g. "200-299, 302"); empty means
 * the default, any 2XX code.
 */
public class HTTPRangePanel extends JPanel implements Applyable
{
  private static final String STR_VALID_RANGE = WebtoolConstants.get("valid.http.response.codes");

  private final ValidResponseRange range;

  private final JLabel label = new JLabel(STR_VALID_RANGE);

  private final JTextField field;

  public HTTPRangePanel(ValidResponseRange range)
  {
    super(new BorderLayout(4, 0));
    this.range = range;
    // A null range is shown as an empty field.
    field = new JTextField(range.getValidResponseRange() == null ? "" : range.getValidResponseRange()); //$NON-NLS-1$
    add(label, BorderLayout.WEST);
    add(field, BorderLayout.CENTER);
  }

  public void apply()
  {
    String text = field.getText().trim();
    // Empty or whitespace-only text is stored as null, which is shown again as an empty field, so
    // clearing the field round-trips.
    range.setValidResponseRange(text.length() > 0 ? text : null);
  }

  /**
   * JPanel does not pass setEnabled on to its children, so the label and field are enabled or
   * disabled explicitly.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    field.setEnabled(enabled);
  }
}
