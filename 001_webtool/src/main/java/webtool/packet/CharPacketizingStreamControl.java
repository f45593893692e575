/*
 * Builds a two-row form, name and MIME type, bound live to one CharPacketizingStream. The fields
 * start from the stream's current values. Each document listener pushes the edited text back to
 * the stream on every insert, remove or attribute change, so there is no separate apply step. The
 * name is written as typed, even when it is empty. A blank type is ignored, which leaves the
 * stream's last type in place.
 */
package webtool.packet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits a {@link CharPacketizingStream}: its name and the MIME type given to its packets. Changes
 * are applied as they are typed.
 */
public class CharPacketizingStreamControl extends JPanel
{
  private static final String STR_NAME = PacketConstants.get("name");
  private static final String STR_MIME_TYPE = PacketConstants.get("mime.type");

  private final CharPacketizingStream stream;

  private final JTextField nameField;

  private final JTextField typeField;

  public CharPacketizingStreamControl(CharPacketizingStream stream)
  {
    super(new GridBagLayout());
    this.stream = stream;
    nameField = new JTextField(stream.getName(), 30);
    typeField = new JTextField(stream.getMimeTypeName(), 30);

    // One constraints object is reused for every cell, so fill and weightx are reset on each row;
    // the label column keeps weight 0 so only the field column widens.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 4, 2, 4);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    add(new JLabel(STR_NAME), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    add(nameField, c);
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    add(new JLabel(STR_MIME_TYPE), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    add(typeField, c);
    // An empty panel in a third row with weighty 1 takes the leftover height, which keeps the two
    // rows pinned to the top.
    c.gridy = 2;
    c.weighty = 1.0;
    add(new JPanel(), c);

    nameField.getDocument().addDocumentListener(new Listener() {
      void changed()
      {
        CharPacketizingStreamControl.this.stream.setName(nameField.getText());
      }
    });
    typeField.getDocument().addDocumentListener(new Listener() {
      void changed()
      {
        // Trimmed so that a type made only of spaces counts as empty; for example "  " is skipped,
        // while " text/plain " sets "text/plain".
        String type = typeField.getText().trim();
        if (type.length() > 0) {
          CharPacketizingStreamControl.this.stream.setMimeTypeName(type);
        }
      }
    });
  }

  /**
   * Routes all three DocumentListener callbacks to one changed() hook, so each subclass reacts the
   * same way to any kind of edit.
   */
  private abstract static class Listener implements DocumentListener
  {
    abstract void changed();

    public void insertUpdate(DocumentEvent e)
    {
      changed();
    }

    public void removeUpdate(DocumentEvent e)
    {
      changed();
    }

    public void changedUpdate(DocumentEvent e)
    {
      changed();
    }
  }
}
