/*
 * Holds the OAuth settings of a connection, edits them through a Swing form and stores them with
 * the ellelia serialization. The setters turn null into the empty string, and readExternal goes
 * through the same setters, so the string getters never return null. The form is an inner class
 * that copies the current values when it is built and writes them back only in apply.
 * writeExternal and readExternal must keep the same field order after the byte version.
 */
package webtool.security.oauth;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * The OAuth (1.0, HMAC-SHA1) settings of an HTTP connection: whether requests are signed, and the
 * consumer key and secret and the access token and secret they are signed with.
 */
public class OAuthConfiguration implements ApplyableConfiguration, ParasoftExternalizable, Branch
{
  private static final int VERSION = 1;

  private static final String STR_OAUTH = WebtoolConstants.get("oauth");
  private static final String STR_PERFORM = WebtoolConstants.get("oauth.perform");
  private static final String STR_CONSUMER_KEY = WebtoolConstants.get("oauth.consumer.key");
  private static final String STR_CONSUMER_SECRET = WebtoolConstants.get("oauth.consumer.secret");
  private static final String STR_TOKEN = WebtoolConstants.get("oauth.token");
  private static final String STR_TOKEN_SECRET = WebtoolConstants.get("oauth.token.secret");

  /**
   * Transient, so it is not written; readFrom and the constructors supply it.
   */
  private transient Branch parentBranch;

  private boolean performOAuth = false;

  private String consumerKey = ""; //$NON-NLS-1$

  private String consumerSecret = ""; //$NON-NLS-1$

  private String token = ""; //$NON-NLS-1$

  private String tokenSecret = ""; //$NON-NLS-1$

  public OAuthConfiguration()
  {
    // Leaves the parent branch null; readFrom is the path that sets one when reading.
    this(null);
  }

  public OAuthConfiguration(Branch parentBranch)
  {
    this.parentBranch = parentBranch;
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  /**
   * @return true if requests are to be signed
   */
  public boolean performOAuth()
  {
    return performOAuth;
  }

  public void setPerformOAuth(boolean perform)
  {
    performOAuth = perform;
  }

  public String getConsumerKey()
  {
    return consumerKey;
  }

  public void setConsumerKey(String key)
  {
    consumerKey = key == null ? "" : key; //$NON-NLS-1$
  }

  public String getConsumerSecret()
  {
    return consumerSecret;
  }

  public void setConsumerSecret(String secret)
  {
    consumerSecret = secret == null ? "" : secret; //$NON-NLS-1$
  }

  public String getToken()
  {
    return token;
  }

  public void setToken(String token)
  {
    this.token = token == null ? "" : token; //$NON-NLS-1$
  }

  public String getTokenSecret()
  {
    return tokenSecret;
  }

  public void setTokenSecret(String secret)
  {
    tokenSecret = secret == null ? "" : secret; //$NON-NLS-1$
  }

  // ApplyableConfiguration

  public String getName()
  {
    return STR_OAUTH;
  }

  public Object getKey()
  {
    return STR_OAUTH;
  }

  /**
   * No nested configurations sit below this one.
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations()
  {
    return null;
  }

  /**
   * Each call builds a new form from the current values; the parent argument is not used.
   */
  public Component createControl(Branch parent)
  {
    return new Control();
  }

  public List<ParasoftExternalizable> getExternalizables()
  {
    // Only this object is stored for the configuration.
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

  // serialization

  public void writeOn(SerializationOutput out) throws IOException
  {
    writeExternal(out);
  }

  public static OAuthConfiguration readFrom(SerializationInput in, Branch parent) throws IOException
  {
    // The parent is set first, since parentBranch is transient and is not read back from the
    // stream.
    OAuthConfiguration config = new OAuthConfiguration(parent);
    config.readExternal(in);
    return config;
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // The version byte comes first; readExternal accepts only this exact value, currently 1.
    out.writeByteVersion(VERSION);
    out.writeBoolean(performOAuth, "performOAuth");
    FileUtil.writeUTF(out, consumerKey, "consumerKey");
    FileUtil.writeUTF(out, consumerSecret, "consumerSecret");
    FileUtil.writeUTF(out, token, "token");
    FileUtil.writeUTF(out, tokenSecret, "tokenSecret");
  }

  public void readExternal(SerializationInput in) throws IOException
  {
    int version = in.readByteVersion();
    // Any version other than 1, older or newer, throws UnsupportedVersion before a field is read.
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    performOAuth = in.readBoolean("performOAuth");
    // Goes through the setters, so a null read back becomes the empty string.
    setConsumerKey(FileUtil.readUTF(in, "consumerKey"));
    setConsumerSecret(FileUtil.readUTF(in, "consumerSecret"));
    setToken(FileUtil.readUTF(in, "token"));
    setTokenSecret(FileUtil.readUTF(in, "tokenSecret"));
  }

  /**
   * The form of the settings; changes reach the configuration when applied.
   */
  private class Control extends JPanel implements Applyable
  {
    /**
     * Field initializers of this inner class read the enclosing configuration's fields when the
     * form is constructed, so later changes to the configuration do not show in an existing form.
     */
    private final JCheckBox perform = new JCheckBox(STR_PERFORM, performOAuth);
    private final JTextField keyField = new JTextField(consumerKey, 30);
    private final JPasswordField secretField = new JPasswordField(consumerSecret, 30);
    private final JTextField tokenField = new JTextField(token, 30);
    private final JPasswordField tokenSecretField = new JPasswordField(tokenSecret, 30);

    Control()
    {
      super(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 4, 2, 4);
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridy = 0;
      // The check box spans both columns of row 0; the width is reset to 1 before the label and
      // field rows.
      c.gridwidth = 2;
      add(perform, c);
      c.gridwidth = 1;
      row(c, STR_CONSUMER_KEY, keyField);
      row(c, STR_CONSUMER_SECRET, secretField);
      row(c, STR_TOKEN, tokenField);
      row(c, STR_TOKEN_SECRET, tokenSecretField);
    }

    private void row(GridBagConstraints c, String label, Component field)
    {
      // Moves to the next row before adding, so the first label lands at row 1 under the check
      // box. The label column gets no extra width, while the field column takes all of it and
      // stretches horizontally.
      c.gridy++;
      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      add(new JLabel(label), c);
      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      add(field, c);
    }

    public void apply()
    {
      setPerformOAuth(perform.isSelected());
      // Key and token are trimmed; the secrets are kept as typed, including any spaces.
      setConsumerKey(keyField.getText().trim());
      // getPassword returns a char array, which is turned into a String for the setter.
      setConsumerSecret(new String(secretField.getPassword()));
      setToken(tokenField.getText().trim());
      setTokenSecret(new String(tokenSecretField.getPassword()));
    }

    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      // Covers every child, labels included, as they were added in the constructor.
      for (int i = 0; i < getComponentCount(); i++) {
        getComponent(i).setEnabled(enabled);
      }
    }
  }
}
