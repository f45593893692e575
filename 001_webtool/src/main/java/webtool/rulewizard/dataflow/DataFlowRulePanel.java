/*
 * Builds the two-tab editor for a data flow rule. The properties tab holds a TargetPane filled
 * with the rule's id, header, author and severity, and the description tab holds a PropertyPane.
 * Both panes open read-only when the wizard license says so. The node dictionary for the target
 * pane is looked up by the name stored in the system property wizard.rule.dataflow. setValues
 * later pushes a DataFlowRule into whichever panes exist.
 */
package webtool.rulewizard.dataflow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import webtool.app.WebtoolConstants;
import webtool.gui.NewFileWizard;

import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;
import wizard.rule.RuleMetaData;
import wizard.rule.WizardLicense;
import wizard.rule.dataflow.DataFlowRule;
import wizard.rule.gui.PropertyPane;
import wizard.rule.gui.TargetPane;

public class DataFlowRulePanel extends JTabbedPane {
   private static final String NL_DATAFLOW = "wizard.rule.dataflow";
   private final static String STR_PROPERTIES = WebtoolConstants.get("properties");
   private final static String STR_DESCRIPTION = WebtoolConstants.get("description2");
   NewFileWizard wizard;
   PropertyPane infoPanel;
   TargetPane targetPanel;
   DataFlowRule rule;
   DataFlowPlugIn plugIn;
   JPanel currentCreationPanel;
   
   /**
    * The target pane is built before the tabs are added, so the properties tab sits at index 0 and
    * the description tab at index 1.
    */
   DataFlowRulePanel(NewFileWizard w, DataFlowPlugIn p, String ruleID, String header, String author, String severity) {
      this.plugIn = p;
      this.wizard = w;
      boolean isReadOnly = WizardLicense.isReadOnly();
      infoPanel = new PropertyPane("", isReadOnly);
      targetPanel = createTargetPanel(ruleID, header, author, severity);
      addTab(STR_PROPERTIES, targetPanel);
      addTab(STR_DESCRIPTION, infoPanel);
   }
   
   TargetPane createTargetPanel(String ruleID, String header, String author, String severity) {
      RuleMetaData ruleData = new RuleMetaData();
      ruleData.setId(ruleID);
      ruleData.setHeader(header);
      ruleData.setAuthor(author);
      ruleData.setSeverity(severity);
      DictionaryServer dServer = DictionaryServer.getDictionaryServer();
      // The dictionary is resolved on each call, so a changed system property only affects panels
      // built afterwards.
      NodeDictionary d = dServer.getDictionary(System.getProperty(NL_DATAFLOW));
      return new TargetPane(ruleData, d, WizardLicense.isReadOnly());
   }
   
   
   /**
    * Creates an empty button panel with a grid bag layout.
    */
   JPanel createButtonPanel() {
      JPanel buttonPanel = new JPanel();
      GridBagLayout bag = new GridBagLayout();
      buttonPanel.setLayout(bag);
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1.0;
      c.weighty = 0.0;
      return buttonPanel;
   }
   
   /**
    * Each pane is updated only if it was created. The description pane is given false as its
    * second argument.
    */
   public void setValues(DataFlowRule rule) {
      if (targetPanel != null) {
         targetPanel.setValues(rule);
      }
      if (infoPanel != null) {
         infoPanel.setValues(rule, false);
      }
   }
   
   /**
    * Always reports ready, because nothing is validated here.
    */
   boolean isReady() {
      return true;
   }
   
}
