/*
 * Edits the location of the preferences that these preferences inherit from, in one text field
 * filled from the current parent location. apply() compares the trimmed text with that location.
 * Empty text removes the parent, unchanged text does nothing, and new text loads a chain of
 * preferences from the location and sets it as the parent. lock() and unlock() only disable and
 * enable the field.
 */
package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * The preferences page of shared (group) preferences: the location of the preferences file that
 * these preferences inherit from. Applying loads the chain of preferences from that location; an
 * empty location inherits from none.
 */
public class GroupwarePanel extends PreferencesPanel implements Lockable
{
    private static final long serialVersionUID = 1L;
    private static final String STR_LOCATION = WebtoolConstants.get("location");

    private final WebtoolPreferences prefs;
    private final JTextField location = new JTextField();

    public GroupwarePanel(WebtoolPreferences prefs)
    {
        super(new BorderLayout());
        this.prefs = prefs;
        BaseLocation parent = prefs.getParentLocation();
        // With no parent, the field starts empty, which apply() reads as "inherit from none".
        location.setText(parent == null ? "" : parent.toString()); //$NON-NLS-1$
        JPanel row = new JPanel(new BorderLayout(5, 0));
        row.setOpaque(false);
        row.setBorder(new EmptyBorder(5, 5, 5, 5));
        row.add(new JLabel(STR_LOCATION), BorderLayout.WEST);
        row.add(location, BorderLayout.CENTER);
        add(row, BorderLayout.NORTH);
    }

    public void apply()
    {
        // Surrounding spaces are trimmed, so text of only spaces counts as empty.
        String text = location.getText().trim();
        BaseLocation old = prefs.getParentLocation();
        if (text.length() == 0) {
            // setParent(null) is called only when a parent is set, so applying an empty field
            // twice changes nothing the second time.
            if (old != null)
                prefs.setParent(null);
            return;
        }
        // When the text equals the current location's string, for example the unchanged text first
        // shown, nothing is reloaded.
        if (old != null && text.equals(old.toString()))
            return;
        try {
            // A bad location or a failing load ends in the catch block before setParent runs, so
            // the old parent stays; the error message is shown to the user and the exception is
            // logged.
            prefs.setParent(prefs.loadChain(BaseLocationFactory.getLocation(text)));
        } catch (Exception e) {
            AppLogger.showMessage(e.getMessage());
            AppLogger.logException(e);
        }
    }

    public void lock()
    {
        location.setEnabled(false);
    }

    public void unlock()
    {
        location.setEnabled(true);
    }
}
