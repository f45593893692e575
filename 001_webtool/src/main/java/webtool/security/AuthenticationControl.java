/*
 * Swing panel that edits an Authentication: a perform-authentication check box, an optional
 * use-global-preferences check box, a type combo box and a CardLayout holding a username/password
 * card and a Kerberos service card. Edits stay in the widgets until apply() copies every value
 * back into the Authentication. The credential fields and the type combo are enabled only while
 * authentication is on and global preferences are off. Column names come from the nearest
 * ToolControlDataSourceUser branch above parentBranch and can be refreshed later through
 * updateColumnNames.
 */
package webtool.security;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.ParameterizedValueControl;

/**
  Authentication control.  This control is used to configure the
  Authentication for broker and checkpoint checkpoint.
*/
public class
AuthenticationControl extends JPanel implements Applyable, DataSourceChangedListener {

  private final static String STR_HTTP_AUTHENTICATION =
          WebtoolConstants.get("http.authentication");
  private final static String STR_PERFORM_AUTHENTICATION =
          WebtoolConstants.get("perform.authentication");
  private static final String STR_USERNAME =
          WebtoolConstants.get("username");
  private static final String STR_PASSWORD =
          WebtoolConstants.get("password");
  private static final String STR_AUTHENTICATION_TYPE =
          WebtoolConstants.get("type2");
  private static final String STR_USE_GLOBAL_PREFERENCES =
          WebtoolConstants.get("use.global.preferences");
  private static final String STR_SERVICE_PRINCIPAL =
          WebtoolConstants.get("service.principal");

  /** Whether or not the specified checkpoint attempts to use login. */
  private JCheckBox useAuthBox;

  /**
   * Always created and always written back by apply(), but it is only added to the layout when
   * both showTypes and showGlobal are true.
   */
  private JCheckBox useGlobalBox;
  /**
   * Its item order matches Authentication.authTypes, so the selected index is the AUTH_TYPE_*
   * value that apply() stores.
   */
  private JComboBox authTypeBox;
  private JLabel authTypeLabel;
  private JLabel usernameLabel;
  private JLabel passwordLabel;
  private JLabel serviceLabel;
  private ParameterizedValueControl usernameControl;
  private ParameterizedValueControl passwordControl;
  private ParameterizedValueControl serviceControl;
  private Authentication authentication;
  /**
   * CardLayout with two cards, named Authentication.NL_BASIC and Authentication.NL_KERBEROS.
   */
  private JPanel authDataPanel;
  /**
   * Null when the panel was built with a null title; setEnabled checks for that.
   */
  private DisableableTitledBorder titleBorder;

  /**
    Constructor.

    @param authentication The containing Authentication.
  */
  public
  AuthenticationControl(Authentication authentication, Branch parentBranch) {
    // Uses the default HTTP authentication title and shows both the type selector and the global
    // check box.
    this(authentication, parentBranch, STR_HTTP_AUTHENTICATION, true, true);
  }

  /**
    Constructor.

    @param authentication The containing Authentication.
  */
  public
  AuthenticationControl(Authentication authentication,
                        Branch parentBranch,
                        String  title,
                        boolean showTypes) {

    // Same as the full constructor but without the use-global-preferences check box.
    this(authentication, parentBranch, title, showTypes, false);
  }

  /**
    Constructor.

    @param authentication The containing Authentication.
  */
  public
  AuthenticationControl(Authentication authentication,
                        Branch parentBranch,
                        boolean showTypes,
                        boolean showGlobal) {

    // A null title means no titled border is created.
    this(authentication, parentBranch, null, showTypes, showGlobal);
  }

  /**
    Constructor.

    @param authentication The containing Authentication.
  */
  public
  AuthenticationControl(Authentication authentication,
                        Branch parentBranch,
                        String  title,
                        boolean showTypes,
                        boolean showGlobal) {

    super(new GridBagLayout());

    this.authentication = authentication;
    // The same GridBagLayout instance is also given to usernamePanel and servicePanel below.
    GridBagLayout bag = (GridBagLayout)this.getLayout();
    // One constraints object is shared by every add, so weightx is set again before each
    // component.
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.BOTH;

    JPanel authPanel = new JPanel(new BorderLayout());

    if (title != null) {
      titleBorder = new DisableableTitledBorder(title);
      authPanel.setBorder(titleBorder);
    }

    // Set up the authentication pane.
    JPanel northPanel = new JPanel(new BorderLayout());
    // The listener added next reads useGlobalBox, which is only assigned further down in this
    // constructor; it depends on no click arriving before then.
    this.useAuthBox = new JCheckBox(STR_PERFORM_AUTHENTICATION,
                                    authentication.getUseAuth());
    this.useAuthBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {

          AuthenticationControl.this.useGlobalBox.setEnabled(useAuthBox.isSelected());
          enableAuth(AuthenticationControl.this.useAuthBox.isSelected() &&
                     !AuthenticationControl.this.useGlobalBox.isSelected());
        }
    });


    this.authTypeLabel = new JLabel(STR_AUTHENTICATION_TYPE);
    this.authTypeBox = new JComboBox(Authentication.authTypes);
    // The selection is set before the listener is attached; attaching it first would run the
    // listener now, while authDataPanel is still null.
    this.authTypeBox.setSelectedIndex(authentication.getAuthType());
    this.authTypeBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          CardLayout layout = (CardLayout)authDataPanel.getLayout();
          // getAuthLabel maps NTLM and Digest to Basic, so choosing index 1 or 3 shows the
          // username/password card and index 2 shows the service card.
          layout.show(authDataPanel, Authentication.getAuthLabel(
                        authTypeBox.getSelectedIndex()));
        }
    });

    this.useGlobalBox = new JCheckBox(STR_USE_GLOBAL_PREFERENCES, authentication.getUseGlobal());
    this.useGlobalBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          AuthenticationControl.this.enableAuth(AuthenticationControl.this.useAuthBox.isSelected() &&
                                                !AuthenticationControl.this.useGlobalBox.isSelected());
        }
    });

    // Without types only the use-authentication box is shown.
    if (showTypes) {
      northPanel.add(useAuthBox, BorderLayout.WEST);

      if (showGlobal) {
        northPanel.add(useGlobalBox, BorderLayout.CENTER);
      } else {
        northPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
      }

      JPanel authTypePanel = new JPanel(new FlowLayout());
      authTypePanel.add(authTypeLabel);
      authTypePanel.add(authTypeBox);
      northPanel.add(authTypePanel, BorderLayout.EAST);
      authPanel.add(northPanel, BorderLayout.NORTH);
    } else {
      authPanel.add(this.useAuthBox, BorderLayout.NORTH);
    }


    // If no matching ancestor is found, columnNames stays null and is passed to all three
    // controls.
    Branch branch = BranchUtil.getBranch(parentBranch, ToolControlDataSourceUser.class);
    List<String> columnNames = null;

    if (branch instanceof ToolControlDataSourceUser) {
      ToolControlDataSourceUser sourceUser =
        (ToolControlDataSourceUser) branch;
      columnNames = sourceUser.getColumnNames();
    }

    // Set up the panel for entering the authentication data.
    this.authDataPanel = new JPanel(new CardLayout());

    // x advances after each label/control pair, so the username pair uses 0 and the password pair
    // uses 1.
    int x = 0;

    // Username and password for Basic, Digest and NTLM
    JPanel usernamePanel = new JPanel(bag);

    this.usernameLabel = new JLabel(STR_USERNAME);
    c.weightx = 0.0;
    SwingUtil.addComponent(usernamePanel, this.usernameLabel, bag, c, x, 0, 1, 1);

    c.weightx = 1.0;
    // The control is built from the MultiValue already held by the Authentication's username pair.
    this.usernameControl = new ParameterizedValueControl(authentication.getUsername().getMultiValue(), columnNames);
    SwingUtil.addComponent(usernamePanel, this.usernameControl, bag, c, x++, 1, 1, 1);

    this.passwordLabel = new JLabel(STR_PASSWORD);
    c.weightx = 0.0;
    SwingUtil.addComponent(usernamePanel, this.passwordLabel, bag, c, x, 0, 1, 1);

    c.weightx = 1.0;
    this.passwordControl =
      new ParameterizedValueControl(authentication.getPassword().getMultiValue(),
                                    columnNames, true);
    SwingUtil.addComponent(usernamePanel, this.passwordControl, bag, c, x++, 1, 1, 1);

    // reset row counter for the Kerberos panel
    x = 0;

    // Service for Kerberos
    JPanel servicePanel = new JPanel(bag);

    this.serviceLabel = new JLabel(STR_SERVICE_PRINCIPAL);
    c.weightx = 0.0;
    SwingUtil.addComponent(servicePanel, this.serviceLabel, bag, c, x, 0, 1, 1);

    this.serviceControl =
      new ParameterizedValueControl(authentication.getService().getMultiValue(), columnNames);
    c.weightx = 1.0;
    SwingUtil.addComponent(servicePanel, this.serviceControl, bag, c, x++, 1, 1, 1);

    // No card is registered under NTLM or Digest; the combo listener always maps those types to
    // the Basic card.
    this.authDataPanel.add(usernamePanel, Authentication.NL_BASIC);
    this.authDataPanel.add(servicePanel, Authentication.NL_KERBEROS);


    ((CardLayout)this.authDataPanel.getLayout()).show(
                authDataPanel, Authentication.authTypes[authentication.getAuthType()]);

    authPanel.add(this.authDataPanel);

    // The outer panel gets row 1, column 0, weightx 1 and the shared fill BOTH, with weighty still
    // 0.
    c.weightx = 1.0;
    c.gridy = 1;
    c.gridx = 0;
    bag.setConstraints(authPanel, c);
    this.add(authPanel);

    // Sets the initial enabled state with the same rules the check box listeners apply on each
    // click.
    useGlobalBox.setEnabled(useAuthBox.isSelected());
    this.enableAuth(this.useAuthBox.isSelected() &&
                   !this.useGlobalBox.isSelected());
  }

  /**
   * Disabling turns off every control; enabling restores the rules that depend on the boxes. For
   * example, with enable true, authentication checked and global checked, the global box is
   * enabled but enableAuth receives false.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);

    if (titleBorder != null) {
      titleBorder.setEnabled(this, enable);
    }

    useAuthBox.setEnabled(enable);
    useGlobalBox.setEnabled(enable && useAuthBox.isSelected());
    enable &= useAuthBox.isSelected() & !useGlobalBox.isSelected();
    enableAuth(enable);
  }

  /**
   * Toggles the fields on both cards together with the type selector; the two check boxes are left
   * to the callers.
   */
  private void
  enableAuth(boolean enable) {

    this.usernameLabel.setEnabled(enable);
    this.usernameControl.setEnabled(enable);
    this.passwordLabel.setEnabled(enable);
    this.passwordControl.setEnabled(enable);

    this.serviceLabel.setEnabled(enable);
    this.serviceControl.setEnabled(enable);

    this.authTypeLabel.setEnabled(enable);
    this.authTypeBox.setEnabled(enable);
  }

  /**
   * Builds new pairs from each control's current value and passes them to the Authentication
   * setters, which copy them into its existing pairs through attemptSetValue. The service is
   * written even when the selected type is not Kerberos.
   */
  public void
  apply() {

    NameValuePair username = new NameValuePair(Authentication.NL_USERNAME,
                                               this.usernameControl.createValue());
    NameValuePair password = new NameValuePair(Authentication.NL_PASSWORD,
                                               this.passwordControl.createValue());
    NameValuePair service  = new NameValuePair(Authentication.NL_SERVICE,
                                               this.serviceControl.createValue());

    this.authentication.setUsername(username);

    this.authentication.setPassword(password);

    this.authentication.setService(service);

    this.authentication.setUseAuth(useAuthBox.isSelected());

    // The selected index is stored as is, since the combo items follow the AUTH_TYPE_* order.
    this.authentication.setAuthType(authTypeBox.getSelectedIndex());

    this.authentication.setUseGlobal(useGlobalBox.isSelected());
  }

  /**
   * Forwards a data source column change to all three value controls so their column choices stay
   * current.
   */
  public void updateColumnNames(ToolControlDataSourceUser user) {
    this.usernameControl.updateColumnNames(user);
    this.passwordControl.updateColumnNames(user);
    this.serviceControl.updateColumnNames(user);
  }

}
