package webtool.xml;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Label shown beside an expected XML message that was estimated (built from a schema rather than
 * taken from a real response). Clicking it explains what that means.
 */
public class ExpectedXMLWarningLabel extends JLabel
{
  private static final String STR_ESTIMATED = XMLConstants.get("expected.xml.estimated");
  private static final String STR_ESTIMATED_DETAILS = XMLConstants.get("expected.xml.estimated.details");

  private final Component owner;

  public ExpectedXMLWarningLabel(Component owner)
  {
    super(STR_ESTIMATED, UIManager.getIcon("OptionPane.warningIcon"), LEFT); //$NON-NLS-1$
    this.owner = owner;
    setToolTipText(STR_ESTIMATED_DETAILS);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e)
      {
        if (isEnabled()) {
          JOptionPane.showMessageDialog(ExpectedXMLWarningLabel.this.owner, STR_ESTIMATED_DETAILS,
                                        STR_ESTIMATED, JOptionPane.WARNING_MESSAGE);
        }
      }
    });
  }
}
