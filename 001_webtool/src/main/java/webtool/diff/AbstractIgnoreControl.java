package webtool.diff;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * Titled, bevelled panel for editing diffs to ignore. Subclasses fill inputPanel, which is placed
 * at the south edge, and decide where removeButton goes.
 */
public abstract class AbstractIgnoreControl extends JPanel
{
    private static final String STR_DELETE =
        WebtoolConstants.get("delete");

    protected JPanel inputPanel;
    protected JButton removeButton;

    public AbstractIgnoreControl(String title)
    {
        setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), title));
        setLayout(new BorderLayout());
        inputPanel = new JPanel();
        add("South", inputPanel);
        removeButton = new JButton(STR_DELETE);
        removeButton.setMnemonic('d');
        // Starts disabled; setEnabled(true) enables it.
        removeButton.setEnabled(false);
    }

    /**
     * applies contents to ignored diff list
     * @return true if operation was successful
     */
    public abstract boolean apply();

    /**
     * Enables/disables components of this instance
     * @param enabled true to enable, false to disable
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Enabling the control also enables removeButton, whether or not anything is selected.
        super.setEnabled(enabled);
        inputPanel.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }
}
