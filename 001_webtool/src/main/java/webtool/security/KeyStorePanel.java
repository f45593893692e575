/*
 * Builds a Swing editor for one KeyStoreData item: a name field above a tabbed pane with up to
 * three tabs, for a certificate, a private key and a public key. Each tab pairs key store file,
 * password and optional type controls with an alias and, for keys, a key password. Values flow
 * from the data object into new controls when a tab is built, and back into the data object
 * through updateKeyStoreData, which apply, the Load buttons and the shared store check box call.
 * apply also reports a renamed item to the KeyStoreDataUser found above the data in its branch,
 * refills the alias lists from the stores and checks that the chosen private key and certificate
 * can be recovered. The private and public tabs are rebuilt from the data by updateKeyControls, so
 * the data is updated before each rebuild. Enabling follows the lock state, whether the data is
 * referenced, and the shared store check box, which keeps the separate store controls disabled.
 */
package webtool.security;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.NamedObjectControl;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.xml.encryption.JCEException;
import webtool.xml.encryption.KeyGeneratorDialog;
import webtool.xml.encryption.SecurityProvider;

/**
 * Provides a panel to enter key store data.
 */
public class KeyStorePanel extends NamedObjectControl implements Applyable, Lockable
{
  /**
   * Resource key passed to GuiConstants for the name label; the other labels are looked up once
   * from WebtoolConstants when the class loads.
   */
  private static final String NL_NAME = "name";
  private static final String STR_KEY_STORE = WebtoolConstants.get("key.store");
  private static final String STR_SHOW_KEY_GENERATOR = WebtoolConstants.get("show.key.generator.dialog");
  private static final String STR_PRIVATE_KEY = WebtoolConstants.get("private.key");
  private static final String STR_KEY_STORE_TYPE = WebtoolConstants.get("key.store.type");
  private static final String STR_KEY_STORE_FILE = WebtoolConstants.get("key.store.file");
  private static final String STR_KEY_STORE_PASSWORD = WebtoolConstants.get("key.store.password");
  private static final String STR_REMEMBER_KEY_STORE = WebtoolConstants.get("save.key.store.password");
  private static final String STR_PRIVATE_KEY_ALIAS = WebtoolConstants.get("private.key.alias");
  private static final String STR_PRIVATE_KEY_PASSWORD = WebtoolConstants.get("private.key.password");
  private static final String STR_REMEMBER_PRIVATE_KEY = WebtoolConstants.get("save.private.key.password");
  private static final String STR_PUBLIC_KEY = WebtoolConstants.get("public.key");
  private static final String STR_PUBLIC_KEY_ALIAS = WebtoolConstants.get("public.key.alias");
  private static final String STR_PUBLIC_KEY_PASSWORD = WebtoolConstants.get("public.key.password");
  private static final String STR_REMEMBER_PUBLIC_KEY = WebtoolConstants.get("remember.public.key.password");
  private static final String STR_CERTIFICATE = WebtoolConstants.get("certificate");
  private static final String STR_CERTIFICATE_ALIAS = WebtoolConstants.get("certificate.alias");
  private static final String STR_KEY_STORE_CONTAINS_KEYS = WebtoolConstants.get("use.same.key.store.for.private.key");
  private static final String STR_LOAD = WebtoolConstants.get("load3");
  /**
   * Column count given to the name field and to every password field.
   */
  private static final int SIZE = 15;

  /**
   * The edited item; controls are filled from it when built and written back to it by
   * updateKeyStoreData. Package-private, so other classes in this package can reach it directly.
   */
  KeyStoreData data;
  private JTabbedPane tabbedPane;
  private JCheckBox keyStoreContainsKeysBox;
  protected JComboBox privateStoreTypeBox;
  protected JLabel privateStoreTypeLabel;
  protected JTextField publicStoreTypeBox;
  protected JLabel publicStoreTypeLabel;
  protected JComboBox certificateStoreTypeField;
  protected JLabel certificateStoreTypeLabel;
  protected JLabel privateStoreFileLabel;
  protected JLabel publicStoreFileLabel;
  protected JLabel certificateStoreFileLabel;
  protected FileInputControl privateStoreControl;
  protected FileInputControl publicStoreControl;
  protected FileInputControl certificateStoreControl;
  protected JPasswordField privateStorePasswordField;
  protected JLabel privateStorePasswordLabel;
  protected JPasswordField publicStorePasswordField;
  protected JLabel publicStorePasswordLabel;
  protected JPasswordField certificateStorePasswordField;
  protected JLabel certificateStorePasswordLabel;
  protected JComboBox privateKeyAliasBox;
  protected JLabel privateKeyAliasLabel;
  protected JPasswordField privateKeyPasswordField;
  protected JLabel privateKeyPasswordLabel;
  protected JTextField publicKeyAliasField;
  protected JLabel publicKeyAliasLabel;
  protected JPasswordField publicKeyPasswordField;
  protected JLabel publicKeyPasswordLabel;
  protected JComboBox certificateAliasBox;
  protected JLabel certificateAliasLabel;
  protected DisableableTitledBorder mainBorder;
  protected DisableableTitledBorder privateBorder;
  protected DisableableTitledBorder publicBorder;
  protected DisableableTitledBorder certificateBorder;
  protected JCheckBox savePrivateStorePasswordBox;
  protected JCheckBox savePublicStorePasswordBox;
  protected JCheckBox saveCertificateStorePasswordBox;
  protected JCheckBox savePrivateKeyPasswordBox;
  protected JCheckBox savePublicKeyPasswordBox;
  /**
   * Stays true when two or three tabs are shown, so each tab carries its own titled border; the
   * constructor clears it when exactly one tab is shown.
   */
  protected boolean showKeyPanelBorders = true;
  protected boolean showCertificate;
  protected boolean showPrivateKey;
  protected boolean showPublicKey;
  protected JButton keyGeneratorButton;
  protected boolean showGeneratorButton;
  protected boolean showSavePasswordBoxes;
  protected boolean showKeyStoreTypes;
  protected JLabel nameLabel;
  protected JTextField nameField;
  protected JButton certificateLoadButton;
  protected JButton privateLoadButton;
  /**
   * Outer grid holding the name row, the tabs and a filler; setEnabled switches the titled borders
   * against it. The tab builders declare a local of the same name that shadows this field.
   */
  protected JPanel centerPanel;

