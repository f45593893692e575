package com.ellelia.scripting;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;

/**
 * Represents a data source language method.
 *
 */
public class UserMethod implements Invocable, ControlFactory, ReadyProvider, ResourceElement, RelocatableBranch {

   /**
    * Stream format version written by writeOn and writeExternal. readFrom rejects anything newer,
    * and readExternal accepts only 1 and 2, so raising this needs a matching case in readExternal.
    */
   private final static int version = 2;

   private UserCode code;
   private UserMethodIdentifier methodId;
   private boolean useDataSource;   //if true, this code runs in the data engine

   private transient Branch parentBranch;   //transient, the reference to my parent is not preserved through serialization

   /**
    * Create the default UserCode for this application.
    *
    * @return new UserCode
    */
   public static UserCode createDefaultUserCode() {
      // With no scripting feature installed the code is null, and the single-argument constructor
      // then leaves the identifier null as well.
      ScriptingLanguageManager man = AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
      UserCode code = null;

      if (man != null) {
         code = man.createDefaultUserCode();
      }

      return(code);
   }

   /**
    * Construct an empty (illegal) UserMethod.
    */
   public UserMethod() {
      this(createDefaultUserCode());
   }

   /**
    * Construct an empty (illegal) UserMethod, with a parent
    *
    * @param parent the parent of this object
    */
   public UserMethod(Branch parent) {
      // The parent is assigned after delegating, because the chained constructors pass a null
      // parent.
      this(createDefaultUserCode());
      parentBranch = parent;
   }

   /**
    * Create a UserMethod with initial code, but no method.
    *
    * @param theCode a user code
    */
   public UserMethod(UserCode theCode) {
      this(theCode,
          theCode == null ?         //no code, then no method
             null : 
             theCode.createUserMethodIdentifier(VariableResolverUtil.getDefaultResolver()));
   }
   
   /**
    * Create a UserMethod from a UserCode and a UserMethodIdentifier.
    *
    * @param theCode a user code
    * @param theMethodId a user method identifier 
    */
   public UserMethod(UserCode theCode, UserMethodIdentifier theMethodId) {
      this(theCode, theMethodId, null);
   }
   
   /** 
    * Create a UserMethod with a parent branch 
    *
    * @param theCode a user code
    * @param theMethodId a user method identifier 
    * @param parent the parent of this object
    */
   public UserMethod(UserCode theCode, UserMethodIdentifier theMethodId, Branch parent) {
      code = theCode;
      if (code != null) {
         // The code's parent is this method, not this method's parent branch, so lookups that
         // start from the code pass through here.
         code.setParentBranch(this);
      }
      methodId = theMethodId;
      parentBranch = parent;
   }

   /**
    * Retrieve the "parent" of this object.
    *
    * @return this object's parent (if any)
    */
   public Branch getParentBranch() {
      return(parentBranch);
   }

   /**
    * Sets the "parent" of this object.
    *
    * @param parent the new parent
    */
   public void setParentBranch(Branch parent) {
      parentBranch = parent;
   }

   /**
    * Compile resources for this GUI object, to be used in a visual editor.
    *
    * @return a user method control
    */
   public Component createControl() {
      return(createUserMethodControl());
   }

   /**
    * Compile resources for a UserMethodControl, the GUI component made for user method editors.
    */
   public UserMethodControl createUserMethodControl() {
      return(new UserMethodControl(this));
   }

   /**
    * Retrieves the name of the user method.
    *
    * @return the user method name
    */
   public String getName() {
      String name = null;
      
      if (methodId != null) {
         name = methodId.getMethodName();
      }

      return(name);
   }

   /**
    * Invokes the stored code with the instructions to run the specified method with the given arguments
    * 
    * @return the result of run the method (see UserCode)
    * @exception UserMethodException thrown if an error occurs
    */
   public Object invoke(UserCodeArguments args, ExpectedArgs expectedArgs, ScriptingContext context) throws UserMethodException { 
      // Both parts are required. A method that isReady reports as ready can still fail here when
      // it has an identifier but no code.
      if (code != null && methodId != null) {
         return(code.invoke(methodId, args, expectedArgs, context));
      }
      
      throw new UserMethodException(ScriptingConstants.get("no.method.to.run"));
   }
   
   @Deprecated
   public Object invoke(UserCodeArguments args, ScriptingContext context) throws UserMethodException {
      return invoke(args, ExpectedArgs.UNSPECIFIED, context);
   }

   /**
    * A user method is ready for display when it is attached to some code 
    * and the code points to (at least one method).
    */
   public boolean isReady() {
      // Code may be null here; only an identifier with a name is needed.
      if (methodId != null && methodId.getMethodName() != null) {
         return(true);
      }

      return(false);
   }
   
