package com.ellelia.scripting;

import com.ellelia.gui.ApplyListener;
import com.ellelia.gui.ApplyListenerContainer;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.util.EmptyIterator;

import java.util.Iterator;
import java.util.Vector;

/**
 * Via minor extensions to OKCancelDialog, this gets dialogs for UserMethodControls.
 *
 */
public class UserMethodDialog extends OkCancelDialog implements ApplyListenerContainer {
   /**
    * Looked up once, when the class is loaded.
    */
   private static final String STR_CUSTOMIZE_METHOD = ScriptingConstants.get("customize.method");

   protected UserMethodControl methodControl;
   protected Vector applyListeners;

   /**
    * Construct a dialog for the given method control.  
    *
    * @param c the UserMethodControl to be used in the dialog.
    */
   public UserMethodDialog(UserMethodControl c) {
      // Overloads differ: (c, boolean) builds an undisplayed dialog, while (c, String) displays
      // it.
      this(c, STR_CUSTOMIZE_METHOD);
   }

   /**
    * Construct a dialog for the given method control, with a specific title.
    *
    * @param c the UserMethodControl to be used in the dialog
    * @param title the title for this dialog
    */
   public UserMethodDialog(UserMethodControl c, String title) {
      this( c, title, false );
   }
   
   /**
    * Construct a dialog for the given method control, with a specific title, and display it.
    *
    * @param c the UserMethodControl to be used in the dialog
    * @param title the title for this dialog
    * @param modal not used
    */
   public UserMethodDialog(UserMethodControl c, String title, boolean modal) {
      // Always displays; the modal argument is ignored.
      super(c, title);
      methodControl = c;
      display();
   }

   /**
    * Construct a non-modal dialog for the given method control.
    *
    * @param c the UserMethodControl to be used in the dialog
    * @param displayFlag if true, dialog will be displayed immediately.  Otherwise, it will not be displayed.
    */
   public UserMethodDialog(UserMethodControl c, boolean displayFlag) {
      this( c, STR_CUSTOMIZE_METHOD, displayFlag, false );
   }

   /**
    * Construct a non-modal dialog for the given method control, with a specific title.
    *
    * @param c the UserMethodControl to be used in the dialog
    * @param title the title for this dialog
    * @param displayFlag if true, dialog will be displayed immediately.  Otherwise, it will not be displayed
    * @param modal not used
    */
   public UserMethodDialog(UserMethodControl c, String title, boolean displayFlag, boolean modal) {
      super(c, title);
      methodControl = c;

      if (displayFlag) {
         display();
      }
   }

   /**
    * Apply the encased method component, then call apply listeners and close this dialog if the method is valid.
    */
   protected void onOk() {
      // apply comes first so the listeners see the updated method. Listeners run even when the
      // input is invalid, and in that case the dialog stays open.
      methodControl.apply();
      callApplyListeners();
      if(methodControl.isMethodValid()) {
         close();
      }
   }

   public void addApplyListener(ApplyListener applyListener) {
      // Created on the first registration. With no listeners, removal and notification do nothing.
      if (applyListeners == null) {
         applyListeners = new Vector();
      }

      applyListeners.add(applyListener);
   }
   
   public void removeApplyListener(ApplyListener applyListener) {
      if (applyListeners == null) {
         return;
      }

      applyListeners.remove(applyListener);
   }

   /**
    * Calls applyPerformed() on all registered ApplyListeners.
    */
   public void callApplyListeners() {
      if (applyListeners == null) {
         return;
      }

      Iterator iter = applyListeners.iterator();
      while(iter.hasNext()) {
         ((ApplyListener)iter.next()).applyPerformed();
      }
   }

   /**
    * Returns the method control used by this dialog
    *
    * @return the UserMethodControl being displayed
    */
   public UserMethodControl getUserMethodControl() {
      return methodControl;
   }
   
   /**
    * Get a list of methods from the control by showing it in a dialog.
    *
    * @param control UserMethodControl
    * @param dialogTitle title for dialog  
    * @return an iterator over the methods of the current code control, empty if there is none
    */   
   public static Iterator getMethodsFromModalDialog(UserMethodControl control, String dialogTitle) {
      // This constructor displays the dialog at once. The methods are read after display()
      // returns, from whichever card is current then.
      UserMethodDialog dialog = new UserMethodDialog(control, dialogTitle, true);
      UserCodeControl userCodeControl = dialog.methodControl.getCurrentUserCodeControl();     
      return (userCodeControl != null) ? userCodeControl.getMethods() : new EmptyIterator();
   }   
}
