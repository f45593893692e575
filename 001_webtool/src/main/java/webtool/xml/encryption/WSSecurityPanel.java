/*
 * Builds a Swing form that edits a WSSecurityOptions object in place: the constructor creates the
 * widgets, loads them from the options, then lays them out, and that order is required because
 * init and present read widgets that create made. While the user works, item listeners call
 * setValues or setEmulationValues, which change visibility and preset selections, then re-run
 * setEnabled(isEnabled()) so that enablement follows the new state. Most rules switch on the
 * action number and on the emulation mode and version indexes. Nothing reaches the options object
 * until apply copies every widget value back into it.
 */
package webtool.xml.encryption;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

public class WSSecurityPanel extends JPanel
{
   private static final String STR_ATTEMPT_PROCESS      = WebtoolConstants.get("attempt.process.all.wss.headers");                      //NOI18N
   private static final String STR_ONLY_PROCESS         = WebtoolConstants.get("only.process.headers.with.properties");                 //NOI18N
   private static final String STR_EMULATE              = WebtoolConstants.get("emulate");                                              //NOI18N
   private static final String STR_VERSION              = WebtoolConstants.get("version4");                                             //NOI18N
   private static final String STR_MESSAGE_EXPIRES      = WebtoolConstants.get("add.expiration");                                       //NOI18N
   private static final String STR_TIME_TO_LIVE         = WebtoolConstants.get("time.to.live.seconds");                                 //NOI18N
   private static final String STR_TIMESTAMP_LOCATION   = WebtoolConstants.get("timestamp.location");                                   //NOI18N
   private static final String STR_IN_SECURITY          = WebtoolConstants.get("in.the.security.element.within.header");                //NOI18N
   private static final String STR_IN_HEADER            = WebtoolConstants.get("in.header.directly");                                   //NOI18N
   private static final String STR_SIGN_TIME_STAMP      = WebtoolConstants.get("sign.timestamp");                                       //NOI18N
   private static final String STR_INVALID_TTL          = WebtoolConstants.get("time.to.live.invalid.integer");                         //NOI18N

   private static final String NL_QUALIFY_BODY_ID                 = "Qualify signed element \"Id\" attribute";                    //NO18N
   private static final String NL_QUALIFY_BST_ATTRIBUTES          = "Qualify BinarySecurityToken attributes";                     //NO18N
   private static final String NL_PREFIX_BST_ATTRIBUTE_VALUES     = "Prefix BinarySecurityToken attribute values";                //NO18N
   private static final String NL_WS_SECURITY_MODE                = "WS-Security Mode";                                           //NO18N
   private static final String NL_X509_FORM_PLACEMENT             = "Form:";                                             //NO18N
   private static final String NL_WS_SECURITY_URI                 = "wsse URI:";                                                  //NO18N
   private static final String NL_WS_SECURITY_UTILITY_URI         = "wsu  URI:";                                                  //NO18N
   private static final String NL_ADD_MUST_UNDERSTAND             = "Add mustUnderstand=\"1\" attribute";                         //NO18N
   private static final String NL_ADD_TIMESTAMP                   = "Add Timestamp";                                              //NO18N
   private static final String NL_PERFORM_SAML_SIGNATURE          = "Perform SAML signature";                                     //NO18N
   private static final String NL_PERFORM_SAML_SIGNATURE_VERIFICATION = "Perform SAML signature verification";                    //NO18N
   private static final String NL_SAML_KEYINFO_FORM               = "SAML KeyInfo Form:";                                //NO18N
   private static final String NL_ACTOR                           = "Actor: ";                                                    //NO18N

   /**
    * The options object being edited. The panel keeps this reference, apply writes into it, and
    * getWSSecurityOptions hands back the same instance.
    */
   private WSSecurityOptions wsSecurityOptions;

