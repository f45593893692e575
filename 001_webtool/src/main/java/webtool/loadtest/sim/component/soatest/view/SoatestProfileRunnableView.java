/*
 * Tree view of a profile runnable's children for a SOATest runnable, with a heading label that
 * asks the user to select test suites. The runnable, map provider and SoatestRunnable are stored
 * before init runs, and init calls the superclass init. The tree is filled by the
 * SoatestProfileRunnableVisitor returned from getProfileRunnableVisitor. The propagate-selection
 * flag is read and written directly on the runnable's saveable properties.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.ProfileRunnableMapProvider;
import com.ellelia.simulator.api.view.ProfileRunnableTreeView;
import com.ellelia.simulator.api.view.ProfileRunnableVisitor;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableSaveableProperties;

public class SoatestProfileRunnableView extends ProfileRunnableTreeView
{  
   private static final String STR_SELECT_TEST_SUITES = ResourceBundleManager.getString("select.test.suites");
   
   protected SoatestRunnable soatestRunnable;
   
   public SoatestProfileRunnableView(
      ProfileRunnable pr,
      ProfileRunnableMapProvider mapProvider,
      SoatestRunnable soatestRunnable)
   {
      this.pr = pr;
      this.mapProvider = mapProvider;
      this.soatestRunnable = soatestRunnable;
      init();
   }
  
   protected void init()
   {
      super.init();
      JLabel l = new JLabel(STR_SELECT_TEST_SUITES);
      // Placed in the north region of the view's BorderLayout.
      this.add(l, BorderLayout.NORTH);
   }

   public boolean getPropagateSelection()
   {
      SoatestRunnableSaveableProperties props = 
         soatestRunnable.getSoatestSaveableProperties();
      return props.getPropagateProfileViewTestSelection();
   }

   /**
    * Writes through to the runnable's saveable properties; this view keeps no copy of the flag.
    */
   public void setPropagateSelection(boolean state)
   {
      SoatestRunnableSaveableProperties props = 
         soatestRunnable.getSoatestSaveableProperties();
      props.setPropagateProfileViewTestSelection(state);
   }
   
   protected ProfileRunnableVisitor getProfileRunnableVisitor()
   {
      return new SoatestProfileRunnableVisitor();
   }
}
