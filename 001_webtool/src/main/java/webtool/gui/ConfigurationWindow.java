package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.Tool;

import java.awt.Component;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;

 /**
  * A ConfigurationWindow is used to display configuration dialogue
  * boxes.
  */
 public final class ConfigurationWindow extends ResultWindow
 {
   private static final String STR_CONFIGURATION = WebtoolConstants.get("configuration"); 
   private static final String STR_UNSUPPORTED_OPERATION = WebtoolConstants.get("unsupported.operation");

   private Object owner;
   private JComponent component = new JPanel();
   private WebtoolConsole console;

   /**
    *  Creates a new ConfigurationWindow.
    */
   public ConfigurationWindow(WebtoolConsole console) {
     super(STR_CONFIGURATION);

     this.console = console;
   }

   public JComponent getComponent() {
     return component;
   }

   /**
    * Unwraps a JScrollPane to its view so that the Applyable, Closeable, ToolControl and Lockable
    * checks see the panel itself rather than its scroll pane.
    */
   protected Component getRealComponent() {
	   Component c = component;
	   if (c instanceof JScrollPane) {
		   c = ((JScrollPane) c).getViewport().getView();
	   }
	   return c;
   }
   
   public void apply() {
     Component c = getRealComponent();

     if (c instanceof Applyable) {
       ((Applyable) c).apply();
     }
   }

   /** Overrides the default variant
    * displayed in the Configuration Window. If there is a overriding
    * variant that is being hidden, its changes will be applied
    * before it is replaced. <P>
    * 
    * @param title The new title of this window
    * @param c The new configuration variant
    * @param owner The owner who asked that the variant be changed.
    * It will be forgotten after clear() is called on this window. */
   void setComponent(String title, JComponent c, Object owner, boolean doApply) {
     // Pending edits of the outgoing component are applied only when the caller asks for it and
     // the app is not locked.
     if (doApply && (!App.isAppLocked())) {
       apply();
     }

     // This runs before the fields are reassigned, so it closes the outgoing component, not the
     // new one.
     Component real = getRealComponent();
     if (real instanceof Closeable) {
       ((Closeable) real).close();
     }

     setTitle(title);
     this.owner = owner;
     this.component = c;
     
     Component realNew = getRealComponent();
     if (realNew instanceof Lockable) {
       Lockable lockable = (Lockable) realNew;

       if (App.isAppLocked()) {
         lockable.lock();
       } else {
	     // Recomputed because component has just been replaced; the earlier value still refers to
	     // the outgoing component.
	     real = getRealComponent();
	     if (real instanceof ToolControl) {
	       ToolControl tc = (ToolControl) real;
	       // A ToolControl is unlocked only when its tool is not an existing tool; otherwise its
	       // lock state is left unchanged.
	       if (!isExistingTool(tc.getTool())) { 
	         lockable.unlock();
	       }
	     } else {
	       lockable.unlock();
	     }
       }
     }
   }

   // if there is no test manager, let's assume it's an existing tool 
   private static boolean isExistingTool(Tool tool) {
	   // Without a ConsoleTestManager every tool counts as existing, so ToolControl panels are
	   // never unlocked here.
	   ConsoleTestManager testManager = (ConsoleTestManager) App.getAppFeature(ConsoleTestManager.class);
       if (testManager != null) {
         return testManager.isExistingTool(tool);
       }
       return true;
   }
   /** Removes any variant from
    * the Configuration Window. */
   public void clear() {
     owner = null;
     // setComponent then makes this window the owner, so matches(this) is true after clear();
     // pending changes of the old component are applied unless the app is locked.
     setComponent(STR_CONFIGURATION, new JPanel(), this, true);
   }

   public String getText() {
     return null;
   }

   public void write(Writer out) throws IOException {
     throw new IOException(STR_UNSUPPORTED_OPERATION);
   }

   protected boolean supports(int format) {
     return false;
   }
   
   /** Frees up any potentially extra resources associated with
    * this ConfigurationWindow */
   public void close() {
     // Clearing first applies and closes the current component while the window still exists.
     clear();
     super.close();
   }

   /** Identifies if an selected object matches this result window */
   public boolean matches(Object obj) {
     // Identity comparison, not equals().
     if (owner == obj) return true;

     Component c = component;
     if (c instanceof JScrollPane) {
       c = ((JScrollPane) c).getViewport().getView();
     }
 
     if (c instanceof ConfigurationMatcher) {
       return ((ConfigurationMatcher) c).matches(obj);
     }

     return false;
   }

   public Object getOwner() {
     return owner;
   }
 }
