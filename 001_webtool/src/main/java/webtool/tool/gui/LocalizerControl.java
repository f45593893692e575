package webtool.tool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.HelpfulToolControl;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.tool.Localizer;

/**
 * The GUI control for the <tt>Localizer</tt> tool.
 */
public class LocalizerControl extends HelpfulToolControl {
   /** The property for whether links on pages with site-relative links are kept. */
   private static final String STR_KEEP_SITE_RELATIVE =
      WebtoolConstants.get("keep.site.relative.links");
      
   /** The check box to keep site-relative links on pages with such links. */
   JCheckBox keepSRL;
   
   /**
    * Allocates a <code>LocalizerControl</code> with an instance of a
    * <tt>Localizer</tt> as its corresponding tool.
    * 
    * @param aTool the tool corresponding to this control
    */
   public LocalizerControl(Localizer aTool) {
      super(aTool, "local.htm");
   }
   
   /**
    * Defines the subpanels for the control.
    */
   protected void addSubpanels() {
      super.addSubpanels();
      
      // Added after the superclass panels, so the check box row appears below them.
      addKeepSRLPanel();
   }
   
   /**
    * Adds the keep site-relative links panel.
    */
   protected void addKeepSRLPanel() {
      // Panel for keep site-relative link items
      JPanel p = new JPanel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      App.setHelp(p, "local.htm");
      
      // Keep site-relative links check box
      keepSRL = new JCheckBox(STR_KEEP_SITE_RELATIVE, 
                              ((Localizer) getTool()).getKeepSRL());
      // Alt+K toggles the check box from the keyboard.
      keepSRL.setMnemonic('k');
      
      p.add(keepSRL);
      
      // The inherited constraints c and bag are shared with the superclass; the row is advanced so
      // this panel gets its own grid row.
      c.gridy++;
      bag.setConstraints(p, c);
      
      add(p);
   }
   
   /**
    * Performs the application of changes made to this control.
    */
   public void apply() {
      super.apply();
      
      ((Localizer) getTool()).setKeepSRL(keepSRL.isSelected());
   }

   /**
    * Sets the enabled state of the control.
    * 
    * @param value the new state of enabling 
    */
   public void setEnabled(boolean value) {
      super.setEnabled(value);
      
      keepSRL.setEnabled(value);
   }
}
