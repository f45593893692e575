package com.ellelia.util;

import java.util.Arrays;

/**
 * An object that encapsulates the information about a searchable field.
 */
public abstract class SearchField
{
   private String name;
   private String displayName;

   /**
    * Creates a new search field using the name as the display name
    * @param name
    */
   public SearchField(String name)
   {
      // The name doubles as the display name.
      this (name, name);
   }
   
   /**
    * Creates a new search field with the name and display name
    * @param name
    * @param displayName
    */
   public SearchField(String name, String displayName)
   {
      this.name = name;
      this.displayName = displayName;
   }
   
   /**
    * Returns the name
    * @return the name
    */
   public String getName()
   {
      return name;
   }
   
   /**
    * Set the name
    * @param name
    */
   public void setName(String name)
   {
      this.name = name;
   }
   
   /**
    * Returns the display name of the search field
    * @return the display name 
    */
   public String getDisplayName()
   {
      return displayName;
   }
   
   /**
    * Return the value descriptor
    * @return the string that describes what the value is
    */
   public String getValueName()
   {
      // Empty by default, and SearchResultFormatter then lists the value without a label.
      return ""; //$NON-NLS-1$
   }
   
   /**
    * Returns the value of the field as a string.
    * @return the value of the field
    */
   abstract public String getValue();
   
   /**
    * The setter for the value. 
    * @param value
    */
   abstract public void setValue(String value);
   
   /**
    * This method provides a mechanism for changing the value without using a string
    * @param current the current value
    * @param newValue the new value
    * @return the new value if it can be replaced by this method else null
    */
   public Object findReplace(Object current, Object newValue) 
   {
      // Null means this field cannot take the new value this way. Subclasses override it to
      // replace without a string.
      return null;
   }

   public String toString()
   {
      // Calls getValue, so a subclass value getter must work whenever toString is used.
      return "SearchField: " + Arrays.asList(new String[] { name, displayName, getValue() });//$NON-NLS-1$
   }
}