  /**
   * Name the data had when the panel was built or when a rename was last applied; apply compares
   * the current name with it to detect a rename. Transient, so it is left out when the panel is
   * serialized.
   */
  private transient String initialKeyStoreDataName;

  /**
   * Constructor for KeyStorePanel.
   *
   * @param data KeyStoreData
   */
  public KeyStorePanel(KeyStoreData data)
  {
    // Shows the name field; every other option follows the two-argument constructor.
    this(data, true);
  }

  /**
   * Constructor for KeyStorePanel.
   *
   * @param data KeyStoreData
   * @param showName boolean
   */
  public KeyStorePanel(KeyStoreData data, boolean showName)
  {
    // Shows the certificate and private key tabs with remember-password boxes and store types, but
    // no public key tab and no generator button.
    this(data, true, true, false, false, true, true, showName);
  }

  /**
   * Constructor for KeyStorePanel.
   *
   * @param d KeyStoreData
   * @param showCert boolean
   * @param showPrivate boolean
   * @param showPublic boolean
   * @param showGenerator boolean
   * @param showSavePasswords boolean
   * @param showTypes boolean
   * @param showName boolean
   */
  public KeyStorePanel(KeyStoreData d, boolean showCert, boolean showPrivate, boolean showPublic, boolean showGenerator, boolean showSavePasswords, boolean showTypes, boolean showName)
  {
    super(new BorderLayout());
    data = d;
    initialKeyStoreDataName = data.getName();
    showCertificate = showCert;
    showPrivateKey = showPrivate;
    showPublicKey = showPublic;
    showGeneratorButton = showGenerator;
    showSavePasswordBoxes = showSavePasswords;
    showKeyStoreTypes = showTypes;
    // Example: only showPrivate true makes the second clause true, so the single tab gets no
    // titled border of its own; with two tabs shown no clause holds and the borders stay.
    if((showCertificate && !showPrivateKey && !showPublicKey)
        || (!showCertificate && showPrivateKey && !showPublicKey)
        || (!showCertificate && !showPrivateKey && showPublicKey))
      showKeyPanelBorders = false;

    // One GridBagLayout instance serves both centerPanel and namePanel; GridBagLayout keys its
    // constraints by component, so sharing it across containers works as long as each add passes
    // this layout.
    GridBagLayout layout = new GridBagLayout();
    centerPanel = new JPanel(layout);
    GridBagConstraints c = new GridBagConstraints();

    mainBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_KEY_STORE);

    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.insets = new Insets(4, 4, 4, 4);
    int row = 0;

