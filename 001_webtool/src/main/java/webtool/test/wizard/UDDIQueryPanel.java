/*
 * Edits one UDDIQueryProperties: a radio group chooses what kind of entity to look up, and a
 * parameterized text field holds the name or key. The constructor selects the button that matches
 * the stored query type, and apply writes the selection and the field back. Only edits to the text
 * field notify the registered wizard change listeners. isReady accepts the panel when the field is
 * parameterized or holds a non-empty fixed value.
 */
package webtool.test.wizard;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardChangeListenerCollection;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ReadyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.ParameterizedValueControl;

/**
 * The panel displays UDDI query by name or by key parameters.
 * 
 */
public class UDDIQueryPanel extends JPanel implements UDDIConstants, Applyable, ReadyProvider {
  
  //
  // Constants
  //
  private static final String STR_TYPE = WebtoolConstants.get("type2");
  private static final String STR_BUSINESS = WebtoolConstants.get("business");
  private static final String STR_SERVICE = WebtoolConstants.get("service");
  private static final String STR_BINDING_TEMPLATE = WebtoolConstants.get("binding.template");
  private static final String STR_NAME = WebtoolConstants.get("name");
  private static final String STR_KEY = WebtoolConstants.get("key");
  
  /**
   * Used as the button label as it stands, not looked up through WebtoolConstants like the other
   * labels.
   */
  private static final String NL_TMODEL = "TModel";
  

  //
  // Members
  //
  private JLabel typeLabel;
  private JRadioButton businessButton;
  private JRadioButton serviceButton;
  private JRadioButton bindingTemplateButton;
  private JRadioButton tModelButton;
  private JLabel keyLabel;
  private ParameterizedValueControl queryField;
  private UDDIQueryProperties queryProperties;
  /**
   * Created on the first addChangeListener call, so alertListeners does nothing until a listener
   * is added.
   */
  private WizardChangeListenerCollection listenerCollection;

  //
  // Implementation
  //

  /** Constructs the panel. */
  public UDDIQueryPanel(UDDIQueryProperties queryProperties, ToolControlDataSourceUser dataUser, boolean isNamePanel) {
    this.queryProperties = queryProperties;

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(bag);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(4, 4, 4, 4);

    //type
    typeLabel = new JLabel(STR_TYPE);
    SwingUtil.addComponent(this, typeLabel, bag, c, 0, 0, 1, 1);
    // Clicking any type button re-runs setEnabled(true), which enables every control again.
    ActionListener buttonListener =
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            UDDIQueryPanel.this.setEnabled(true);
          }
        };
      
    int row = 0;
    ButtonGroup buttonGroup = new ButtonGroup();
    // Each button starts selected only if its index matches the stored type, so a stored type of 3
    // selects TModel.
    businessButton = new JRadioButton(STR_BUSINESS, queryProperties.getQueryType() == 0);
    businessButton.addActionListener(buttonListener);
    buttonGroup.add(businessButton);
    SwingUtil.addComponent(this, businessButton, bag, c, 0, ++row, 1, 1);
    
    serviceButton = new JRadioButton(STR_SERVICE, queryProperties.getQueryType() == 1);
    serviceButton.addActionListener(buttonListener);
    buttonGroup.add(serviceButton);
    SwingUtil.addComponent(this, serviceButton, bag, c, 0, ++row, 1, 1);
    
    // The binding template button is always built, but it joins the group and the layout only on
    // the key panel. So the name panel shows three choices in rows 1 to 3, and the key panel shows
    // four in rows 1 to 4.
    bindingTemplateButton = new JRadioButton(STR_BINDING_TEMPLATE, queryProperties.getQueryType() == 2);
    bindingTemplateButton.addActionListener(buttonListener);
    if (!isNamePanel) {
      buttonGroup.add(bindingTemplateButton);
      SwingUtil.addComponent(this, bindingTemplateButton, bag, c, 0, ++row, 1, 1);
    }
    
    // On the name panel the TModel button moves up to row 3, because the binding template button
    // takes no row there.
    tModelButton = new JRadioButton(NL_TMODEL, queryProperties.getQueryType() == 3);
    tModelButton.addActionListener(buttonListener);
    buttonGroup.add(tModelButton);
    SwingUtil.addComponent(this, tModelButton, bag, c, 0, ++row, 1, 1);
    
    //key
    keyLabel = new JLabel(isNamePanel ? STR_NAME : STR_KEY);
    c.weightx = 0;
    SwingUtil.addComponent(this, keyLabel, bag, c, 1, 0, 1, 1);

    c.weightx = 1;
    // A null query is replaced with an empty MultiValue before the field is built on it.
    if (queryProperties.getQuery() == null)
      queryProperties.setQuery(new MultiValue());
    queryField = new ParameterizedValueControl(queryProperties.getQuery(), dataUser);
    // Any insert, remove or attribute change in the field fires alertListeners, so the wizard can
    // check readiness again while the user types.
    queryField.addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        alertListeners();
      }
      public void insertUpdate(DocumentEvent e) {
        alertListeners();
      }
      public void removeUpdate(DocumentEvent e) {
        alertListeners();
      }
    });
    SwingUtil.addComponent(this, queryField, bag, c, 1, 1, 0, 1);
  }


  /**
   * Enables the wizard panel.
   * @param enabled True to enable things, false to disable things.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    keyLabel.setEnabled(enabled);
    queryField.setEnabled(enabled);
    typeLabel.setEnabled(enabled);
    businessButton.setEnabled(enabled);
    serviceButton.setEnabled(enabled);
    if (bindingTemplateButton != null) {
      bindingTemplateButton.setEnabled(enabled);
    }
    tModelButton.setEnabled(enabled);
  }

  
  /** Maps the selected button to a query type: 0 business, 1 service, 2 binding template, 3 tModel. */
  private int getQueryType() {
    // If no button is selected, the loop leaves the default of 0 (business).
    int type = 0;
    if (businessButton.isSelected()) {
      type = 0;
    }
    else if (serviceButton.isSelected()) {
      type = 1;
    }
    else if (bindingTemplateButton.isSelected()) {
      type = 2;
    }
    else if (tModelButton.isSelected()) {
      type = 3;
    }
    return type;
  }


  public void apply() {
    queryProperties.setQueryType(getQueryType());
    // The query is replaced by a new value from the field instead of being edited in place.
    queryProperties.setQuery(queryField.createValue());
  }
 

  /**
   * Reviews whether the panel is completed. This is an implementation of the <code>ReadyProvider</code> interface.
   * @return True if the panel is completed; false otherwise.
   */
  public boolean isReady() {
    // A parameterized field is ready even when its fixed value is empty. For example, an
    // unparameterized field holding "" returns false.
    if (!queryField.isParameterized() && (queryField.getFixedValue() == null || queryField.getFixedValue().equals(""))) {
      return false;
    }
    else {
      return true;
    }
  }


  public void addChangeListener(WizardChangeListener listener) {
    if (listenerCollection == null) {
      listenerCollection = new WizardChangeListenerCollection();
    }
    listenerCollection.addChangeListener(listener);
  }


  protected void alertListeners() {
    if (listenerCollection != null) {
      listenerCollection.alertListeners(new WizardChangeEvent(this));
    }
  }
}
