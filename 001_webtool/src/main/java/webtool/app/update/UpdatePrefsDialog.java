/*
 * Modal dialog that edits the shared update preferences in place, with a URL field and a
 * check-on-startup box on a two-row grid and OK and Cancel below. OK trims the URL and writes both
 * values straight into the preferences object; Cancel closes with nothing written. The constructor
 * builds everything and then shows the dialog through doit(), so making the dialog and showing it
 * happen in one call.
 */
package webtool.app.update;

import com.ellelia.gui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;

/**
 * Edits the update settings: the address of the update site and whether to check for updates
 * when the application starts. OK keeps the changes.
 */
public class UpdatePrefsDialog extends ModalDialog {

    /**
     * Labels are looked up once, when the class loads.
     */
    private static final String STR_UPDATES = WebtoolConstants.get("updates");
    private static final String STR_URL = WebtoolConstants.get("url");
    private static final String STR_CHECK = WebtoolConstants.get("check.for.updates");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final UpdatePreferences prefs;
    private final JTextField urlField;
    private final JCheckBox checkBox;

    public UpdatePrefsDialog(WebtoolConsole console) {
        super(console, STR_UPDATES);
        // The object edited here is the one the application holds, so OK changes take effect
        // without copying back.
        prefs = WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences();
        // Replaces a null site URL with an empty string before it fills the text field.
        prefs.initialize();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused for every cell, so values set for one component
        // carry over to the next unless changed.
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(STR_URL), c);
        // 40 columns sets the preferred width; horizontal fill with weightx 1 lets the field grow
        // when the dialog widens.
        urlField = new JTextField(prefs.getSiteUrl(), 40);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(urlField, c);
        checkBox = new JCheckBox(STR_CHECK, prefs.isCheckOnStartup());
        c.gridx = 0;
        // The check box spans both columns of the second row, and keeps the fill and weight set
        // for the URL field.
        c.gridy = 1;
        c.gridwidth = 2;
        panel.add(checkBox, c);
        getContentPane().add(panel, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Leading and trailing spaces are dropped, so a blank entry is stored as an empty
                // string.
                prefs.setSiteUrl(urlField.getText().trim());
                prefs.setCheckOnStartup(checkBox.isSelected());
                // Only the preferences object is changed here.
                close();
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Called last, after every component and listener is in place.
        doit();
    }
}