   /** 
    * Returns whether the user method identifier (condition) is true, using the truth model of the parent code 
    *
    * @param obj the object to be tested as a truth value by the user code
    * @exception UserMethodException if there is an error running this method
    */
   public boolean isTrue(Object obj) throws UserMethodException {
      // Precondition: code must be non-null; there is no fallback.
      return(code.isTrue(obj));
   }
   
   /**
    * Retrieve the user code for this method
    *
    * @return user code (language specific)
    */
   public UserCode getUserCode() {
      return(code);
   }

   /**
    * Retrieve the identifier for the user's method
    *
    * @return user method identifier (language specific)
    */
   public UserMethodIdentifier getUserMethodIdentifier() {
      return(methodId);
   }

   /**
    * Sets the code in the object.
    *
    * @param theCode new code
    */
   public void setUserCode(UserCode theCode) {
      code = theCode;
      // Precondition: theCode must not be null, since it is dereferenced to re-parent it.
      code.setParentBranch(this);
   }
   
   /**
    * Sets the user method identifier in the object.
    *
    * @param id new identifier for the user method 
    */
   public void setUserMethodIdentifier(UserMethodIdentifier id) {
      methodId = id;
   }

   protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
      // Version 1 streams carry no useDataSource flag, so it keeps its prior value, which is false
      // on a fresh instance.
      int version = in.readByteVersion();
      switch (version) {
         case 1:
            break;
         case 2:
            useDataSource = in.readBoolean("useDataSource");
            break;
         default:
            throw new UnsupportedVersion(version);
      }

      // Mirrors the presence flags written by writeExternal. When a flag is false the field keeps
      // whatever the constructor set.
      if (in.readBoolean("code")) {
         code = UserCode.readFrom(in, this);
      }

      if (in.readBoolean("methodId")) {
         methodId = UserMethodIdentifier.readFrom(in);
      }