   private JCheckBox              wsModeBox;
   private JLabel                 emulationLabel;
   private JComboBox              emulationBox;
   private JLabel                 versionLabel;
   /**
    * Its items are swapped by the emulationBox listener whenever a new emulation mode is selected,
    * so its indexes are only meaningful together with emulationBox's current index.
    */
   private JComboBox              emulationVersionBox;
   private JCheckBox              mustUnderstandBox;
   private JCheckBox              addTimestampBox;
   private JCheckBox              addExpiresBox;
   private JLabel                 timeToLiveLabel;
   private JTextField             timeToLiveField;
   private JComboBox              timestampLocationBox;
   private JCheckBox              signTimestampBox;
   private JLabel                 wssUriLabel;
   private JComboBox              wsseUriField;
   private JLabel                 wsuUriLabel;
   private JComboBox              wsuUriField;
   private JLabel                 certLabel;
   private JComboBox              keyIdentifierBox;
   private JLabel                 actorLabel;
   private JTextField             actorField;
   private JRadioButton           attemptProcessButton;
   private JRadioButton           onlyProcessButton;
   private JCheckBox              qualifyBodyIdBox;
   private JCheckBox              qualifyBSTAttributesBox;
   private JCheckBox              prefixBSTAttributeValuesBox;
   private JLabel                 timestampLocationLabel;
   private JCheckBox              doSamlSigningBox;
   private JLabel                 keyInfoTypeLabel;

   public WSSecurityPanel(WSSecurityOptions options)
   {
      // The options must be set before create runs, because create reads the action and emulation
      // mode from them.
      this.wsSecurityOptions = options;
      create();
      init();
      present();
   }

