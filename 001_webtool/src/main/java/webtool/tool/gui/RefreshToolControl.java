package webtool.tool.gui;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;
import webtool.tool.RefreshTool;

/**
 * The GUI control for the <tt>RefreshTool</tt>.
 */
public class RefreshToolControl extends ComboToolControl {
   /** The property for whether pages will be downloaded. */
   private static final String STR_REFRESH = WebtoolConstants.get("refresh");
   
   /** The check box for downloading pages. */
   JCheckBox refresh;
   
   /**
    * Creates a <tt>RefreshToolControl</tt> with the specified <tt>Usable</tt>
    * and help.
    * 
    * @param tool a <tt>Usable</tt> tool instance
    * @param help corresponding help for the tool
    */
   public RefreshToolControl(RefreshTool tool, String help) {
      super(tool, help);
   }
   
   public void addSubpanels() {
      super.addSubpanels();
      
      // Moves to the row after the superclass rows, so the check box does not overlap them.
      c.gridy++;

      // Starts with the tool's current flag; the tool is only updated in apply().
      refresh = new JCheckBox(STR_REFRESH, ((RefreshTool) tool).getRefresh());
      bag.setConstraints(refresh, c);
      add(refresh);
   }
   
   /**
    * Performs the application of changes made to this control.
    */
   public void apply() {
      super.apply();
      
      ((RefreshTool) tool).setRefresh(refresh.isSelected());
   }
   
   /**
    * Sets the enabled state of the control.
    * 
    * @param value the new state of enabling
    */
   public void setEnabled(boolean value) {
      super.setEnabled(value);
      // The check box follows the enabled state along with the inherited controls.
      refresh.setEnabled(value);
   }
}