    JPanel namePanel = new JPanel(layout);
    nameLabel = new JLabel(GuiConstants.get(NL_NAME));
    // The label takes no extra width, and the field added next takes all of it.
    c.weightx = 0;
    SwingUtil.addComponent(namePanel, nameLabel, layout, c, 0, 0, 1, 1);
    nameField = new JTextField(data.getName(), SIZE);
    ClipboardUtil.addMenu(nameField);
    // Each insert into or removal from the name text passes through textChanged; attribute changes
    // leave the text as it was, so changedUpdate does nothing.
    nameField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
        // Ignored
      }

      public void insertUpdate(DocumentEvent e)
      {
        textChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
        textChanged();
      }
    });
    c.weightx = 1;
    SwingUtil.addComponent(namePanel, nameField, layout, c, 0, 1, 1, 1);
    // The name panel is built even when hidden, so getName and setName always have a field to work
    // with.
    if(showName)
    {
      SwingUtil.addComponent(centerPanel, namePanel, layout, c, row, 0, 1, 1);
      row++;
    }

    // Tabs appear in the order certificate, private key, public key, skipping those switched off.
    tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
    if(showCertificate)
    {
      // The shown tabs follow one another; updateKeyControls finds each by its title.
      tabbedPane.addTab(STR_CERTIFICATE, getCertificateKeyPanel(layout));
    }
    if(showPrivateKey)
    {
      tabbedPane.addTab(STR_PRIVATE_KEY, getPrivateKeyPanel(layout));
    }
    if(showPublicKey)
    {
      tabbedPane.addTab(STR_PUBLIC_KEY, getPublicKeyPanel(layout));
    }

    // apply runs on every tab switch, so switching tabs also validates the keys and can show
    // messages.
    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Store the entered values whenever the selected tab changes.
        apply();
      }
    });
    c.weightx = 1;
    SwingUtil.addComponent(centerPanel, tabbedPane, layout, c, row, 0, GridBagConstraints.REMAINDER, 1);
    row++;
    // The key generator button is always hidden.
    showGeneratorButton = false;
    if(showGeneratorButton)
    {
      keyGeneratorButton = new JButton(STR_SHOW_KEY_GENERATOR);
      SwingUtil.addComponent(centerPanel, keyGeneratorButton, layout, c, row, 0, 1, 1);
      keyGeneratorButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new KeyGeneratorDialog(App.getAppConsole());
        }
      });
    }

    JScrollPane scroll = new JScrollPane(centerPanel);
    add(scroll, BorderLayout.CENTER);

    // Replaces the private and public key tabs just built with fresh panels made from data and
    // applies the shared store state, so from here the fields point at the replacement controls.
    updateKeyControls();
    // A filler with weighty 1 below the last row takes the spare height, keeping the tabs at the
    // top of the scroll pane.
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    SwingUtil.addComponent(centerPanel, new JPanel(), layout, c, row, 0,
        GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);

    try // Populate combo boxes with aliases.
    {
      // Reads the stores named in data to fill the alias lists; any failure, such as no store
      // chosen yet, leaves each box holding only the data's current alias.
      populateAliases();
    }
    catch(Exception e) // NOPMD
    {
      // We can't populate the aliases yet as they might not be defined.
    }
  }

  /**
   * Builds the private key tab: a grid for the store file, password, optional remember box and
   * editable type list, plus a Load button, above a grid for the key alias and key password. Each
   * call creates new controls, assigns them to the private fields in place of any from an earlier
   * build, and reads its starting values from data.
   */
  private JPanel getPrivateKeyPanel(GridBagLayout layout)
  {
    JPanel panel = new JPanel(new BorderLayout());
    GridBagConstraints c = new GridBagConstraints();
    privateBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_PRIVATE_KEY);
    if(showKeyPanelBorders)
    {
      panel.setBorder(privateBorder);
    }

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    c.insets = new Insets(4, 4, 4, 4);
    int row = 0;

    // The key store panel.
    JPanel ksPanel = new JPanel(layout);
    // mainBorder is one object set on every tab's store grid, so enabling or disabling it in
    // setEnabled affects all of them.
    ksPanel.setBorder(mainBorder);

    privateStoreFileLabel = new JLabel(STR_KEY_STORE_FILE);
    SwingUtil.addComponent(ksPanel, privateStoreFileLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    privateStoreControl = createFileInputControl(data.getPrivateStorePath(), data);
    SwingUtil.addComponent(ksPanel, privateStoreControl, layout, c, row, 1, 3, 1);
    row++;

    c.weightx = 0;
    privateStorePasswordLabel = new JLabel(STR_KEY_STORE_PASSWORD);
    SwingUtil.addComponent(ksPanel, privateStorePasswordLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    privateStorePasswordField = new JPasswordField(data.getPrivateStorePassword(), SIZE);
    SwingUtil.addComponent(ksPanel, privateStorePasswordField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    if(showSavePasswordBoxes)
    {
      savePrivateStorePasswordBox = new JCheckBox(STR_REMEMBER_KEY_STORE);
      SwingUtil.addComponent(ksPanel, savePrivateStorePasswordBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
      row++;
    }

    if(showKeyStoreTypes)
    {
      c.weightx = 0;
      privateStoreTypeLabel = new JLabel(STR_KEY_STORE_TYPE);
      c.anchor = GridBagConstraints.WEST;
      SwingUtil.addComponent(ksPanel, privateStoreTypeLabel, layout, c, row, 0, 1, 1);
      // Editable, so a type missing from KeyStoreData.NL_KEY_STORE_TYPES can be typed in;
      // setSelectedItem shows the data's type even when it is not in the list.
      privateStoreTypeBox = new JComboBox(KeyStoreData.NL_KEY_STORE_TYPES);
      privateStoreTypeBox.setEditable(true);
      privateStoreTypeBox.setSelectedItem(data.getPrivateStoreType());
      c.weightx = 1;
      SwingUtil.addComponent(ksPanel, privateStoreTypeBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);

      c.weightx = 0;
      row++;
    }

    privateLoadButton = new JButton(STR_LOAD);
    privateLoadButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Copies the edited store settings into data first so the alias lookup uses them; errors
        // are shown to the user rather than thrown, and a JCEException adds its detailed message
        // on a second line.
        if(showPrivateKey)
        {
          updateKeyStoreData(true);
          try
          {
            populateAliases(privateStoreControl.createRelativeLocation(), data.getPrivateStoreType(), data.getPrivateStorePassword(), privateKeyAliasBox, true);
          }
          catch(JCEException jceException)
          {
            AppLogger.showMessage(jceException.getMessage() + "\n" + jceException.getDetailedMessage());
          }
          catch(Exception e1)
          {
            AppLogger.showMessage (e1.getMessage());
          }
        }
      }
    });
    // The Load button keeps its natural size, left aligned; fill is set back to HORIZONTAL for the
    // rows that follow.
    c.weightx = 0;
    // don't grow or fill cell
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    SwingUtil.addComponent(ksPanel, privateLoadButton, layout, c, row, 1, GridBagConstraints.REMAINDER, 1);
    c.fill = GridBagConstraints.HORIZONTAL;
    row++;

    panel.add(ksPanel, BorderLayout.NORTH);

    // The private key panel.
    JPanel centerPanel = new JPanel(layout);

    // row keeps counting on from the store grid; each grid only compares its own components' rows,
    // so the gap changes nothing.
    c.weightx = 0;
    privateKeyAliasLabel = new JLabel(STR_PRIVATE_KEY_ALIAS);
    SwingUtil.addComponent(centerPanel, privateKeyAliasLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    // Starts with only the data's alias; populateAliases replaces the list once the store can be
    // read. Editable, so an alias can be typed when the store cannot be loaded.
    privateKeyAliasBox = new JComboBox(new Object[]{data.getPrivateKeyAlias()});
    privateKeyAliasBox.setEditable(true);
    SwingUtil.addComponent(centerPanel, privateKeyAliasBox, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    c.weightx = 0;
    privateKeyPasswordLabel = new JLabel(STR_PRIVATE_KEY_PASSWORD);
    SwingUtil.addComponent(centerPanel, privateKeyPasswordLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    privateKeyPasswordField = new JPasswordField(data.getPrivateKeyPassword(), SIZE);
    SwingUtil.addComponent(centerPanel, privateKeyPasswordField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    // No row increment after this box, as it is the last row of the grid.
    if(showSavePasswordBoxes)
    {
      savePrivateKeyPasswordBox = new JCheckBox(STR_REMEMBER_PRIVATE_KEY);
      SwingUtil.addComponent(centerPanel, savePrivateKeyPasswordBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
    }

    panel.add(centerPanel, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Builds the public key tab in the same shape as the private one, except that the store type is
   * a plain text field placed first, the alias is a text field, and there is no Load button, so no
   * alias list is read for it. Each call replaces the public controls.
   */
  private JPanel getPublicKeyPanel(GridBagLayout layout)
  {
    JPanel panel = new JPanel(new BorderLayout());
    GridBagConstraints c = new GridBagConstraints();
    publicBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_PUBLIC_KEY);
    if(showKeyPanelBorders)
    {
      panel.setBorder(publicBorder);
    }

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    c.insets = new Insets(4, 4, 4, 4);
    int row = 0;

    // The key store panel.
    JPanel ksPanel = new JPanel(layout);
    ksPanel.setBorder(mainBorder);

    if(showKeyStoreTypes)
    {
      publicStoreTypeLabel = new JLabel(STR_KEY_STORE_TYPE);
      c.anchor = GridBagConstraints.WEST;
      SwingUtil.addComponent(ksPanel, publicStoreTypeLabel, layout, c, row, 0, 1, 1);
      publicStoreTypeBox = new JTextField(data.getPublicStoreType());
      c.weightx = 1;
      SwingUtil.addComponent(ksPanel, publicStoreTypeBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
      c.weightx = 0;
      row++;
    }

    publicStoreFileLabel = new JLabel(STR_KEY_STORE_FILE);
    SwingUtil.addComponent(ksPanel, publicStoreFileLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;

    publicStoreControl = createFileInputControl(data.getPublicStorePath(), data);
    SwingUtil.addComponent(ksPanel, publicStoreControl, layout, c, row, 1, 3, 1);
    row++;

    c.weightx = 0;
    publicStorePasswordLabel = new JLabel(STR_KEY_STORE_PASSWORD);
    SwingUtil.addComponent(ksPanel, publicStorePasswordLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    publicStorePasswordField = new JPasswordField(data.getPublicStorePassword(), SIZE);
    SwingUtil.addComponent(ksPanel, publicStorePasswordField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    if(showSavePasswordBoxes)
    {
      savePublicStorePasswordBox = new JCheckBox(STR_REMEMBER_KEY_STORE);
      SwingUtil.addComponent(ksPanel, savePublicStorePasswordBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
      row++;
    }

    panel.add(ksPanel, BorderLayout.NORTH);

    // The public key panel.
    JPanel centerPanel = new JPanel(layout);
    c.weightx = 0;
    publicKeyAliasLabel = new JLabel(STR_PUBLIC_KEY_ALIAS);
    SwingUtil.addComponent(centerPanel, publicKeyAliasLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    publicKeyAliasField = new JTextField(data.getPublicKeyAlias());
    SwingUtil.addComponent(centerPanel, publicKeyAliasField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    c.weightx = 0;
    publicKeyPasswordLabel = new JLabel(STR_PUBLIC_KEY_PASSWORD);
    SwingUtil.addComponent(centerPanel, publicKeyPasswordLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    publicKeyPasswordField = new JPasswordField(data.getPublicKeyPassword(), SIZE);
    SwingUtil.addComponent(centerPanel, publicKeyPasswordField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    if(showSavePasswordBoxes)
    {
      savePublicKeyPasswordBox = new JCheckBox(STR_REMEMBER_PUBLIC_KEY);
      SwingUtil.addComponent(centerPanel, savePublicKeyPasswordBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
    }

    panel.add(centerPanel, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Builds the certificate tab, made once in the constructor and never rebuilt by
   * updateKeyControls. Above its store grid sits the check box that marks the certificate's store
   * as also holding the keys.
   */
  private JPanel getCertificateKeyPanel(GridBagLayout layout)
  {
    JPanel panel = new JPanel(new BorderLayout());
    GridBagConstraints c = new GridBagConstraints();
    certificateBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_CERTIFICATE);
    if(showKeyPanelBorders)
    {
      panel.setBorder(certificateBorder);
    }

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    c.insets = new Insets(4, 4, 4, 4);
    int row = 0;

    // The key store panel of the certificate.
    JPanel northPanel = new JPanel(new BorderLayout());
    northPanel.setBorder(mainBorder);
    JPanel boxPanel = new JPanel(new BorderLayout());
    // Toggling the box saves the panel's values except the separate key store settings, then
    // rebuilds the key tabs so their store controls are enabled or disabled to match.
    keyStoreContainsKeysBox = new JCheckBox(STR_KEY_STORE_CONTAINS_KEYS, data.getKeyStoreContainsKeys());
    keyStoreContainsKeysBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        updateKeyStoreData(false);
        updateKeyControls();
      }
    });
    boxPanel.add(keyStoreContainsKeysBox, BorderLayout.NORTH);
    northPanel.add(boxPanel, BorderLayout.NORTH);

    JPanel ksPanel = new JPanel(layout);

    certificateStoreFileLabel = new JLabel(STR_KEY_STORE_FILE);
    SwingUtil.addComponent(ksPanel, certificateStoreFileLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;

    // Created ahead of the file control; it is made editable and given its selection further down,
    // when the alias row is laid out.
    certificateAliasBox = new JComboBox(new String[]{data.getCertificateAlias()});
    certificateStoreControl = createFileInputControl(data.getCertificateStorePath(), data);
    SwingUtil.addComponent(ksPanel, certificateStoreControl, layout, c, row, 1, 3, 1);
    row++;

    c.weightx = 0;
    certificateStorePasswordLabel = new JLabel(STR_KEY_STORE_PASSWORD);
    SwingUtil.addComponent(ksPanel, certificateStorePasswordLabel, layout, c, row, 0, 1, 1);
    c.weightx = 1;
    certificateStorePasswordField = new JPasswordField(data.getCertificateStorePassword(), SIZE);
    SwingUtil.addComponent(ksPanel, certificateStorePasswordField, layout, c, row, 1,
        GridBagConstraints.REMAINDER, 1);
    row++;

    if(showSavePasswordBoxes)
    {
      saveCertificateStorePasswordBox = new JCheckBox(STR_REMEMBER_KEY_STORE);
      SwingUtil.addComponent(ksPanel, saveCertificateStorePasswordBox, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);
      row++;
    }

    if(showKeyStoreTypes)
    {
      c.weightx = 0;
      certificateStoreTypeLabel = new JLabel(STR_KEY_STORE_TYPE);
      c.anchor = GridBagConstraints.WEST;
      SwingUtil.addComponent(ksPanel, certificateStoreTypeLabel, layout, c, row, 0, 1, 1);
      certificateStoreTypeField = new JComboBox(KeyStoreData.NL_KEY_STORE_TYPES);
      certificateStoreTypeField.setEditable(true);
      certificateStoreTypeField.setSelectedItem(data.getCertificateStoreType());
      c.weightx = 1;
      SwingUtil.addComponent(ksPanel, certificateStoreTypeField, layout, c, row, 1,
          GridBagConstraints.REMAINDER, 1);

      c.weightx = 0;
      row++;
    }

    certificateLoadButton = new JButton(STR_LOAD);
    certificateLoadButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if(showCertificate)
        {
          updateKeyStoreData(true);
          try
          {
            // Passes false as keysOnly, where the private key tab passes true.
            populateAliases(certificateStoreControl.createRelativeLocation(), data.getCertificateStoreType(), data.getCertificateStorePassword(), certificateAliasBox, false);
          }
          catch(JCEException jceException)
          {
            AppLogger.showMessage(jceException.getMessage() + "\n" + jceException.getDetailedMessage());
          }
          catch(Exception e1)
          {
            AppLogger.showMessage (e1.getMessage());
          }
        }
      }
    });
    c.weightx = 0;
    // don't grow or fill cell
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    SwingUtil.addComponent(ksPanel, certificateLoadButton, layout, c, row, 1, GridBagConstraints.REMAINDER, 1);
    c.fill = GridBagConstraints.HORIZONTAL;
    row++;

    northPanel.add(ksPanel, BorderLayout.CENTER);
    panel.add(northPanel, BorderLayout.NORTH);

    // The certificate alias panel.
    JPanel centerPanel = new JPanel(layout);

    c.weightx = 0;
    certificateAliasLabel = new JLabel(STR_CERTIFICATE_ALIAS);
    SwingUtil.addComponent(centerPanel, certificateAliasLabel, layout, c, 0, 0, 1, 1);
    c.weightx = 1;
    certificateAliasBox.setEditable(true);
    certificateAliasBox.setSelectedItem(data.getCertificateAlias());
    SwingUtil.addComponent(centerPanel, certificateAliasBox, layout, c, 0, 1,
        GridBagConstraints.REMAINDER, 1);
    panel.add(centerPanel, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Refills the alias lists of the shown tabs that have one, the certificate tab's and the private
   * key tab's. Store type and password come from data, not from the fields, so callers copy the
   * fields into data first; the first failure is thrown and skips the rest.
   */
  private void populateAliases() throws Exception
  {
    if(showCertificate)
    {
      populateAliases(certificateStoreControl.createRelativeLocation(), data.getCertificateStoreType(), data.getCertificateStorePassword(), certificateAliasBox, false);
    }
    if(showPrivateKey)
    {
      populateAliases(privateStoreControl.createRelativeLocation(), data.getPrivateStoreType(), data.getPrivateStorePassword(), privateKeyAliasBox, true);
    }
  }

  /**
   * Replaces the combo's items with the aliases read from the store, keeping the current
   * selection. Example: selection a and store aliases b and a give items b, a with a selected.
   * When the store yields no aliases the old items stay.
   */
  private void populateAliases(RelativeLocation storePath, String type, String password, JComboBox combo, boolean keysOnly) throws Exception
  {
    Object selected = null;
    if(combo.getItemCount() > 0)
    {
      selected = combo.getSelectedItem();
    }
    Vector aliases = SecurityProvider.getAvailableAliases(storePath, type, password, keysOnly);
    if(aliases.size() > 0)
    {
      //first remove alias from combo
      combo.removeAllItems();
    }
    // On an editable combo this keeps the previous entry selected even if the store no longer
    // lists it, and it stops addItem from selecting the first alias on its own.
    if(selected != null)
    {
      combo.setSelectedItem(selected);
    }
    Iterator itr = aliases.iterator();
    while(itr.hasNext())
    {
      Object alias = itr.next();
      combo.addItem(alias);
      // Reselecting the matching alias makes the list entry itself the selection.
      if(alias.equals(selected))
      {
        combo.setSelectedItem(alias);
      }
    }
  }

  /**
   * Applies the values of the controls to the key store data and checks
   * that the configured keys and certificate can be recovered.
   */
  public void apply()
  {
    // Don't do anything if the app is locked
    if(App.isAppLocked())
    {
      // A locked app leaves both the controls and the data unchanged.
      return;
    }
    // The data takes the field values before updateKeyControls rebuilds the key tabs from it, so
    // the edits in those tabs survive the rebuild; the name handling follows.
    updateKeyStoreData(true);
    updateKeyControls();
    textChanged();
    checkUniqueName();

    // initialKeyStoreDataName holds the name last applied. Every apply with a changed name
    // reports the change from that name.
    String name = getName();
    data.setName(name);
    if(!StringUtil.equals(name, initialKeyStoreDataName))
    {
      // The nearest KeyStoreDataUser above the data in its branch is told the old and new names;
      // with none found only the stored name changes.
      Branch parentBranch = data.getParentBranch();
      KeyStoreDataUser storeUser = (KeyStoreDataUser) BranchUtil.getBranch(parentBranch, KeyStoreDataUser.class);
      if(storeUser != null)
      {
        storeUser.keyStoreDataNameChanged(initialKeyStoreDataName, name);
      }
      // Later applies compare against this new name, so each rename is reported once.
      initialKeyStoreDataName = name;
    }

    try
    {
      // The checks that follow run only for a shown tab with a non-empty alias; a missing store
      // path raises an error that the last catch shows.
      populateAliases(); // Repopulate in case the user changed the key store.
      if(showPrivateKey &&
          data.getPrivateKeyAlias() != null && data.getPrivateKeyAlias().length() > 0)
      {
        if(data.getPrivateStorePath() == null)
        {
          throw new Exception(WebtoolConstants.get("please.specify.a.keystore.file", data.getPrivateKeyAlias()));
        }

        KeyStore ks = SecurityProvider.getKeyStore(privateStoreControl.createRelativeLocation(), data.getPrivateStoreType(), data.getPrivateStorePassword());
        Key key = null;
        try
        {
          // A wrong key password raises UnrecoverableKeyException, which is swallowed, so it leads
          // to the same message as a missing alias.
          key = ks.getKey(data.getPrivateKeyAlias(), data.getPrivateKeyPassword().toCharArray());
        }
        catch(UnrecoverableKeyException e)
        {
          // Ignored
        }
        // A secret key stored under the alias also fails this test, as only a PrivateKey counts.
        if(key == null || (!(key instanceof PrivateKey)))
        {
          AppLogger.showMessage(WebtoolConstants.get("failed.to.recover.private.key", data.getPrivateKeyAlias()));
        }
      }
      if(showCertificate &&
          data.getCertificateAlias() != null && data.getCertificateAlias().length() > 0)
      {
        if(data.getCertificateStorePath() == null)
        {
          throw new Exception(WebtoolConstants.get("please.specify.a.keystore.file", data.getCertificateAlias()));
        }

        KeyStore ks = SecurityProvider.getKeyStore(certificateStoreControl.createRelativeLocation(), data.getCertificateStoreType(), data.getCertificateStorePassword());
        // KeyStore.getCertificate returns null when the alias is missing or holds no certificate.
        if(ks.getCertificate(data.getCertificateAlias()) == null)
        {
          AppLogger.showMessage(WebtoolConstants.get("failed.to.recover.certificate", data.getCertificateAlias()));
        }
      }
    }
    catch(JCEException e)
    {
      AppLogger.showMessage(e.getMessage() + "\n" + e.getDetailedMessage());
    }
    catch(Exception e)
    {
      // Shows the missing-path errors thrown above and any other failure while reading a store.
      AppLogger.showMessage(ExceptionUtil.getErrorMessage(e));
    }
  }

  /**
   * Copies control values into data. updateKeys governs only the separate private and public store
   * settings: type, path and password. Key aliases and passwords, and the certificate settings,
   * are copied whenever their controls exist.
   */
  private void updateKeyStoreData(boolean updateKeys)
  {
    // Ticking the shared key store box (on the certificate tab, when shown) masks updateKeys, so a
    // caller passing true still skips the separate store settings.
    updateKeys &= !(showCertificate && keyStoreContainsKeysBox.isSelected());
    // Example: updateKeys true with the shared box ticked becomes false, so the private store type
    // stays as stored.
    if(privateStoreTypeBox != null && updateKeys)
    {
      data.setPrivateStoreType((String) SwingUtil.getSelectedValue(privateStoreTypeBox));
    }
    if(publicStoreTypeBox != null && updateKeys)
    {
      data.setPublicStoreType(publicStoreTypeBox.getText());
    }
    // Copied whether or not updateKeys holds, as is the certificate store password below.
    if(certificateStoreTypeField != null)
    {
      data.setCertificateStoreType((String) SwingUtil.getSelectedValue(certificateStoreTypeField));
    }

    if(showPrivateKey)
    {
      if(updateKeys)
      {
        data.setPrivateStorePath(privateStoreControl.createRelativeLocation());
        data.setPrivateStorePassword(privateStorePasswordField.getText());
      }
      data.setPrivateKeyAlias((String) SwingUtil.getSelectedValue(privateKeyAliasBox));
      data.setPrivateKeyPassword(privateKeyPasswordField.getText());
    }
    if(certificateStorePasswordField != null)
    {
      data.setCertificateStorePassword(certificateStorePasswordField.getText());
    }
    if(showPublicKey)
    {
      if(updateKeys)
      {
        data.setPublicStorePath(publicStoreControl.createRelativeLocation());
        data.setPublicStorePassword(publicStorePasswordField.getText());
      }
      data.setPublicKeyAlias(publicKeyAliasField.getText());
      data.setPublicKeyPassword(publicKeyPasswordField.getText());
    }
    if(showCertificate)
    {
      data.setCertificateStorePath(certificateStoreControl.createRelativeLocation());
      data.setCertificateAlias((String) SwingUtil.getSelectedValue(certificateAliasBox));
    }
    // Without the certificate tab the keys have stores of their own.
    data.setKeyStoreContainsKeys(showCertificate && keyStoreContainsKeysBox.isSelected());
  }

  /**
   * Rebuilds the private and public key tabs from data with new layouts, then sets the enabled
   * state of their store controls.
   */
  private void updateKeyControls()
  {
    if(showPrivateKey)
    {
      // The new panels read their values from data, so callers copy the fields into data before
      // calling this.
      tabbedPane.setComponentAt(tabbedPane.indexOfTab(STR_PRIVATE_KEY), getPrivateKeyPanel(new GridBagLayout()));
    }
    if(showPublicKey)
    {
      tabbedPane.setComponentAt(tabbedPane.indexOfTab(STR_PUBLIC_KEY), getPublicKeyPanel(new GridBagLayout()));
    }
    // Passing true leaves the shared store box alone to decide.
    disableKeyControls(true);
  }

  /**
   * Enables the separate private and public store controls only when enabled is true and the
   * shared store box is not ticked, and disables them otherwise. Example: enabled true with the
   * box ticked gives false.
   */
  private void disableKeyControls(boolean enabled)
  {
    enabled &= !(showCertificate && keyStoreContainsKeysBox.isSelected());
    if(privateStoreTypeBox != null)
    {
      privateStoreTypeBox.setEnabled(enabled);
      privateStoreTypeLabel.setEnabled(enabled);
    }
    if(publicStoreTypeBox != null)
    {
      publicStoreTypeBox.setEnabled(enabled);
      publicStoreTypeLabel.setEnabled(enabled);
    }
    // The password label serves as the test that the private tab was built.
    if(privateStorePasswordLabel != null)
    {
      privateStorePasswordLabel.setEnabled(enabled);
      privateStoreControl.setEnabled(enabled);
      privateStoreFileLabel.setEnabled(enabled);
      privateStorePasswordField.setEnabled(enabled);
      privateStorePasswordLabel.setEnabled(enabled);
    }
    if(publicStorePasswordLabel != null)
    {
      publicStorePasswordLabel.setEnabled(enabled);
      publicStoreControl.setEnabled(enabled);
      publicStoreFileLabel.setEnabled(enabled);
      publicStorePasswordField.setEnabled(enabled);
      publicStorePasswordField.setEnabled(enabled);
    }
    if(savePrivateStorePasswordBox != null)
    {
      savePrivateStorePasswordBox.setEnabled(enabled);
    }
    if(savePublicStorePasswordBox != null)
    {
      savePublicStorePasswordBox.setEnabled(enabled);
    }
  }

  /**
   * Sets whether the contents of the panel should be enabled.
   *
   * @param enabled boolean - true if the panel should be enabled
   */
  public void setEnabled(boolean enabled)
  {
    // Each control is touched only if it was built, since which controls exist depends on the
    // constructor flags.
    super.setEnabled(enabled);
    nameField.setEnabled(enabled);
    nameLabel.setEnabled(enabled);
    if(tabbedPane != null)
    {
      tabbedPane.setEnabled(enabled);
    }
    if(keyGeneratorButton != null)
    {
      keyGeneratorButton.setEnabled(enabled);
    }
    if(certificateStoreTypeField != null)
    {
      certificateStoreTypeField.setEnabled(enabled);
      certificateStoreTypeLabel.setEnabled(enabled);
    }

    if(showCertificate)
    {
      certificateStoreControl.setEnabled(enabled);
      certificateStoreFileLabel.setEnabled(enabled);
      certificateStorePasswordField.setEnabled(enabled);
      certificateStorePasswordLabel.setEnabled(enabled);
    }
    if(privateKeyPasswordField != null)
    {
      privateKeyAliasBox.setEnabled(enabled);
      privateKeyAliasLabel.setEnabled(enabled);
      privateKeyPasswordField.setEnabled(enabled);
      privateKeyPasswordLabel.setEnabled(enabled);
    }
    if(publicKeyPasswordField != null)
    {
      publicKeyAliasField.setEnabled(enabled);
      publicKeyAliasLabel.setEnabled(enabled);
      publicKeyPasswordField.setEnabled(enabled);
      publicKeyPasswordLabel.setEnabled(enabled);
    }
    if(certificateAliasBox != null)
    {
      certificateAliasBox.setEnabled(enabled);
      certificateAliasLabel.setEnabled(enabled);
    }
    if(privateBorder != null)
    {
      // Each titled border is switched against the outer centerPanel.
      privateBorder.setEnabled(centerPanel, enabled);
    }
    if(publicBorder != null)
    {
      publicBorder.setEnabled(centerPanel, enabled);
    }
    if(certificateBorder != null)
    {
      certificateBorder.setEnabled(centerPanel, enabled);
    }
    if(mainBorder != null)
    {
      mainBorder.setEnabled(centerPanel, enabled);
    }
    if(saveCertificateStorePasswordBox != null)
    {
      saveCertificateStorePasswordBox.setEnabled(enabled);
    }
    if(savePrivateKeyPasswordBox != null)
    {
      savePrivateKeyPasswordBox.setEnabled(enabled);
    }
    if(savePublicKeyPasswordBox != null)
    {
      savePublicKeyPasswordBox.setEnabled(enabled);
    }

    // Runs after the settings above, so the shared store box can still keep the separate store
    // controls disabled when enabled is true.
    disableKeyControls(enabled);
    if(keyStoreContainsKeysBox != null)
    {
      keyStoreContainsKeysBox.setEnabled(enabled);
    }
    if(privateLoadButton != null)
    {
      privateLoadButton.setEnabled(enabled);
    }
    if(certificateLoadButton != null)
    {
      certificateLoadButton.setEnabled(enabled);
    }
  }

  /**
   * Locks the panel to prevent changes from being made to it.
   */
  public void lock()
  {
    // Locking only disables the controls; data is left as it is.
    setEnabled(false);
  }

  /**
   * Unlocks the panel.
   */
  public void unlock()
  {
    // A referenced data item stays disabled after unlocking.
    boolean enabled = true;
    if(data.getIsReferenced())
    {
      enabled = false;
    }
    setEnabled(enabled);
  }

  /**
   * Returns the name of the data item that this panel displays.
   *
   * @return java.lang.String - name of the data item this panel displays
   */
  public String getName()
  {
    // Returns null until the constructor has created the name field.
    return nameField != null ? nameField.getText() : null;
  }

  /**
   * Sets the name shown in the name field.
   */
  public void setName(String name)
  {
    // Setting the text fires the document listener, so textChanged runs just as for typing.
    nameField.setText(name);
  }

  /**
   * Gets the underlying named object.
   *
   * @return com.ellelia.util.NamedObject - the underlying named object
   */
  public NamedObject getNamedObject()
  {
    // Same object as getKeyStoreData returns.
    return data;
  }

  /**
   * Gets the underlying KeyStoreData object.
   *
   * @return webtool.security.KeyStoreData - the underlying KeyStoreData object
   */
  public KeyStoreData getKeyStoreData()
  {
    return data;
  }

  /**
   * Creates the browse control for a store file, starting at file and handing branch on to
   * FileInputControl.
   */
  private FileInputControl createFileInputControl(RelativeLocation file, Branch branch)
  {
    FileInputControl fileInputControl = new FileInputControl(file, branch, WebtoolConstants.get("browse3"))
    {
      // Leaves the chooser as FileInputControl sets it up.
      protected void configureChooser(BaseLocationChooser chooser)
      {
      }

      protected String getTCMPath()
      {
        // Gives the control the fixed path keystores.
        return "keystores";
      }
    };
    return fileInputControl;
  }
}
