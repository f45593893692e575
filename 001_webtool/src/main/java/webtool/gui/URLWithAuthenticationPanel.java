/*
 * Lays out three labelled fields (server URL, user name and password) in a two-column grid, fills
 * them from the constructor and reads them back as strings. Callers can listen to the keys typed
 * in all three fields and enable or disable the fields together.
 */
package webtool.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Fields for the address of a server (such as a registry) and the user name and password to log
 * in with.
 */
public class URLWithAuthenticationPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final String STR_URL = WebtoolConstants.get("url");
    private static final String STR_USERNAME = WebtoolConstants.get("username");
    private static final String STR_PASSWORD = WebtoolConstants.get("password");

    private final JTextField url;
    private final JTextField username;
    private final JPasswordField password;

    public URLWithAuthenticationPanel(String url, String username, String password)
    {
        super(new GridBagLayout());
        setOpaque(false);
        // Null arguments become empty text. The numbers 40 and 20 are column counts that set the
        // preferred widths of the fields, not limits on the length of the input.
        this.url = new JTextField(url == null ? "" : url, 40); //$NON-NLS-1$
        this.username = new JTextField(username == null ? "" : username, 20); //$NON-NLS-1$
        this.password = new JPasswordField(password == null ? "" : password, 20); //$NON-NLS-1$
        addRow(0, STR_URL, this.url);
        addRow(1, STR_USERNAME, this.username);
        addRow(2, STR_PASSWORD, this.password);
    }

    /**
     * The label goes in column 0, anchored west. The field goes in column 1, and only the field
     * gets weightx 1 and horizontal fill, so any extra width goes to the fields while the labels
     * keep their size. GridBagLayout keeps its own copy of the constraints on each add, so
     * changing c for the field does not alter the label's constraints.
     */
    private void addRow(int row, String label, JTextField field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        JLabel l = new JLabel(label);
        l.setLabelFor(field);
        add(l, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
    }

    public String getUrl()
    {
        return url.getText();
    }

    public String getUsername()
    {
        return username.getText();
    }

    public String getPassword()
    {
        return new String(password.getPassword());
    }

    /**
     * Tells the listener of the keys typed in any of the fields.
     */
    public void addFieldKeyListener(KeyListener listener)
    {
        url.addKeyListener(listener);
        username.addKeyListener(listener);
        password.addKeyListener(listener);
    }

    /**
     * Disabling a JPanel does not disable its children, so the enabled state is passed on to each
     * field explicitly.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        url.setEnabled(enabled);
        username.setEnabled(enabled);
        password.setEnabled(enabled);
    }
}
