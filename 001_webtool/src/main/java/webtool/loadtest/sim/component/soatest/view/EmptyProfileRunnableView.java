/*
 * Placeholder profile view that shows only a centered, localized "project not loaded" message; it
 * holds no editable state, so canApply returns null and apply does nothing.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.simulator.api.view.ProfileRunnableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class EmptyProfileRunnableView extends ProfileRunnableView
{
   private static final String STR_PROJECT_NOT_LOADED = ResourceBundleManager.getString("soatest.project.not.loaded");

   public EmptyProfileRunnableView()
   {
      init();
   }

   protected void init()
   {
      setLayout(new BorderLayout());

      JLabel l = new JLabel(STR_PROJECT_NOT_LOADED, JLabel.CENTER);
      add(l);
   }

   public String canApply()
   {
      return null;
   }

   public void apply()
   { 
      //do nothing
   }

}
