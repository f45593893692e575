/*
 * Builds a PropertyInstanceControl around the control made by another factory, and binds it to the
 * first PropertyUser in the provider's list. With no provider, a null list or no PropertyUser
 * entry, the wrapper is built with a null user and none of its components are laid out. The
 * wrapper always stacks its parts in rows and allows the combined share mode.
 */
package com.ellelia.property;

import com.ellelia.gui.ControlFactory;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

public class PropertyControlFactory implements ControlFactory {
  private PropertyUserProvider provider;
  private ControlFactory factory;
  private Component parent;
  private Class[] propertyTypes;

  public PropertyControlFactory(PropertyUserProvider provider, 
    ControlFactory factory, Component parent, Class[] propertyTypes) {
    this.provider = provider;
    this.factory = factory;
    this.parent = parent;
    this.propertyTypes = propertyTypes;
  }

  public Component createControl() {
    PropertyUser propertyUser = null;
    if (provider != null) {
      Vector v = provider.getPropertyUsers();
      if (v != null) {
        for (Iterator it = v.iterator(); it.hasNext(); ) {
          Object obj = it.next();
          if (obj instanceof PropertyUser) {
            propertyUser = (PropertyUser)obj;
            break;
          }
        }
      }
    }
    return new PropertyInstanceControl(propertyUser, factory.createControl(), 
      parent, propertyTypes, false, true);
  }
}
