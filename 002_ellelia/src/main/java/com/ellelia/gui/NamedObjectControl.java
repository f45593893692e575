package com.ellelia.gui;

import com.ellelia.util.NameProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.Vector;

/**
 * An abstract class representing a control component that manages a NamedObject.
 */
public abstract class NamedObjectControl extends GradientPanel implements Closeable, NameProvider, NameChanger, TextFieldListener
{
   protected UniqueNameProvider nameProvider=null;
   protected Vector nameChangeListeners;

   public NamedObjectControl()
   {
   }

   public NamedObjectControl(LayoutManager layout)
   {
      super(layout);
   }


   /**
    * With no provider set, every name is accepted as given; otherwise the provider picks the name,
    * and this control's own object is passed along as the one to ignore.
    */
   protected String getUniqueName(String desiredName, NamedObject ignoring)
   {
      return (nameProvider==null) ? desiredName : nameProvider.getUniqueName(desiredName, ignoring);
   }

   

   /**
    * Replaces the current name with a unique one if the name provider reports a conflict.
    */
   public void checkUniqueName()
   {
      // A null name is checked as the empty string. Trimming alone never causes setName: if the
      // provider accepts the trimmed text, the untrimmed name stays as it is.
      String str = (getName() != null) ? getName().trim() : "";
      String name = getUniqueName(str, getNamedObject());
      if (!StringUtil.equals(str, name))
      {
         setName(name);
      }
   }
  
   
   /**
    * Override to return a reference to the object being managed.
    */
   public abstract NamedObject getNamedObject();


   /**
    * Override to return the name.
    * @return the name
    */
   public abstract String getName();

   
   /**
    * Override to set the name for the component.
    * @param name
    */
   public abstract void setName(String name);

   
   public UniqueNameProvider getUniqueNameProvider()
   {
      return nameProvider;
   }

 
   public void setUniqueNameProvider(UniqueNameProvider provider)
   {
      this.nameProvider = provider;
   }

   
   /**
    * The list is created on first use. Adding the same listener twice means it is notified twice
    * per change.
    */
   public void addNameChangeListener(NameChangeListener listener)
   {
      if (nameChangeListeners == null)
      {
         nameChangeListeners = new Vector();
      }
      nameChangeListeners.add(listener);
   }

   
   /**
    * The name is read once, so every listener gets the same value. This does nothing when no
    * listener was ever added, or after close().
    */
   public final void applyName()
   {
      if (nameChangeListeners != null)
      {
         Iterator it=nameChangeListeners.iterator();
         String newName = getName();
         while (it.hasNext())
         {
            NameChangeListener listener = (NameChangeListener)it.next();
            listener.nameChanged(newName);
         }
      }
   }

   
   /**
    * Called when some text has been entered into a text field. Default behavior
    * is to notify the name change listeners.
    */
   public void textChanged()
   {
      applyName();
   }

   /**
    * For implementing the <code>Closeable</code> interface.
    */
   public void close()
   {
      // After close, applyName notifies nobody. A later addNameChangeListener starts a new, empty
      // list.
      nameChangeListeners = null;
   }

   /**
    * For implementing the <code>Closeable</code> interface.
    */
   public String getCloseableName()
   {
      return getName();
   }
}
