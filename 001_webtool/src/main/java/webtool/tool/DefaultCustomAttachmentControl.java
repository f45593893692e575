/*
 * Adds a MIME/DIME radio pair to a default-or-custom control for the attachment setting. The
 * constructor selects the button that matches the current value. The pair is enabled only while
 * the control is enabled and the custom choice is taken. apply writes the chosen format back only
 * for a custom choice.
 */
package webtool.tool;

import com.ellelia.gui.DefaultCustomControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Edits how attachments of SOAP messages are encapsulated: the default of the level above, or
 * a custom choice of MIME or DIME.
 */
public class DefaultCustomAttachmentControl extends DefaultCustomControl
{
    private static final String NL_MIME = "MIME";
    private static final String NL_DIME = "DIME";

    private final DefaultCustomAttachment attachment;
    private final JRadioButton mime;
    private final JRadioButton dime;

    public DefaultCustomAttachmentControl(DefaultCustomAttachment attachment, String labelName, String borderName,
            boolean includeChoiceBox)
    {
        super(attachment, labelName, borderName, includeChoiceBox);
        this.attachment = attachment;

        mime = new JRadioButton(NL_MIME);
        dime = new JRadioButton(NL_DIME);
        ButtonGroup group = new ButtonGroup();
        group.add(mime);
        group.add(dime);
        // The value is compared by identity with the MIME format, and any other value selects
        // DIME.
        if (attachment.getValue() == DefaultCustomAttachment.getAttachmentFormat(true)) {
            mime.setSelected(true);
        } else {
            dime.setSelected(true);
        }
        c.gridwidth = 1;
        bag.setConstraints(mime, c);
        add(mime);
        bag.setConstraints(dime, c);
        add(dime);

        // With no box there is no default/custom switch to follow, so the pair then changes state
        // only through setEnabled.
        if (defaultCustomBox != null) {
            defaultCustomBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
            });
        }
        updateEnabled();
    }

    /**
     * The choice is made only when the custom setting is selected.
     */
    private void updateEnabled()
    {
        boolean custom = isEnabled() && !isDefaultControl();
        mime.setEnabled(custom);
        dime.setEnabled(custom);
    }

    public void apply()
    {
        super.apply();
        // In default mode the stored value is left as it is and the radio choice is dropped.
        if (!isDefaultControl()) {
            attachment.setValue(DefaultCustomAttachment.getAttachmentFormat(mime.isSelected()));
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // mime is still null while the superclass constructor runs, so a setEnabled call made
        // there skips updateEnabled.
        if (mime != null) {
            updateEnabled();
        }
    }
}
