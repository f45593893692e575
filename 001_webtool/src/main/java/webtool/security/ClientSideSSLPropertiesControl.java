/*
 * Swing panel that edits a ClientSideSSLProperties object with a check box for whether a client
 * key store is used and a combo box of key store names taken from the properties. Values reach the
 * properties only when apply is called, so abandoned edits leave them unchanged. The combo box
 * stays disabled whenever the check box is cleared or the panel itself is disabled.
 */
package webtool.security;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * Edits the client side SSL settings: whether a client key store is used, and which of the key
 * stores visible to the properties. Changes reach the properties when applied.
 */
public class ClientSideSSLPropertiesControl extends JPanel implements Applyable
{
  private static final String STR_USE_CLIENT_KEYSTORE = WebtoolConstants.get("use.client.keystore");

  private final ClientSideSSLProperties properties;

  private final JCheckBox useBox;

  private final JComboBox<String> storeBox = new JComboBox<String>();

  public ClientSideSSLPropertiesControl(ClientSideSSLProperties properties, Branch parentBranch)
  {
    super(new FlowLayout(FlowLayout.LEFT));
    this.properties = properties;
    useBox = new JCheckBox(STR_USE_CLIENT_KEYSTORE, properties.getUseClientKeystore());
    SortedSet<String> names = properties.getKeyStoreDatas();
    if (names != null) {
      for (String name : names) {
        storeBox.addItem(name);
      }
    }
    String current = properties.getKeyStoreDataName();
    if (current != null) {
      // A saved name that the properties no longer list is still added, so the current choice is
      // shown and apply writes it back unchanged.
      if (names == null || !names.contains(current)) {
        storeBox.addItem(current);
      }
      storeBox.setSelectedItem(current);
    }
    storeBox.setEnabled(useBox.isSelected());
    useBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e)
      {
        // Checking isEnabled keeps the combo box off while the whole panel is disabled through
        // setEnabled.
        storeBox.setEnabled(useBox.isSelected() && useBox.isEnabled());
      }
    });
    add(useBox);
    add(storeBox);
  }

  public void apply()
  {
    properties.setUseClientKeystore(useBox.isSelected());
    properties.setKeyStoreDataName((String)storeBox.getSelectedItem());
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    useBox.setEnabled(enabled);
    storeBox.setEnabled(enabled && useBox.isSelected());
  }
}
