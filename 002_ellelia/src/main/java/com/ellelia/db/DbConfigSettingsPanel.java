/*
 * A Swing form that shows a database account's local connection settings in a two-column grid of
 * labels and inputs, with a close-connection checkbox at the bottom. The fields are filled once,
 * when the panel is built. apply() copies the edited values back through the account's setters,
 * and setEnabled greys out or restores every control together.
 */
package com.ellelia.db;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Allows authoring of DB connection properties for DBUnit component.
 *
 */
public class DbConfigSettingsPanel
    extends JPanel
    implements Applyable
{
    /**
     * Label text is looked up once, when the class loads, so a later change of language does not
     * relabel panels.
     */
    private static final String STR_DRIVER = GuiConstants.get( "driver");
    private static final String STR_URL = GuiConstants.get( "url");
    private static final String STR_USERNAME = GuiConstants.get( "username");
    private static final String STR_PASSWORD = GuiConstants.get( "password");
    private static final String STR_CLOSE_CONNECTION = GuiConstants.get( "close.connection");
    
    private JLabel driver;
    private JLabel url;
    private JLabel username;
    private JLabel password;
    
    private JTextField driverField;
    private JTextField urlField;
    private JTextField usernameField;
    private JPasswordField passwordField;
    
    private JCheckBox closeConnectionBox;
    

    private DbAccount account;

    public DbConfigSettingsPanel( DbAccount account)
    {
        this.account = account;

        init();
    }

    private void init()
    {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(bag);

        // A single constraints object is reused for every control; GridBagLayout copies it at each
        // setConstraints call, so later edits do not affect controls already added.
        c.insets = new Insets( 4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        DbConfigSettings local = account.getLocalDbConfigSettings();

        driver = new JLabel( STR_DRIVER);
        // Labels get weight 0 and width 1, and fields get weight 1 and REMAINDER, so each label
        // shares a row with its field and only the field grows wider.
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints( driver, c);
        add( driver);

        driverField = new JTextField( local.getDriver(), 15);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( driverField, c);
        add( driverField);

        url = new JLabel( STR_URL);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints( url, c);
        add( url);

        urlField = new JTextField( local.getUrl(), 15);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( urlField, c);
        add( urlField);


        username = new JLabel( STR_USERNAME);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints( username, c);
        add( username);

        usernameField = new JTextField( local.getUsername(), 15);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( usernameField, c);
        add( usernameField);


        password = new JLabel( STR_PASSWORD);
        c.weightx = 0.0;
        c.gridwidth = 1;
        bag.setConstraints( password, c);
        add( password);

        // The stored password is shown masked; the field still holds it as plain text in memory.
        passwordField = new JPasswordField( local.getPassword(), 15);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints( passwordField, c);
        add( passwordField);
        
		// gridwidth is still REMAINDER from the password field, so the checkbox takes a full row
		// of its own.
		closeConnectionBox = new JCheckBox(STR_CLOSE_CONNECTION, local.getCloseConnection());
		c.weightx = 0.0;
		bag.setConstraints(closeConnectionBox, c);
		add(closeConnectionBox);
    }

    /**
     * Implement Applyable
     */
    @Override
    public void apply()
    {
        // Values go through the account rather than straight into the settings read in init().
        // Empty text fields are passed on as empty strings.
        account.setDriver(driverField.getText());
        account.setURL(urlField.getText());
        account.setUsername(usernameField.getText());
        // JPasswordField returns a char array, so it is turned into a String for the account
        // setter.
        account.setPassword(new String( passwordField.getPassword()));
        account.setCloseConnection(closeConnectionBox.isSelected());
    }

    /**
     * Overridden so that disabling the panel also disables each child control, which
     * JPanel.setEnabled alone does not do.
     */
    @Override
    public void setEnabled( boolean enabled)
    {
        driver.setEnabled( enabled);
        url.setEnabled( enabled);
        username.setEnabled( enabled);
        password.setEnabled( enabled);
        closeConnectionBox.setEnabled(enabled);

        driverField.setEnabled( enabled);
        urlField.setEnabled( enabled);
        usernameField.setEnabled( enabled);
        passwordField.setEnabled( enabled);
        closeConnectionBox.setEnabled(enabled);
    }
}