      // Announced after the fields are read, so the listener sees a populated object.
      DeserializationUtil.createdObject(in, this);
   }

   /** 
    * Read a UserMethod from a stream 
    *
    * The parentBranch will build based on the application default parentBranch, 
    * or null if none is found.
    *
    * @param in the stream to read the object from
    * @return the UserMethod created from the stream
    */
   public static UserMethod readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
      // A null parent lets readFrom fall back to the application's default parent.
      return( UserMethod.readFrom(in, null) );
   }

   /** 
    * Read a UserMethod from a stream, setting its parent branch 
    *
    * @param in the stream to read the object from
    * @param parent the parent branch for the object to read
    * @return the created UserMethod 
    */
   public static UserMethod readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
      // Must consume exactly what writeOn produces: start marker, outer version, class name, body,
      // end marker.
      in.startClass();
      int metaVersion = in.readByteVersion();
      if (metaVersion > version) {
         throw new UnsupportedVersion(metaVersion);
      }

      String className = in.readClassName();
      className = ScriptingLanguageManager.convertClassName(className);

      try {
         UserMethod method;

         // The base class is built with null code and identifier instead of through the
         // no-argument constructor, so no default code is created. A stream that carries no code
         // leaves it null. Subclasses are built with their own no-argument constructor.
         if (className.equals(UserMethod.class.getName())) {
            //if we get here, we read an unspecified/empty user script
            method = new UserMethod((UserCode)null, (UserMethodIdentifier)null);
         }
         else {
            // The class is loaded without initialization and checked against UserMethod before it
            // is instantiated. A stream can therefore only create UserMethod subclasses, and no
            // other class's static initializer runs. The subclass needs an accessible no-argument
            // constructor.
            Class<?> loadedClass = Class.forName(className, false, UserMethod.class.getClassLoader());
            if (!UserMethod.class.isAssignableFrom(loadedClass)) {
               throw new IOException("Unexpected user method class: " + className);
            }
            Class<? extends UserMethod> theClass = loadedClass.asSubclass(UserMethod.class);
            method = theClass.newInstance();
         }

         //note we skip this if a base location is registered
         if (parent == null && BaseLocationUtil.getRegisteredBaseLocation() == null) {
            App theApp = App.getApp();
            if (theApp != null) {
               parent = theApp.provideParentBranch();
            }
         }
         // The parent is set before the listener call and before readExternal, so both the
         // listener and UserCode.readFrom(in, this) already see it.
         method.setParentBranch(parent);

         if (in instanceof DeserializationListenerProvider) {
            DeserializationListenerProvider provider = (DeserializationListenerProvider)in;
            DeserializationListener listener = provider.getDeserializationListener();
            if (listener != null) {
               //trying to get the parent branch set up at creation time, rather than after full deserialization
               listener.createdObject(method);
            }
         }

         method.readExternal(in);
         in.endClass();

         return(method);
      }
      catch (InstantiationException e) {
         // Reflection failures surface as IOException, so callers handle only stream errors.
         throw new IOException(e);
      }
      catch (IllegalAccessException e) {
         throw new IOException(e);
      }
   }

   protected void writeExternal(SerializationOutput out) throws IOException {
      // Version history:
      //    1 - user code and method identifier only
      //    2 - adds the useDataSource flag
      out.writeByteVersion(version);

      // Written unconditionally, but readExternal reads it only for version 2, so the version byte
      // and this field must change together.
      out.writeBoolean(useDataSource, "useDataSource");

      // UserCode
      out.writeBoolean(code != null, "code");
      if (code != null) {
         code.writeOn(out);
      }

      // UserMethodIdentifier
      out.writeBoolean(methodId != null, "methodId");
      if (methodId != null) {
         methodId.writeOn(out);
      }
   }

   public void writeOn(SerializationOutput out) throws IOException {
      out.startClass(this);
      // This outer version is checked by readFrom. writeExternal writes the version again for
      // readExternal.
      out.writeByteVersion(version);
      out.writeClassName();

      writeExternal(out);
      out.endClass();
   }

   public String toString() {
      if (methodId != null && methodId.getMethodName() != null) {
         return(methodId.toString());
      }
      
      return(ScriptingConstants.get("undefined.method"));
   }
   
   /**
    * Retrieve the number of arguments for this method.
    *
    * @return the number of arguments for this method, -1 if unknown
    */
   public int getArgumentCount() {
      if (methodId != null && code != null) {
         try {
            // Failures are logged and reported as -1, the same value as unknown.
            return(methodId.getArgumentCount(code));
         }
         catch (UserMethodException e) {
            AppLogger.logException(e);
         }
      }

      return(-1);
   }

   public boolean equals(Object o) {
      if (!(o instanceof UserMethod)) {
         return(false);
      }

      UserMethod um = (UserMethod)o;
      
      // useDataSource and the parent branch take no part in equality.
      if (Util.equals(code, um.code) && Util.equals(methodId, um.methodId)) {
         return(true);
      }
      
      return(false);
   }

   /**
    * Get the hashCode of this object.
    *
    * @returns an integer
    */
   public int hashCode() {
      // Only code is hashed. Objects that are equal share equal code, so they still hash alike.
      return(code == null ? 0 : code.hashCode());
   }

   /**
    * Return a dialog for this method.
    *
    * @param mouse a MouseEvent, used to place the location of the dialog
    * @return a JDialog, not currently configured for display
    */
   public JDialog createDialog(MouseEvent mouse) {
      return(createDialog(mouse, false));
   }

   /**
    * Return a dialog for this method for read only viewing.
    *
    * @param mouse a MouseEvent, used to place the location of the dialog
    * @param readOnly if the dialog should not be editable
    * @return a JDialog, not currently configured for display
    */   
    public JDialog createDialog(MouseEvent mouse, boolean readOnly) {
      UserMethodControl control = createUserMethodControl();
      control.setEnabled(!readOnly);      //read only if not enabled
      // This is the boolean displayFlag overload, so the dialog is created but not displayed.
      return(new UserMethodDialog(control, false));
   }
   
   /**
    * Returns information about arguments to this user method
    * @return an ExpectedArgs with information about argument, or unspecified
    */
   public ExpectedArgs getExpectedArgs() {
      //get the language code, poll this
      if (code != null) {
         return(code.getExpectedArgs());
      }
      return ExpectedArgs.UNSPECIFIED;
   }
   
   /**
    * Accept a visitor.
    *
    * @param visitor a ResourceVisitor visiting this object
    */
    public void accept(ResourceVisitor visitor) {
      if (code != null) {
         code.accept(visitor);
      }
   }
   
   /**
    * Returns true if the columns are used by this user method or if this code runs in
    * the database.
    *
    * @param columns the set of column names 
    * @return true if the column is used by this user method 
    */
   public boolean isUsingDataSource(Set<String> columns) {
      // The flag short-circuits the column check.
      if (useDataSource || ScriptingUtil.isUsingDataSource(columns, this)) {
         return true;
      }
      
      return false;
   }
   
   /**
    * Whether the method runs in the data engine.
    *
    * @return whether the method runs in the database
    */
   public boolean getUsingDataSource() {
      return useDataSource;
   }

   /**
    * Sets whether the method runs in the data engine.
    */
   public void setUsingDataSource(boolean value) {
      this.useDataSource = value;
   }

   /**
    * Get the search fields in this code.
    *
    * @param fieldName - the name of the field to search for.
    * @param displayName - the display name associated with the field
    */
   public List<SearchField> getSearchFields(String fieldName, String displayName) {
      // Never null. With no code, the shared empty list is returned, and it cannot be modified.
      return code != null ? code.getSearchFields(fieldName, displayName) : Collections.emptyList();
   }
}
