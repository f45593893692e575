package webtool.environment.gui;

import com.ellelia.gui.ApplyableConfigurationNode;
import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentReference;

/** This class implements a specialized node panel for use with environment configuration categories. */
public class EnvironmentConfigurationNodePanel extends ApplyableConfigurationNodePanel
{
  private static final String STR_CUT = WebtoolConstants.get("cut"); //$NON-NLS-1$
  private static final String STR_COPY = WebtoolConstants.get("copy"); //$NON-NLS-1$
  private static final String STR_PASTE = WebtoolConstants.get("paste"); //$NON-NLS-1$
  private static final String STR_DELETE = WebtoolConstants.get("delete"); //$NON-NLS-1$

  private static final String STR_REFERENCE_ENVIRONMENTS = WebtoolConstants.get("reference.environments"); //$NON-NLS-1$
  private static final String STR_IMPORT_ENVIRONMENTS = WebtoolConstants.get("import.environments"); //$NON-NLS-1$
  private static final String STR_EXPORT_ENVIRONMENT = WebtoolConstants.get("export.environment"); //$NON-NLS-1$
  private static final String STR_EXPORT_ENVIRONMENTS = WebtoolConstants.get("export.environments"); //$NON-NLS-1$

  public EnvironmentConfigurationNodePanel(Vector applyableConfigurations, ApplyableConfigurationPanel panel, NodeController controller)
  {
    super(applyableConfigurations, panel, controller);
    init();
  }
  
  private void init()
  {
    // register custom cell renderer
    EnvironmentConfigurationNodeRenderer nodeRenderer = new EnvironmentConfigurationNodeRenderer(tree.getCellRenderer());
    tree.setCellRenderer(nodeRenderer);
    
    // listen for the delete key
    tree.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        if(e.getKeyCode() == KeyEvent.VK_DELETE)
        {
          ((EnvironmentNodeController)controller).deleteNodes();
        }
      }
    });
  }
  
  public void addPopupMenuItems(JPopupMenu popup)
  {
    // if there are already items in the popup menu, add a separator
    if(popup.getSubElements().length > 0)
    {
      popup.addSeparator();
    }
    
    // add a menu item for 'Copy' to the popup menu
    JMenuItem item = createMenuItem(STR_COPY, TransferHandler.getCopyAction(), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    popup.add(item);
    
    // add a menu item for 'Paste' to the popup menu
    item = createMenuItem(STR_PASTE, TransferHandler.getPasteAction(), KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    popup.add(item);
    
    // add a menu item for 'Cut' to the popup menu
    item = createMenuItem(STR_CUT, TransferHandler.getCutAction(), KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
    popup.add(item);
    
    // add a menu item for 'Delete' to the popup menu
    item = createMenuItem(STR_DELETE,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ((EnvironmentNodeController)controller).deleteNodes();
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)
    );
    // Disabled when every selected item is a referenced Environment. An empty selection also
    // counts, so Delete is disabled with nothing selected.
    item.setEnabled(!selectionOnlyHasReferences());
    popup.add(item);
    
    popup.addSeparator();
    
    // add a menu item for 'Export' to the popup menu
    item = new JMenuItem(
    	getSelections().size() == 1 ? 
    		STR_EXPORT_ENVIRONMENT: 
    		STR_EXPORT_ENVIRONMENTS
    );
    item.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ((EnvironmentNodeController)controller).saveNodes();
        }
      }
    );
    // Disabled when nothing is selected or any selected item is an EnvironmentReference.
    item.setEnabled(!selectionHasReference() && getSelections().size() > 0);
    popup.add(item);
    
    popup.addSeparator();
    
    // add a menu item for 'Import...' to the popup menu
    item = new JMenuItem(STR_IMPORT_ENVIRONMENTS);
    item.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ((EnvironmentNodeController)controller).importNodes();
        }
      }
    );
    popup.add(item);
    
    // add a menu item for 'Reference...' to the popup menu
    item = new JMenuItem(STR_REFERENCE_ENVIRONMENTS);
    item.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ((EnvironmentNodeController)controller).newReference();
        }
      }
    );
    popup.add(item);
  }
  
  /**
   * The accelerator only shows in the menu. Each press re-targets the event at the tree before
   * delegating, because the popup item would otherwise be the source.
   */
  private JMenuItem createMenuItem(String label, final ActionListener action, KeyStroke key)
  {
    // create a new menu item
    JMenuItem newItem = new JMenuItem(label);
    
    // set the accelerator key
    newItem.setAccelerator(key);
    
    // add an action listener
    newItem.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // make the tree appear as the event source 
          e.setSource(tree);
          
          // delegate the event
          action.actionPerformed(e);
        }
      }
    );
    
    return newItem;
  }

  private boolean selectionHasReference()
  {
    Vector selections = getSelections();
    
    for(Iterator it = selections.iterator(); it.hasNext();)
    {
      Object obj = it.next();
      
      if(obj instanceof EnvironmentReference)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Returns true for an empty selection, since no item breaks the rule. Any non-Environment item
   * makes it false.
   */
  private boolean selectionOnlyHasReferences()
  {
    boolean ret = true;
    Vector selections = getSelections();
    
    for(Iterator it = selections.iterator(); it.hasNext();)
    {
      Object obj = it.next();
      ret &= (obj instanceof Environment) && ((Environment)obj).isReferenced();
    }
    
    return ret;
  }
  
  /**
   * Selects and focuses the first active environment's row. Nothing is selected if none is active.
   * Every row's user object must be an Environment, or the cast throws.
   */
  public void setInitialSelection()
  {
    for(int i = 0; i < tree.getRowCount(); i++)
    {
      TreePath path = tree.getPathForRow(i);
      ApplyableConfigurationNode node = (ApplyableConfigurationNode)path.getLastPathComponent();
      Environment environment = (Environment)node.getUserObject();
      
      if(environment.isActive())
      {
        tree.setSelectionRow(i);
        tree.requestFocusInWindow();
        break;
      }
    }
  }
}
