package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Abstract UserMethodIdentifier.  Concrete user method identifiers are made for all supported languages.
 *
 */
public abstract class UserMethodIdentifier implements Comparable {
   
   /**
    * Inner format version checked by readExternal. It is separate from the outer version written
    * by writeOn.
    */
   private final static int version = 1;

   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException  {
      int version = in.readByteVersion();
      switch(version) {
         case 1:
            break;
         default:
            throw new UnsupportedVersion(version);
      }
   }
   
   public static UserMethodIdentifier readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
      in.startClass();
      int metaVersion = in.readByteVersion();

      // reject unknown newer formats
      if (metaVersion > 2) {
         throw new UnsupportedVersion(metaVersion);
      }
      
      String className = in.readClassName();

      className = ScriptingLanguageManager.convertClassName( className );

      try {
         // The class is loaded without initialization and checked before instantiation, so only
         // UserMethodIdentifier subclasses can be created. They need an accessible no-argument
         // constructor.
         Class<?> theClass = Class.forName(className, false, UserMethodIdentifier.class.getClassLoader());
         if (!UserMethodIdentifier.class.isAssignableFrom(theClass)) {
            throw new IOException("Unexpected user method identifier class: " + className);
         }
         UserMethodIdentifier methodId = theClass.asSubclass(UserMethodIdentifier.class).newInstance();

         // notify the listener
         if (in instanceof DeserializationListenerProvider) {
            DeserializationListenerProvider provider = (DeserializationListenerProvider)in;
            DeserializationListener listener = provider.getDeserializationListener();
            if (listener != null) {
               //trying to get the parent branch set up at creation time, rather than after full deserialization
               listener.createdObject(methodId);
            }
         }

         // Runs after the listener has been notified, so the listener sees the object before its
         // fields are read.
         methodId.readExternal(in);
         in.endClass();
         return(methodId);
      }
      catch (InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }
   }
   
   protected void writeExternal(SerializationOutput out) throws IOException {
      out.writeByteVersion(version);
   } 

   public void writeOn(SerializationOutput out) throws IOException {
      out.startClass(this);
      // The outer version is fixed at 2, independent of version; readFrom accepts 2 and older
      // values.
      out.writeByteVersion(2);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
   
   public boolean equals(Object obj) {
      //nulls needn't apply
      if (obj == null) {
         return(false);
      }
      
      //must be the same class
      if (obj.getClass() != this.getClass()) {
         // Requires an exact class match, so identifiers of different languages with the same text
         // are unequal.
         return(false);
      } 
      
      //the verdict is in the toString implementation, since this is displayed
      if (StringUtil.equals(this.toString(), obj.toString())) {
         return(true);
      }
      
      return(false);
   }
   
   /**
    * Provide a hashcode for this object (uses the string hashcode implementation)
    *
    * @return a hashcode for this object
    */
   public int hashCode() {
      // Consistent with equals, which also compares toString. Subclasses must keep toString stable
      // while instances sit in hashed collections.
      return(this.toString().hashCode());
   }
   
   /**
    * Each language has its own implementation of the way a method name can be expressed.
    *
    * @return a string representing the method call name, to be used when finding and calling methods
    */
   public abstract String getMethodName();
   
   /**
    * Requests the identifier to evaluate the arguments associated with it, given the user code this came from, to get the number of 
    * arguments for this method.  Each language has its own particular way of working with this, so they're 
    * in charge of results.
    *
    * @return the number of arguments using the code specified, or -1 if unknown
    * @exception UserMethodException on errors
    */
   public abstract int getArgumentCount(UserCode code) throws UserMethodException;
   
   /**
    * Compare this method identifier with another.
    * 
    * Since all of these have particular methods for showing their string value, and may be in combo boxes, they are sorted on this distinction.
    *
    * @param other the object to compare to
    */
    public int compareTo(Object other) {
      // Throws NullPointerException for null. It can return 0 for identifiers of different
      // classes, which equals treats as unequal.
      return(this.toString().compareTo(other.toString()));
   }
}
