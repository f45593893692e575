package webtool.xml;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel for typing an XPath by hand: a label over a text area that holds the XPath.
 */
public class EditXPathPanel extends JPanel
{
  private static final String STR_XPATH = XMLConstants.get("xpath.label");

  private final JLabel label = new JLabel(STR_XPATH);

  private final JTextArea text;

  public EditXPathPanel(String xpath)
  {
    super(new BorderLayout(0, 4));
    text = new JTextArea(xpath == null ? "" : xpath, 4, 40); //$NON-NLS-1$
    text.setLineWrap(true);
    add(label, BorderLayout.NORTH);
    add(new JScrollPane(text), BorderLayout.CENTER);
  }

  /**
   * @return the XPath as typed, trimmed
   */
  public String getXPath()
  {
    return text.getText().trim();
  }

  public void setXPath(String xpath)
  {
    text.setText(xpath == null ? "" : xpath); //$NON-NLS-1$
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    text.setEnabled(enabled);
  }
}
