/*
 * Builds the SSL panel for an MQ connection: a cipher suite chooser, a peer name field, and labels
 * with links for trust store, key store and key store password. An empty cipher suite selection
 * means SSL is off, and every change of the chooser re-runs the enabling logic so that the
 * SSL-only rows follow it. The store rows hold no values here; their links open the preferences
 * dialog on its Security page. apply copies the cipher suite and peer name back into the
 * ApplyableMQSSLConfiguration.
 */
package webtool.messaging.mq;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.data.EnumNameValuePairControl;
import webtool.data.NameValuePairControl;
import webtool.gui.PreferencesDialog;
import webtool.gui.RunnableLinkLabel;

/**
 * Parent control that manages how SSL is enabled.
 */
public class
MQSSLConfigurationControl extends GradientPanel
implements Applyable, Branch, DataSourceChangedListener {
  public MQSSLConfigurationControl( ApplyableMQSSLConfiguration config, Branch parent ) {
    this.config = config;
    this.parent = parent;

    // init must run first, because setEnabled touches the components it creates; the cipher suite
    // chooser is left as it is, while the SSL-only rows start enabled only when a suite is already
    // selected.
    init();

    setEnabled( useSSL(), false );
  }

//#####################
//  public methods
//#####################
  public void apply() {
    // The cipher suite is read as an enum value and the peer name as a plain value, each from its
    // own field control.
    config.setCipherSuite( cipherSuite.createEnumValue() );
    config.setPeerName( peerName.createValue() );
  }

  public Branch getParentBranch() {
    return parent;
  }

  /**
   * Enables the panel itself, then passes all as true so that the cipher suite label and chooser
   * change too, not only the SSL-only rows.
   */
  public void setEnabled( boolean enabled ) {
    super.setEnabled( enabled );
    setEnabled( enabled, true );
  }

//#########################
//  ivars and private methods
//#########################
  private ApplyableMQSSLConfiguration                                config;
  private Branch                                                     parent;

  private JLabel                                                     cipherSuiteLbl;
  private JLabel                                                     trustStoreLbl;
  private JLabel                                                     keyStoreLbl;
  private JLabel                                                     keyStorePasswordLbl;
  private JLabel                                                     peerNameLbl;
  private RunnableLinkLabel                                          modifyTrustLink;
  private RunnableLinkLabel                                          modifyKeyLink;
  private RunnableLinkLabel                                          modifyKeyPasswordLink;

  private EnumNameValuePairControl                                   cipherSuite;
  private NameValuePairControl                                       peerName;

  /**
   * With all false only the rows that depend on SSL change, which the constructor and the chooser
   * listener rely on. enableSSL is true only when enabled is true and a suite is selected; for
   * example, enabled true with an empty selection disables the store labels, the links and the
   * peer name.
   */
  private void setEnabled( boolean enabled, boolean all ) {
    if ( all ) {
      cipherSuiteLbl.setEnabled( enabled );
      cipherSuite.setEnabled( enabled );
    }

    boolean enableSSL = enabled && useSSL();
    trustStoreLbl.setEnabled( enableSSL );
    keyStoreLbl.setEnabled( enableSSL );
    keyStorePasswordLbl.setEnabled( enableSSL );
    peerNameLbl.setEnabled( enableSSL );

    peerName.setEnabled( enableSSL );
    modifyTrustLink.setEnabled( enableSSL );
    modifyKeyLink.setEnabled( enableSSL );
    modifyKeyPasswordLink.setEnabled( enableSSL );
  }

  private void init() {
    final GridBagLayout bag = new GridBagLayout();
    final GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    setLayout( bag );

    cipherSuiteLbl = new JLabel( config.getCipherSuite().getName() );
    SwingUtil.addComponent( this, cipherSuiteLbl, bag, c, 0, 0, 1, 1 );

    cipherSuite =
        (EnumNameValuePairControl) config.getCipherSuite().createControl( parent,
                          false, false );
    // Each selection change re-evaluates useSSL and passes the result as the enabled flag, leaving
    // the chooser itself untouched.
    cipherSuite.getValueControl().addItemListener(
        new ItemListener() {
          public void itemStateChanged( ItemEvent e ) {
            setEnabled( useSSL(), false );
          }
        } );
    c.weightx = 1;
    SwingUtil.addComponent( this, cipherSuite, bag, c, 0, 1, 1, 1 );

    // From here on the labels and links keep their preferred size (fill NONE, no extra width), and
    // the bottom inset of 10 spaces out the trust store and key store rows.
    c.weightx = 0;
    c.insets.bottom = 10;
    c.fill = GridBagConstraints.NONE;
    trustStoreLbl = new JLabel( STR_TRUST_STORE );
    SwingUtil.addComponent( this, trustStoreLbl, bag, c, 1, 0, 1, 1 );

    modifyTrustLink = new RunnableLinkLabel( STR_MODIFY, getNewPrefsAction() );

    // The link is indented 6 pixels from its label; left is reset to 0 before each following label
    // is added.
    c.insets.left = 6;
    SwingUtil.addComponent( this, modifyTrustLink, bag, c, 1, 1, 1, 1 );

    keyStoreLbl = new JLabel( STR_KEY_STORE );
    c.insets.left = 0;
    SwingUtil.addComponent( this, keyStoreLbl, bag, c, 2, 0, 1, 1 );

    modifyKeyLink = new RunnableLinkLabel( STR_MODIFY, getNewPrefsAction() );
    c.insets.left = 6;
    SwingUtil.addComponent( this, modifyKeyLink, bag, c, 2, 1, 1, 1 );

    c.insets.left = 0;
    c.insets.bottom = 5;
    keyStorePasswordLbl = new JLabel( STR_KEY_STORE_PASSWORD );
    SwingUtil.addComponent( this, keyStorePasswordLbl, bag, c, 3, 0, 1, 1 );

    modifyKeyPasswordLink = new RunnableLinkLabel( STR_MODIFY, getNewPrefsAction() );
    c.insets.left = 6;
    SwingUtil.addComponent( this, modifyKeyPasswordLink, bag, c, 3, 1, 1, 1 );

    c.insets.bottom = 0;
    c.insets.left = 0;
    peerNameLbl = new JLabel( config.getPeerName().getName() );
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    SwingUtil.addComponent( this, peerNameLbl, bag, c, 4, 0, 1, 1 );

    peerName =
        (NameValuePairControl) config.getPeerName().createControl( parent, false, false );
    c.weightx = 1.0;
    SwingUtil.addComponent( this, peerName, bag, c, 4, 1, 1, 1 );
  }

  /**
   * Only an empty-string selection counts as no SSL; any other item, including a null selection,
   * makes this return true.
   */
  private boolean useSSL() {
    JComboBox cipherSuiteBox = cipherSuite.getValueControl();
    return !( "".equals( cipherSuiteBox.getSelectedItem() ) );
  }

  /**
   * Each call builds a new Runnable, one per link; the Security node is set as the default
   * selection before the dialog is shown.
   */
  private Runnable getNewPrefsAction() {
    return new Runnable() {
      public void run() {
        final String NL_SECURITY = "Security";
        PreferencesDialog.setDefaultSelection( NL_SECURITY );
        WebtoolApp.getWebtoolApp().showPreferencesDialog();
      }
    };
  }

  public void updateColumnNames( ToolControlDataSourceUser user ) {
    cipherSuite.updateColumnNames( user );
    peerName.updateColumnNames( user );
  }

  private final static String STR_TRUST_STORE =
      WebtoolConstants.get( "trust.store" );

  private final static String STR_KEY_STORE =
      WebtoolConstants.get( "key.store" );

  private final static String STR_KEY_STORE_PASSWORD =
      WebtoolConstants.get( "key.store.password" );

  private final static String STR_MODIFY =
      WebtoolConstants.get( "modify3" );
}
