/*
 * Adds a check box below the inherited wizard buttons that stops the welcome wizard from opening
 * at start-up. The box starts ticked only when a show-dialog preference provider exists and it
 * reports the wizard as not shown. Ticking the box stores shown as false, and clearing it stores
 * true. With no provider, the box starts clear and its clicks are not stored.
 */
package webtool.gui.welcome;

import com.ellelia.gui.WizardControlListener;
import com.ellelia.gui.WizardControlPanel;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ShowDialogPreferenceProvider;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;

/**
 * The buttons of the welcome wizard, with a check box to stop the wizard from greeting the user
 * at start-up. The choice is kept in the preferences under this class's name.
 */
public class WelcomeWizardControlPanel extends WizardControlPanel
{
    private static final long serialVersionUID = 1L;
    private static final String STR_DO_NOT_SHOW = WebtoolConstants.get("do.not.show.this");

    public WelcomeWizardControlPanel(WizardControlListener listener, boolean hasControl)
    {
        super(listener, hasControl);
        final ShowDialogPreferenceProvider prefs = AppPreferenceProvider.getShowDialogPreferenceProvider();
        final JCheckBox box = new JCheckBox(STR_DO_NOT_SHOW,
            prefs != null && !prefs.isShown(WelcomeWizardControlPanel.class.getName()));
        box.setOpaque(false);
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (prefs != null)
                    prefs.setShown(WelcomeWizardControlPanel.class.getName(), !box.isSelected());
            }
        });
        // The box goes in grid row 1, aligned left, and takes up the rest of that row.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(box, c);
    }
}
