/*
 * Describes one named, shareable setting as a configuration entry keyed by its name, holding a
 * PropertyUser and the settings needed to build its editor.
 */
package com.ellelia.property;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.BranchControlFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

public class PropertyInstance implements ApplyableConfiguration {
  private String name;
  private PropertyUser propertyUser;
  private BranchControlFactory factory;
  private Class[] propertyTypes;
  private boolean sameRow;
  private boolean allowCombined;
    
  public PropertyInstance(String name, PropertyUser propertyUser, 
      BranchControlFactory factory, Class[] propertyTypes, 
      boolean sameRow, boolean allowCombined) {
    this.name = name;
    this.propertyUser = propertyUser;
    this.factory = factory;
    this.propertyTypes = propertyTypes;
    this.sameRow = sameRow;
    this.allowCombined = allowCombined;
  }
  
  public String getName() {
    return name;
  }
  
  public Object getKey() {
    return getName();
  }

  public Vector getApplyableConfigurations() {
    return null;
  }
  
  public PropertyUser getPropertyUser() {
    return propertyUser;
  }
  
  /**
   * Each call builds a new PropertyInstanceControl. The parent branch is cast to Component, so it
   * must be one, and the control also searches from it for the PropertyOwner that supplies shared
   * properties.
   */
  public Component createControl(Branch parent) {
    return new PropertyInstanceControl(propertyUser, 
      factory.createControl(parent), (Component)parent, propertyTypes, 
      sameRow, allowCombined);
  }

  /**
   * The property user is the only externalized state; the name, factory and layout flags are not
   * included.
   */
  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(propertyUser);
    return list;
  }
}
