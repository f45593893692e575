/*
 * Wraps a DataFlowFragmentViewer in a ResultWindow so the plug-in can show one statement fragment.
 * The component, title and dictionary all come from the viewer. Saving is allowed only when
 * neither the wizard license nor the viewed fragment's rule is read-only. The text export path and
 * the writer export path both throw instead of producing output.
 */
package webtool.rulewizard.dataflow;

import com.ellelia.gui.ResultWindow;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;

import wizard.node.NodeDictionary;
import wizard.rule.WizardLicense;

public class FragmentViewWindow extends ResultWindow {
   private final static String STR_RULE_VIEWER = WebtoolConstants.get("rule.viewer");
   private final static String name = STR_RULE_VIEWER;
   protected DataFlowFragmentViewer viewer;
   protected JScrollPane scroller = null;

   public FragmentViewWindow(DataFlowFragmentViewer v) {
      // The initial title is the localized viewer name followed by a run of spaces. getTitle later
      // reports the viewer's own title instead.
      super(name + "                         ");
      viewer = v;
   }

   /**
    * Always false, whatever state the viewer is in.
    */
   public boolean isReadyToClose() {
      return false;
   }

   public void close() {
      super.close();
   }

   public String getText() {
      throw new NotYetImplementedException();
   }

   public JComponent getComponent() {
      return viewer.getComponent();
   }

   public String getTitle() {
      return viewer.getTitle();
   }

   public void updateTitle() {
   }

   public void write(Writer out) throws IOException {
      throw new UnreachableCodeException();
   }

   public boolean allowSave() {
      if(WizardLicense.isReadOnly() || viewer.getRuleFragment().getRule().isReadOnly()) {
         return false;
      }
      else {
         return true;
      }
   }
   
   public NodeDictionary getDictionary() {
      return viewer.getDictionary();
   }
   
   public DataFlowFragmentViewer getViewer() {
      return viewer;
   }
}
