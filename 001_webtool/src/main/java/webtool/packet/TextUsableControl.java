/*
 * Shows a TextUsable's text in a scrolling, read-only area; the text is read once, at
 * construction.
 */
package webtool.packet;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text of a {@link TextUsable}, read-only.
 */
public class TextUsableControl extends JPanel
{
  private final TextUsable usable;

  public TextUsableControl(TextUsable usable)
  {
    super(new BorderLayout());
    this.usable = usable;
    JTextArea area = new JTextArea(usable.getText());
    area.setEditable(false);
    // Puts the caret at the start so the scroll pane shows the text from its beginning.
    area.setCaretPosition(0);
    add(new JScrollPane(area), BorderLayout.CENTER);
  }

  public TextUsable getTextUsable()
  {
    return usable;
  }
}
