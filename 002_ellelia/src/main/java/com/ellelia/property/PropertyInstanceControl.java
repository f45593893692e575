/*
 * Wraps a local settings control with a choice between local settings, a shared property, or both.
 * The nearest PropertyOwner supplies the shared properties whose type matches any of the given
 * classes, and each one's data control becomes a card named after that property. The combo boxes
 * are built only once a PropertyUser exists, at construction or through updatePropertyUser;
 * create, init, present and showShareComponents then run in that order. The selected option's
 * index is the share mode: 0 local, 1 shared, 2 both. apply copies that mode and the chosen name
 * into the PropertyUser.
 */
package com.ellelia.property;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.Redrawable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The class <code>PropertyInstanceControl</code> displays a combo box
 * with sharing options. If there are any shared properties to chose from,
 * a combo containing the names of the shared properties is displayed.
 */
public class PropertyInstanceControl extends JPanel implements 
  Applyable, Redrawable, DataSourceChangedListener {
  
  /**
   * Name of the card requested when the wrapped control is shown in place of a shared property.
   */
  private static final String NL_USE_LOCAL_MODE = "local";
  
  private static final String STR_LOCAL = PropertyConstants.get("use.local.settings");
  private static final String STR_SHARED = PropertyConstants.get("use.shared.property");
  private static final String STR_COMBINED = PropertyConstants.get("use.both");
  /**
   * Array positions are the stored share modes, so the order must not change; SOME_SHARE_OPTIONS
   * drops index 2 when combined use is not allowed.
   */
  private static final String [] ALL_SHARE_OPTIONS =
    new String[] {STR_LOCAL, STR_SHARED, STR_COMBINED};
  private static final String [] SOME_SHARE_OPTIONS = 
    new String[] {STR_LOCAL, STR_SHARED};
  
  protected GridBagLayout bag = new GridBagLayout();
  protected GridBagConstraints c = new GridBagConstraints();
  protected Component control;   //the control associated with this container
  protected Class[] types; // property types
  
  protected PropertyUser propertyUser;
  /**
   * Names of the matching shared properties in the owner's sorted order; they also serve as the
   * items of propertiesBox and the card names in switchPanel.
   */
  protected Vector propertyNames;
  protected boolean samerow;
  protected boolean allowCombined;
  protected JComboBox shareOptionBox;
  protected JComboBox propertiesBox;
  /**
   * Holds one card per shared property, keyed by the property's name, so showing the card for the
   * selected name displays that property's data.
   */
  private JPanel switchPanel;
  
  public PropertyInstanceControl(PropertyUser propertyUser, Component control, 
    Component parent, Class[] propertyTypes, boolean samerow, 
    boolean allowCombined) {
    // The two constructors differ only in the static type of parent. Each passes initializePanels
    // the PropertyOwner that BranchUtil finds from the parent, which may be null.
    initializePanels(
        propertyUser,
        control,
        (PropertyOwner)BranchUtil.getBranch(parent, PropertyOwner.class),
        propertyTypes,
        samerow,
        allowCombined);
  }  
  
  public PropertyInstanceControl(PropertyUser propertyUser, Component control, 
    Branch parent, Class[] propertyTypes, boolean samerow, 
    boolean allowCombined) {
    initializePanels(propertyUser,
        control,
        (PropertyOwner)BranchUtil.getBranch(parent, PropertyOwner.class),
        propertyTypes,
        samerow,
        allowCombined);
  }

  
  /**
   * Sets up the panels and, if there is a property user, the components.
   */
  public void initializePanels(PropertyUser propertyUser, Component control, 
    PropertyOwner propertyOwner, Class[] propertyTypes, boolean samerow, 
    boolean allowCombined) {

    setOpaque(false);
    setLayout(bag);
    
    this.propertyUser = propertyUser;
    this.control = control;
    this.types = propertyTypes;
    propertyNames = new Vector();
    
    switchPanel = new JPanel(new CardLayout());
    switchPanel.setOpaque(false);
    
    // Without an owner there are no shared properties, so present later shows only the wrapped
    // control.
    if (propertyOwner != null) {
      SortedSet allProperties = propertyOwner.getProperties();
      for (Iterator itr = allProperties.iterator(); itr.hasNext(); ) {
        Property property = (Property)itr.next();
        for (int i = 0; i < propertyTypes.length; i++) {
          // A property is kept when its type object's class is one of the requested classes or a
          // subclass of one.
          if (propertyTypes[i].isAssignableFrom(property.getType().getClass())) {
            propertyNames.add(property.getName());
            switchPanel.add(property.createDataControl(),
              property.getName());
          }
        }
      }
    }
    
    this.samerow = samerow;
    this.allowCombined = allowCombined;
    // With a null user the panel stays empty until updatePropertyUser supplies one.
    if (propertyUser != null) {
      create();
      init();
      present();
      showShareComponents();
    }
    
  }
  
  /**
   * Create all the components.
   */
  protected void create() {
    if (allowCombined) {
      shareOptionBox = new JComboBox(ALL_SHARE_OPTIONS);
    } else {
      shareOptionBox = new JComboBox(SOME_SHARE_OPTIONS);
    }
    if (propertyUser != null) {
      shareOptionBox.setSelectedIndex(propertyUser.getShareMode());
    }
    // The Vector is passed straight to the combo box as its items; an empty list gets a plain
    // empty box instead.
    if (propertyNames.size() > 0) {
      propertiesBox = new JComboBox(propertyNames);
    } else {
      propertiesBox = new JComboBox();
    }
    if (propertyUser != null) {
      String propertyName = propertyUser.getPropertyName();
      // A null or blank stored name falls back to the first shared property, if there is one.
      if (propertyName == null || propertyName.trim().length() < 1) {
        if (propertiesBox.getItemCount() > 0) {
          propertiesBox.setSelectedIndex(0);
        }
      } else {
        propertiesBox.setSelectedItem(propertyUser.getPropertyName());
      }
    }
    
    // The listeners are attached after the initial selections, so those selections do not trigger
    // card switching.
    shareOptionBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showShareComponents();
      }    
    });
    propertiesBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPropertyDataControl();
      }
    });
  }
  
  /**
   * Initialize the data for the components.
   */
  protected void init() {
    if (propertyUser != null) {
      shareOptionBox.setSelectedIndex(propertyUser.getShareMode());
      String propertyName = propertyUser.getPropertyName();
      // In local mode the stored property name plays no part in the selection.
      if (propertyUser.getShareMode() != 0) {
        // For example, with mode 1 and a stored name that is no longer among the owner's matching
        // properties, the option box drops back to local.
        if (propertyName == null) {
          if (propertiesBox.getItemCount() > 0) {
            propertiesBox.setSelectedIndex(0);
          } else {
            // An empty list leaves nothing to select; this case is only logged.
            AppLogger.firewall("Nothing to choose!");
          }
        } else if (propertyNames.contains(propertyName)) {
          propertiesBox.setSelectedItem(propertyName);
        } else {
          // the named shared property no longer exists; fall back to local
          shareOptionBox.setSelectedIndex(0);
        }
      }
    } else {
      shareOptionBox.setSelectedIndex(0);
    }
  }
  
  /**
   * Arrange the components in the panel.
   */
  protected void present() {
    int row = 0;
    // With no shared properties, the option and property boxes are never added, and the wrapped
    // control fills the whole panel.
    if (propertyNames.size() == 0) { 
      c.insets = new Insets(0, 0, 0, 0);
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      SwingUtil.addComponent(this, control, bag, c, row, 0, 0, 0);
    } else {
      c.insets = new Insets(2, 2, 2, 2);
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 0.0;
      SwingUtil.addComponent(this, shareOptionBox, bag, c, row, 0, 1, 1);
      // With samerow true, the options, property box, cards and control sit in columns 0 to 3 of
      // row 0. With samerow false, the options and property box share row 0, the cards go on row 1
      // and the control on row 2, each spanning three columns.
      SwingUtil.addComponent(this, propertiesBox, bag, c, row, 1, 
        samerow ? 1 : 2, 1);
      
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      SwingUtil.addComponent(this, switchPanel, bag, c, 
          samerow ? row : ++row, 
          samerow ? 2 : 0, 
          samerow ? 1 : 3, 1);
      SwingUtil.addComponent(this, control, bag, c, 
          samerow ? row : ++row, 
          samerow ? 3 : 0, 
          samerow ? 1 : 3, 1);
    }
  }
  
  /**
   * Stores the chosen property name and share mode in the property user,
   * then applies the wrapped control if it is Applyable.
   */
  public void apply() {    
    if (propertyUser != null) {
      // The name is stored even in local mode; a null selection from an empty box keeps the old
      // name.
      String name = (String)propertiesBox.getSelectedItem();
      if (name != null && propertyUser != null) {
        propertyUser.setPropertyName(name);
      }
      int sharedMode = shareOptionBox.getSelectedIndex();
      if (propertyUser != null) {
        propertyUser.setShareMode(sharedMode);
      }
      // The wrapped control is applied whatever mode is chosen, so its local settings are stored
      // as well.
      if (this.control instanceof Applyable) {
        ((Applyable)(this.control)).apply();
      }
    }
  }
  
  public void redraw() {
    if (control instanceof Redrawable) {
      ((Redrawable)control).redraw();
    }
  }
  
  private void showShareComponents() {
    // Mode 0 hides the property box and cards and shows the control; mode 1 hides the control and
    // shows the selected property's card; mode 2 keeps all of them visible.
    propertiesBox.setVisible(shareOptionBox.getSelectedIndex() != 0);
    if (shareOptionBox.getSelectedIndex() == 1) {
      control.setVisible(false);
      showPropertyDataControl();
    } else {
      control.setVisible(true);
      CardLayout card = (CardLayout)(switchPanel.getLayout());
      card.show(switchPanel, NL_USE_LOCAL_MODE);
    }
    switchPanel.setVisible(shareOptionBox.getSelectedIndex() != 0);
  }
  
  private void showPropertyDataControl() {
    // In local mode the cards are hidden, so the switch is skipped.
    if (shareOptionBox.getSelectedIndex() == 0) {
      return;
    }
    CardLayout card = (CardLayout)(switchPanel.getLayout());
    String name = (String)propertiesBox.getSelectedItem();
    card.show(switchPanel, name);
  }
  
  public void updateColumnNames(ToolControlDataSourceUser user) {
    if (control instanceof DataSourceChangedListener) {
      ((DataSourceChangedListener)control).updateColumnNames(user);
    }
  }
  
  public void updatePropertyUser(PropertyUser user) {
    // Builds the components only while no user is set; once one is, later calls change nothing.
    if (propertyUser == null) {
      propertyUser = user;
      create();
      init();
      present();
      showShareComponents();
    }
  }
  
  public PropertyUser getPropertyUser() {
    return propertyUser;
  }
  
  public Component getControl() {
    return control;
  }
  
  /**
   * Reports local mode before a property user has led to the components being built.
   */
  public int getShareMode() {
    if (shareOptionBox != null) {
      return shareOptionBox.getSelectedIndex();
    } else {
      return 0;
    }
  }
  
  /**
   * Before the components exist this returns an empty string; afterwards an empty box can yield
   * null.
   */
  public String getPropertyName() {
    if (propertiesBox != null) {
      return (String)propertiesBox.getSelectedItem();
    } else {
      return "";
    }
  }
  
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    if (control != null) {
      control.setEnabled(enable);
    }
    if (shareOptionBox != null) {
      shareOptionBox.setEnabled(enable);
    }
    if (propertiesBox != null) {
      propertiesBox.setEnabled(enable);
    }
    if (switchPanel != null) {
      switchPanel.setEnabled(enable);
      // Each card's data control is toggled as well, because disabling a Swing container does not
      // disable its children.
      for (int i = 0; i < switchPanel.getComponentCount(); i++) {
        switchPanel.getComponent(i).setEnabled(enable);
      }
    }
  }
}