   protected void create()
   {
      // Action 2 only changes the checkbox caption here. The same action also drops several rows
      // in present.
      if (wsSecurityOptions.getAction() == 2)
      {
         doSamlSigningBox = new JCheckBox(NL_PERFORM_SAML_SIGNATURE_VERIFICATION);
      }
      else
      {
         doSamlSigningBox = new JCheckBox(NL_PERFORM_SAML_SIGNATURE);
      }

      // This listener reads wsModeBox and keyInfoTypeLabel, which are assigned further down. That
      // is harmless only because no item event can reach this box before create has finished.
      doSamlSigningBox.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               // The SAML box stays enabled while WS-Security mode is off, or under action 1
               // whatever the mode, and the KeyInfo label follows it.
               doSamlSigningBox.setEnabled(!wsModeBox.isSelected() ||
                                           wsSecurityOptions.getAction() == 1);
               keyInfoTypeLabel.setEnabled(doSamlSigningBox.isEnabled());
            }
         });
      wsModeBox = new JCheckBox(NL_WS_SECURITY_MODE);

      emulationLabel = new JLabel(STR_EMULATE);
      emulationBox   = new JComboBox(WSSecurityOptions.EMULATION_MODES);

      versionLabel        = new JLabel(STR_VERSION);
      // The first version list comes from the stored emulation mode rather than from
      // emulationBox's default first entry. A null result leaves the box empty, so setEnabled
      // keeps the version controls disabled.
      Object[] emulationVersions = WSSecurityOptions.getVersionItems(wsSecurityOptions.getEmulationMode());
      if (emulationVersions == null)
      {
         emulationVersionBox = new JComboBox();
      }
      else
      {
         emulationVersionBox = new JComboBox(emulationVersions);
      }

      keyInfoTypeLabel = new JLabel(NL_SAML_KEYINFO_FORM);

      certLabel         = new JLabel(NL_X509_FORM_PLACEMENT);
      keyIdentifierBox  = new JComboBox(SecurityProvider.KEY_IDENTIFIER_TYPES);

      actorLabel         = new JLabel(NL_ACTOR);
      actorField         = new JTextField();
      mustUnderstandBox  = new JCheckBox(NL_ADD_MUST_UNDERSTAND);

      addTimestampBox     = new JCheckBox(NL_ADD_TIMESTAMP);
      addExpiresBox       = new JCheckBox(STR_MESSAGE_EXPIRES);

      timeToLiveLabel     = new JLabel(STR_TIME_TO_LIVE);
      timeToLiveField     = new JTextField();

      // The position in this list is the stored timestamp location, so index 0 is the
      // STR_IN_SECURITY entry and index 1 is the STR_IN_HEADER entry.
      timestampLocationBox  = new JComboBox(new Object[]{STR_IN_SECURITY, STR_IN_HEADER});
      signTimestampBox     = new JCheckBox(STR_SIGN_TIME_STAMP);

      wssUriLabel        = new JLabel(NL_WS_SECURITY_URI);
      wsseUriField       = new JComboBox(WSSecurityOptions.getWSS10Provider().getAllWsseURIs());
      // Editable so that a URI not in the provider's list can be typed in. A typed value is read
      // back by apply but has no list index.
      wsseUriField.setEditable(true);
      wsuUriLabel        = new JLabel(NL_WS_SECURITY_UTILITY_URI);
      wsuUriField        = new JComboBox(WSSecurityOptions.getWSS10Provider().getAllWsuURIs());
      wsuUriField.setEditable(true);

      attemptProcessButton     = new JRadioButton(STR_ATTEMPT_PROCESS);
      onlyProcessButton        = new JRadioButton(STR_ONLY_PROCESS);

      // The group keeps at most one of the two processing choices selected, and apply stores
      // strict compliance as whether onlyProcessButton is selected.
      ButtonGroup group = new ButtonGroup();
      group.add(attemptProcessButton);
      group.add(onlyProcessButton);

      qualifyBodyIdBox             = new JCheckBox(NL_QUALIFY_BODY_ID);
      qualifyBSTAttributesBox      = new JCheckBox(NL_QUALIFY_BST_ATTRIBUTES);
      prefixBSTAttributeValuesBox  = new JCheckBox(NL_PREFIX_BST_ATTRIBUTE_VALUES);
      timestampLocationLabel        = new JLabel(STR_TIMESTAMP_LOCATION);

      // Shared listener that reacts to both selection and deselection, so each toggle of a box
      // using it reruns setValues.
      ItemListener checkBoxListener = new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            setValues();
         }
      };

      // This one acts only on SELECTED. Switching the pair still reruns setValues through
      // onlyProcessButton's shared listener, which fires when that button is deselected.
      attemptProcessButton.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
               setValues();
         }
      });
      onlyProcessButton.addItemListener(checkBoxListener);

      wsseUriField.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
               // set to same selection as wss url
               wsuUriField.setSelectedIndex(wsseUriField.getSelectedIndex());
            }
         }
      });

      wsModeBox.addItemListener(checkBoxListener);
      addTimestampBox.addItemListener(checkBoxListener);
      addExpiresBox.addItemListener(checkBoxListener);

      emulationBox.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
               // Example: a mode whose version list has 3 entries ends with index 2 selected, the
               // last entry. While the list is refilled, the version box's own listener may also
               // run setEmulationValues, and the explicit call below applies the presets for the
               // final pair.
               Object[] versionItems = WSSecurityOptions.getVersionItems(emulationBox.getSelectedIndex());
               emulationVersionBox.removeAllItems();
               for (int i = 0; versionItems != null && i < versionItems.length; i++)
               {
                  emulationVersionBox.addItem(versionItems[i]);
               }
               if (versionItems != null && versionItems.length > 0)
                  emulationVersionBox.setSelectedIndex(versionItems.length - 1);

               setEmulationValues();
            }
         }
      });

      emulationVersionBox.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
               setEmulationValues();
            }
         }
      });
   }

   protected void init()
   {
      // When WS-Security mode is unavailable it is forced off regardless of the stored flag, and
      // present never places the checkbox.
      if (wsSecurityOptions.isWSModeAvailable())
         wsModeBox.setSelected(wsSecurityOptions.getWSMode());
      else
         wsModeBox.setSelected(false); // assure WS-Security mode disabled
      // Under actions 3 and 4 the checkbox is hidden but keeps the selection set above, which
      // still drives the enable rules.
      if (wsSecurityOptions.getAction() == 3 || wsSecurityOptions.getAction() == 4)
      {
         wsModeBox.setVisible(false);
      }

      doSamlSigningBox.setVisible(wsSecurityOptions.getAction() == 1 ||
                                  wsSecurityOptions.getAction() == 2);
      doSamlSigningBox.setSelected(wsSecurityOptions.getDoSAMLSignature());
      doSamlSigningBox.setEnabled(!wsModeBox.isSelected() ||
                                  wsSecurityOptions.getAction() == 1);
      // Under a nonzero emulation mode, the selection on the next lines fires the emulationBox
      // listener, which can overwrite these two URIs with the mode's own namespaces.
      wsseUriField.setSelectedItem(wsSecurityOptions.getWsseUri());
      wsuUriField.setSelectedItem(wsSecurityOptions.getWsuUri());
      emulationBox.setSelectedIndex(wsSecurityOptions.getEmulationMode());
      // The stored version index is applied only when the current list has an entry at that index.
      // For example, a stored version 2 with a two-item list is skipped, and the box keeps its
      // current selection.
      if (emulationVersionBox.getItemCount() > wsSecurityOptions.getEmulationVersion())
         emulationVersionBox.setSelectedIndex(wsSecurityOptions.getEmulationVersion());

      actorField.setText(wsSecurityOptions.getActor());
      addTimestampBox.setSelected(wsSecurityOptions.getAddTimeStamp());
      addExpiresBox.setSelected(wsSecurityOptions.getAddExpires());
      // The time to live is shown as text, and apply parses it back.
      timeToLiveField.setText(String.valueOf(wsSecurityOptions.getTimeToLive()));
      timestampLocationBox.setSelectedIndex(wsSecurityOptions.getTimestampLocation());
      signTimestampBox.setSelected(wsSecurityOptions.getSignTimestamp());
      mustUnderstandBox.setSelected(wsSecurityOptions.getMustUnderstand());

      // Without a provider the key identifier box keeps its default first entry.
      SecurityProvider sec = wsSecurityOptions.getWSSProvider();
      if (sec != null)
         keyIdentifierBox.setSelectedItem(sec.getKeyIdentifierType(wsSecurityOptions.getKeyIdentifierType()));

      // One of the two calls passes true, which is the call that selects, and the group leaves the
      // other button off.
      onlyProcessButton.setSelected(wsSecurityOptions.getStrictCompliance());
      attemptProcessButton.setSelected(!wsSecurityOptions.getStrictCompliance());
      qualifyBodyIdBox.setSelected(wsSecurityOptions.getQualifyTargetIdAttribute());
      qualifyBSTAttributesBox.setSelected(wsSecurityOptions.getQualifyBSTAttributes());
      prefixBSTAttributeValuesBox.setSelected(wsSecurityOptions.getPrefixBSTAttributeValues());
      // Run last so that visibility and enablement reflect all loaded values, since the listeners
      // fired while loading saw only part of them.
      setValues();
   }

   protected void present()
   {
      GridBagLayout    bag = new GridBagLayout();
      setLayout(bag);
      // One constraints object is reused for every cell, so each insets, fill and weightx setting
      // carries over until changed. For example, the qualify checkboxes inherit weightx 1 from the
      // wsu URI field.
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 0;

      // Starts at -1 so that the first ++row places a component on row 0. Each ++row opens a new
      // row, and a plain row reuses the current one.
      int row = -1;
      if (wsSecurityOptions.isWSModeAvailable())
      {
         SwingUtil.addComponent(this, wsModeBox, bag, c, ++row, 0, 1, 1);
         SwingUtil.addComponent(this, doSamlSigningBox, bag, c, row, 1, 1, 1);

         // Action 2 gets no KeyInfo or key identifier rows.
         if (wsSecurityOptions.getAction() != 2)
         {
            c.weightx = 1;
            SwingUtil.addComponent(this, keyInfoTypeLabel, bag, c, ++row, 0, 1, 1);
            SwingUtil.addComponent(this, certLabel, bag, c, ++row, 0, 1, 1);
            SwingUtil.addComponent(this, keyIdentifierBox, bag, c, row, 1, 3, 1);
         }
         c.weightx = 0;
         SwingUtil.addComponent(this, actorLabel, bag, c, ++row, 0, 1, 1);
         c.weightx = 1;
         SwingUtil.addComponent(this, actorField, bag, c, row, 1, 3, 1);

         // Action 1 gets no processing-choice radio rows.
         if (wsSecurityOptions.getAction() != 1)
         {
            c.weightx = 0;
            SwingUtil.addComponent(this, attemptProcessButton, bag, c, ++row, 0, 4, 1);
            SwingUtil.addComponent(this, onlyProcessButton, bag, c, ++row, 0, 4, 1);
         }
      }
      // The timestamp and mustUnderstand rows need WS mode to be available and an action other
      // than 2.
      if (wsSecurityOptions.isWSModeAvailable() &&
          wsSecurityOptions.getAction() != 2)
      {
         c.weightx = 0;
         SwingUtil.addComponent(this, mustUnderstandBox, bag, c, ++row, 0, 2, 1);
         SwingUtil.addComponent(this, addTimestampBox, bag, c, ++row, 0, 1, 1);
         SwingUtil.addComponent(this, signTimestampBox, bag, c, row, 1, 1, 1);
         SwingUtil.addComponent(this, addExpiresBox, bag, c, ++row, 1, 1, 1);
         SwingUtil.addComponent(this, timeToLiveLabel, bag, c, row, 2, 1, 1);
         SwingUtil.addComponent(this, timeToLiveField, bag, c, row, 3, 2, 1);
      }
      // When WS mode is unavailable, only the two URI rows are placed, on rows 0 and 1.
      if (wsSecurityOptions.isWSModeAvailable())
      {
         c.weightx = 0;
         SwingUtil.addComponent(this, emulationLabel, bag, c, ++row, 0, 1, 1);
         SwingUtil.addComponent(this, emulationBox, bag, c, row, 1, 1, 1);
         SwingUtil.addComponent(this, versionLabel, bag, c, row, 2, 1, 1);
         c.weightx = 1;
         SwingUtil.addComponent(this, emulationVersionBox, bag, c, row, 3, 1, 1);
      }

      c.weightx = 0;
      SwingUtil.addComponent(this, wssUriLabel, bag, c, ++row, 0, 0, 1);
      c.weightx = 1;
      SwingUtil.addComponent(this, wsseUriField, bag, c, row, 1, 3, 1);

      c.weightx = 0;
      SwingUtil.addComponent(this, wsuUriLabel, bag, c, ++row, 0, 0, 1);
      c.weightx = 1;
      SwingUtil.addComponent(this, wsuUriField, bag, c, row, 1, 3, 1);

      if (wsSecurityOptions.isWSModeAvailable())
      {
         SwingUtil.addComponent(this, qualifyBodyIdBox, bag, c, ++row, 0, 2, 1);
         SwingUtil.addComponent(this, qualifyBSTAttributesBox, bag, c, ++row, 0, 2, 1);
         SwingUtil.addComponent(this, prefixBSTAttributeValuesBox, bag, c, ++row, 0, 2, 1);

         if (wsSecurityOptions.getAction() != 2)
         {
            c.weightx = 0;
            SwingUtil.addComponent(this, timestampLocationLabel, bag, c, ++row, 0, 1, 1);
            SwingUtil.addComponent(this, timestampLocationBox, bag, c, row, 1, 2, 1);
         }
      }
   }

   public void setValues()
   {
      // Action 4 hides the key identifier controls here, while setValues leaves the timestamp
      // group following addTimestampBox's visibility.
      certLabel.setVisible(wsSecurityOptions.getAction() != 4);
      keyIdentifierBox.setVisible(wsSecurityOptions.getAction() != 4);

      // With WS-Security mode off, the key identifier is reset to the provider's type for 1,
      // whatever the user chose.
      if (!wsModeBox.isSelected())
      {
         SecurityProvider sec = wsSecurityOptions.getWSSProvider();
         if (sec != null)
            keyIdentifierBox.setSelectedItem(sec.getKeyIdentifierType(1));
      }
      mustUnderstandBox.setVisible(wsSecurityOptions.getAction() != 4);
      addTimestampBox.setVisible(wsSecurityOptions.getAction() != 4);

      // These controls share addTimestampBox's visibility, so under action 4 the whole timestamp
      // group disappears.
      timestampLocationLabel.setVisible(addTimestampBox.isVisible());
      timestampLocationBox.setVisible(addTimestampBox.isVisible());
      signTimestampBox.setVisible(addTimestampBox.isVisible());
      addExpiresBox.setVisible(addTimestampBox.isVisible());
      // without a timestamp its dependent options are cleared
      if (! addTimestampBox.isSelected())
      {
         // Clearing addExpiresBox fires its listener and re-enters setValues. The nested pass
         // finds nothing left to change, so the recursion stops.
         signTimestampBox.setSelected(false);
         addExpiresBox.setSelected(false);
      }
      timeToLiveLabel.setVisible(addTimestampBox.isVisible());
      timeToLiveField.setVisible(addTimestampBox.isVisible());

      // The Id qualifier is hidden under actions 3 and 4, and the radio pair only under action 3.
      qualifyBodyIdBox.setVisible(wsSecurityOptions.getAction() != 4 &&
                                  wsSecurityOptions.getAction() != 3);
      attemptProcessButton.setVisible(wsSecurityOptions.getAction() != 3);
      onlyProcessButton.setVisible(wsSecurityOptions.getAction() != 3);

      // Re-applies the enable rules with the panel's own current flag, so that dependent controls
      // follow the visibility and selection changes made above.
      setEnabled(isEnabled());
   }

   private void setEmulationValues()
   {
      // Mode index 0 applies no presets, so only the enable rules are refreshed and the user's own
      // URI and qualifier choices remain.
      if (emulationBox.getSelectedIndex() != 0)
      {
         // The namespaces are looked up from the mode and version pair, and both are selected even
         // if the user had typed other values.
         wsseUriField.setSelectedItem(WSSecurityOptions.getWsseNS(emulationBox.getSelectedIndex(), emulationVersionBox.getSelectedIndex()));
         wsuUriField.setSelectedItem(WSSecurityOptions.geWsuNS(emulationBox.getSelectedIndex(), emulationVersionBox.getSelectedIndex()));

         // Example: mode 3 with version 1 takes this branch, giving strict processing, a qualified
         // Id, no BST qualifying or prefixing, and timestamp location 0. Modes 1 and 2 take it for
         // any version.
         if (emulationBox.getSelectedIndex() == 1 ||
             emulationBox.getSelectedIndex() == 2 ||
              (emulationBox.getSelectedIndex() == 3 &&
               emulationVersionBox.getSelectedIndex() == 1) ||
             (emulationBox.getSelectedIndex() == 5 &&
              emulationVersionBox.getSelectedIndex() == 1)
             )
         {
            onlyProcessButton.setSelected(true);
            qualifyBodyIdBox.setSelected(true);
            qualifyBSTAttributesBox.setSelected(false);
            prefixBSTAttributeValuesBox.setSelected(false);
            timestampLocationBox.setSelectedIndex(0);
         }
         else if (emulationBox.getSelectedIndex() == 5 && emulationVersionBox.getSelectedIndex() == 0 ||
                  emulationBox.getSelectedIndex() == 3 && emulationVersionBox.getSelectedIndex() == 0)
         {
            SecurityProvider sec = wsSecurityOptions.getWSSProvider();
            if (sec != null)
               keyIdentifierBox.setSelectedItem(sec.getKeyIdentifierType(1));
            onlyProcessButton.setSelected(true);
            // Mode 5 version 0 qualifies the Id and mode 3 version 0 does not, and both put the
            // timestamp at location 1.
            qualifyBodyIdBox.setSelected(emulationBox.getSelectedIndex() == 5);
            qualifyBSTAttributesBox.setSelected(false);
            prefixBSTAttributeValuesBox.setSelected(true);
            mustUnderstandBox.setSelected(true);
            timestampLocationBox.setSelectedIndex(1);
         }
         else if (emulationBox.getSelectedIndex() == 4)
         {
            SecurityProvider sec = wsSecurityOptions.getWSSProvider();
            if (sec != null)
               keyIdentifierBox.setSelectedItem(sec.getKeyIdentifierType(1));
            onlyProcessButton.setSelected(true);
            qualifyBodyIdBox.setSelected(true);
            qualifyBSTAttributesBox.setSelected(false);
            prefixBSTAttributeValuesBox.setSelected(true);
            mustUnderstandBox.setSelected(true);
            timestampLocationBox.setSelectedIndex(0);
         }
      }
      setEnabled(isEnabled());
   }

   public void apply()
   {
      wsSecurityOptions.setDoSAMLSignature(doSamlSigningBox.isSelected());
      wsSecurityOptions.setWSMode(wsModeBox.isSelected());
      wsSecurityOptions.setActor(actorField.getText());
      wsSecurityOptions.setAddTimeStamp(addTimestampBox.isSelected());
      // The list position is stored directly, so it must keep matching the entry order built in
      // create.
      wsSecurityOptions.setTimestampLocation(timestampLocationBox.getSelectedIndex());

      wsSecurityOptions.setAddExpires(addExpiresBox.isSelected());
      int ttl;
      try
      {
         // Integer.parseInt rejects empty text, surrounding spaces and values outside int range.
         // On failure the stored time to live stays unchanged, a message quoting the bad text is
         // shown, and the remaining values are still applied.
         ttl = Integer.parseInt(timeToLiveField.getText());
         wsSecurityOptions.setTimeToLive(ttl);
      }
      catch (NumberFormatException e)
      {
         AppLogger.showMessage(STR_INVALID_TTL + "\"" + timeToLiveField.getText() + "\"", 0);
      }

      wsSecurityOptions.setSignTimestamp(signTimestampBox.isSelected());

      wsSecurityOptions.setWsseURI((String)SwingUtil.getSelectedValue(wsseUriField));
      wsSecurityOptions.setWsuURI((String)SwingUtil.getSelectedValue(wsuUriField));
      wsSecurityOptions.setMustUnderstand(mustUnderstandBox.isSelected());
      // The displayed key identifier item is converted back to the provider's type. Without a
      // provider the stored type is left as it was.
      SecurityProvider sec = wsSecurityOptions.getWSSProvider();
      if (sec != null)
         wsSecurityOptions.setKeyIndentifierType(sec.getKeyIdentifierType(keyIdentifierBox.getSelectedItem()));
      wsSecurityOptions.setEmulationMode(emulationBox.getSelectedIndex());
      wsSecurityOptions.setEmulationVersion(emulationVersionBox.getSelectedIndex());
      wsSecurityOptions.setQualifyTargetIdAttribute(qualifyBodyIdBox.isSelected());
      wsSecurityOptions.setQualifyBSTAttributes(qualifyBSTAttributesBox.isSelected());
      wsSecurityOptions.setPrefixBSTAttributeValues(prefixBSTAttributeValuesBox.isSelected());
      wsSecurityOptions.setStrictCompliance(onlyProcessButton.isSelected());
   }

   /**
    * Each line reads the enabled or selected state set by lines above it, so the statements must
    * stay in this order or later widgets would follow stale state.
    */
   public void setEnabled(boolean b)
   {
      super.setEnabled(b);
      wsModeBox.setEnabled(b);
      // Like the SAML listener in create, but also requiring the panel itself to be enabled.
      doSamlSigningBox.setEnabled(b && (!wsModeBox.isSelected() ||
                                  wsSecurityOptions.getAction() == 1));
      keyInfoTypeLabel.setEnabled(doSamlSigningBox.isEnabled());

      mustUnderstandBox.setEnabled(b && wsModeBox.isSelected());
      actorLabel.setEnabled(b && wsModeBox.isSelected());
      certLabel.setEnabled(b && wsModeBox.isSelected());
      keyIdentifierBox.setEnabled(b && wsModeBox.isSelected());
      actorField.setEnabled(b && wsModeBox.isSelected());
      addTimestampBox.setEnabled(b && wsModeBox.isSelected());

      // The timestamp location can be chosen only under emulation mode 0, because the presets fix
      // it for other modes.
      timestampLocationBox.setEnabled(addTimestampBox.isEnabled() &&
                                      addTimestampBox.isSelected() &&
                                      emulationBox.getSelectedIndex() == 0);
      timestampLocationLabel.setEnabled(timestampLocationBox.isEnabled() &&
                                        emulationBox.getSelectedIndex() == 0);
      signTimestampBox.setEnabled(addTimestampBox.isEnabled() && addTimestampBox.isSelected());
      addExpiresBox.setEnabled(addTimestampBox.isEnabled() && addTimestampBox.isSelected());
      // The time to live follows addExpiresBox rather than addTimestampBox. For example, with a
      // timestamp selected but expiry cleared, the field is disabled.
      timeToLiveLabel.setEnabled(addExpiresBox.isEnabled() && addExpiresBox.isSelected());
      timeToLiveField.setEnabled(addExpiresBox.isEnabled() && addExpiresBox.isSelected());
      onlyProcessButton.setEnabled(b && wsModeBox.isSelected());
      attemptProcessButton.setEnabled(b && wsModeBox.isSelected());

      // The emulation controls require strict processing, meaning onlyProcessButton is selected,
      // in addition to WS mode.
      emulationLabel.setEnabled(b && wsModeBox.isSelected() && onlyProcessButton.isSelected());
      emulationBox.setEnabled(b && wsModeBox.isSelected() && onlyProcessButton.isSelected());
      versionLabel.setEnabled(b && wsModeBox.isSelected() && emulationVersionBox.getItemCount() > 0 && onlyProcessButton.isSelected());
      emulationVersionBox.setEnabled(b && wsModeBox.isSelected() && emulationVersionBox.getItemCount() > 0 && onlyProcessButton.isSelected());
      // emulationBox.isEnabled() already includes the panel flag. Requiring mode index 0 locks
      // every value that setEmulationValues presets whenever an emulation mode is active.
      qualifyBodyIdBox.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      qualifyBSTAttributesBox.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      prefixBSTAttributeValuesBox.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      wssUriLabel.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      wsseUriField.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      wsuUriLabel.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
      wsuUriField.setEnabled(emulationBox.isEnabled() && wsModeBox.isSelected() && emulationBox.getSelectedIndex() == 0);
   }

   /**
    * Returns the same instance passed to the constructor. It holds the panel's edits only after
    * apply has run.
    */
   public WSSecurityOptions getWSSecurityOptions()
   {
      return wsSecurityOptions;
   }
}
