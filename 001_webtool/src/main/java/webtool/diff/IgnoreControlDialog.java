/*
 * Dialog that hosts an ignore control created by the differ and applies it on OK. When the differ
 * is also a PropertyUser, the control is wrapped in a PropertyInstanceControl for
 * IgnoredXPathsPropertyType, and that wrapper is what the dialog shows.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.property.PropertyInstanceControl;
import com.ellelia.property.PropertyUser;

import java.awt.BorderLayout;
import java.awt.Component;

import webtool.app.WebtoolConstants;

/**
 * OK/Cancel dialog with the ability to browse and set ignored xpaths
 */
public class IgnoreControlDialog extends OkCancelDialog
{
   private static final String STR_IGNORED_DIFFERENCES = WebtoolConstants.get("ignored.differences");
   private AbstractIgnoreControl ignoreControl;
   private PropertyInstanceControl propertyControl;

   public IgnoreControlDialog(AbstractDiffer differ, Component parent)
   {
      super(App.getAppConsole(), STR_IGNORED_DIFFERENCES);

      // construct and add component
      this.ignoreControl = differ.createIgnoreControl(parent);
      Component addComponent = null;
      if (differ instanceof PropertyUser)
      {
         Class[] propertyTypes = new Class[] {
            IgnoredXPathsPropertyType.class
         };
         propertyControl = new PropertyInstanceControl((PropertyUser)differ, ignoreControl, parent, propertyTypes, false, true);
         addComponent = propertyControl;
      }
      else
      {
         addComponent = ignoreControl;
      }
      getContentPane().add(addComponent, BorderLayout.CENTER);

      display();
   }

   /**
    * The property control, when present, is applied before the ignore control. The dialog closes
    * only when the ignore control's apply() returns true.
    */
   protected void onOk()
   {
      if (propertyControl != null)
      {
         propertyControl.apply();
      }
      if (ignoreControl.apply())
      {
         dispose();
      }
   }
}
