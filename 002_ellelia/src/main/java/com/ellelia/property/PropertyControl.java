package com.ellelia.property;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.NamedObjectControl;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Property custom editor.  <code>PropertyControl</code> is
 * a subclass of <code>NamedObjectControl</code> and
 * implements the following interfaces:
 * <p><code>Applyable</code>
 * <p><code>Branch</code>
 * <p><code>Lockable</code> 
 */
public class PropertyControl extends NamedObjectControl implements 
  Applyable, Branch, Lockable {
  private static final String STR_ADD_PROPERTY =
    GuiConstants.get("add.property.to.all.tests");
  private static final String STR_USE_SHARED_ONLY = 
    GuiConstants.get("use.shared.property.only");
  private static final String STR_USE_BOTH = 
    GuiConstants.get("use.local.and.shared.properties");
  private static final String STR_NAME = GuiConstants.get("name");
  
  protected GridBagLayout bag = new GridBagLayout();
  /**
   * One constraints object is shared by every add call. Each call sees whatever fields earlier
   * code left set, so each layout step must set the fields it needs.
   */
  protected GridBagConstraints c = new GridBagConstraints();
  protected Property property;
  protected boolean allowShareBoth;
  protected JLabel nameLabel;
  protected JTextField nameField;
  private String initialName;
  protected JButton addAllButton;
  protected JComboBox shareTypeBox;

  
  /**
   * Offers both the local and the shared options by default.
   */
  public PropertyControl(Property property) {
    this(property, true);
  }
  
  /**
   * Constructor for <code>PropertyControl</code>.
   * <P>
   * @param property The object being edited by this custom editor.
   * @param allowShareBoth Whether or not to allow both local and
   *  shared property types
   */
  public PropertyControl(Property property, boolean allowShareBoth) {
    // The order matters: create builds the components, init fills them and present lays them out.
    // A filler panel one row below the last row takes all spare space with weights of 1.0, which
    // keeps the rows at the top.
    setOpaque(false);
    setLayout(bag);
    this.property = property;
    this.allowShareBoth = allowShareBoth;
    create();
    init();
    int row = present();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    JPanel dummy = new JPanel();
    SwingUtil.addComponent(this, dummy, bag, c, ++row, 0, 
      GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);
    // Captured after init; apply compares the field against it to detect a rename.
    initialName = property.getName();
  }
  
  /**
   * Creates the appropriate components for editing the object.
   * For compound objects, consider adding a 'control collection' 
   * object.
   */
  protected void create() {
    nameLabel = new JLabel(STR_NAME);
    nameLabel.setOpaque(false);
    nameField = new JTextField();
    // Typing and deleting both run textChanged. Attribute changes never alter a plain field's
    // text, so changedUpdate does nothing.
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
      }    
      public void insertUpdate(DocumentEvent e) {
        textChanged();
      }
      public void removeUpdate(DocumentEvent e) {
        textChanged();
      }
    });
    addAllButton = new JButton(STR_ADD_PROPERTY);
    addAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addAll();
      }
    });
    shareTypeBox = new JComboBox();
    shareTypeBox.addItem(STR_USE_SHARED_ONLY);
    // The combined option exists only when allowShareBoth is true; otherwise the only entry is
    // shared-only.
    if (allowShareBoth) {
      shareTypeBox.addItem(STR_USE_BOTH);
    }
  }

  /**
   * Initializes the UI controls with data from the object.
   * For compound objects, consider adding a 'control collection' 
   * object.
   */  
  protected void init() {
    nameField.setText(property.getName());
  }
  
  /**
   * Arranges the components in the UI interface.
   * <P>
   * @return The number of the last row presented
   */  
  protected int present() {
    int row = 0;
    // The name label goes in column 0 and the field in column 1 of row 0. The button row fills the
    // rest of row 1, because a width of 0 is GridBagConstraints.REMAINDER.
    c.insets = new Insets(5, 5, 2, 10);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.0;
    SwingUtil.addComponent(this, nameLabel, bag, c, row, 0, 1, 1);
    presentNameField(row);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(addAllButton);
    if (allowShareBoth) {
      buttonPanel.add(shareTypeBox);
    }
    JPanel westPanel = new JPanel(new BorderLayout());
    westPanel.add(buttonPanel, BorderLayout.WEST);
    SwingUtil.addComponent(this, westPanel, bag, c, ++row, 0, 0, 1);
    return row;
  } 
  
  /**
   * Leaves weightx at 1.0 in the shared constraints, so the button row added next also stretches
   * horizontally.
   */
  protected void presentNameField(int row) {
    c.weightx = 1.0;
    SwingUtil.addComponent(this, nameField, bag, c, row, 1, 1, 1);
  }

  /**
   * Returns the edited text, not the property's stored name. It is null only before create has
   * built the field.
   */
  public String getName() {
    if (nameField != null) {
      return nameField.getText();
    }
    return null;
  }

  public void setName(String name) {
    nameField.setText(name);
  }
  
  public NamedObject getNamedObject() {
    return property;
  }
  
  /**
   * Does nothing while the application is locked or while the text still equals the name captured
   * at construction or by the last applied rename. On a rename, the property takes the new name and the nearest
   * PropertyNameChangeListener found from its parent branch gets the old and new names.
   */
  public void apply() {
    if (App.isAppLocked()) {
      return;
    }
    if (!StringUtil.equals(initialName, getName())) {
      checkUniqueName();
      textChanged();
      property.setName(getName());
      //to be safe, try to find the owner of this property
      Branch parentBranch = property.getParentBranch();
      PropertyNameChangeListener owner = 
        (PropertyNameChangeListener)BranchUtil.getBranch(parentBranch, 
        PropertyNameChangeListener.class);
      if (owner != null) {
        owner.propertyNameChanged(initialName, getName());
      }
      initialName = getName();
    }
  }

  public void lock() {
    setEnabled(false);
  }

  public void unlock() {
    // A referenced property stays disabled even after unlocking.
    setEnabled(!property.getIsReferenced());
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    nameLabel.setEnabled(enable);
    nameField.setEnabled(enable);
    if (addAllButton != null) {
      addAllButton.setEnabled(enable);
    }
    if (shareTypeBox != null) {
      shareTypeBox.setEnabled(enable);
    }
  }

  private void addAll() {
    // True when the first entry is selected. Without allowShareBoth that is the only entry, so the
    // global property is always shared-only.
    boolean sharedOnly = 
      shareTypeBox.getSelectedItem().equals(STR_USE_SHARED_ONLY);
    if (property != null) {
      Branch branch = property.getParentBranch();
      // Only a PropertyOwner that is the direct parent branch receives the property; any other
      // parent makes this call do nothing.
      if (branch instanceof PropertyOwner) {
        PropertyOwner owner = (PropertyOwner)branch;
        owner.setGlobalSharedProperty(property.getName(), 
          property.getType(), sharedOnly);
      }
    }
  }

  /**
   * The edited property acts as this control's parent branch.
   */
  public Branch getParentBranch() {
    return property;
  }
}
