package webtool.environment.gui;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.NodeController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPopupMenu;

import webtool.environment.EnvironmentConfiguration;

/** This panel is used to manage soatest environment configurations. */
@SuppressWarnings("serial")
public class EnvironmentConfigurationPanel extends GradientPanel
{
  public EnvironmentConfigurationPanel(EnvironmentConfiguration config)
  {
    // create a border layout manager
    setLayout(new BorderLayout());
    
    // create a node controller and link it to the configuration model
    EnvironmentNodeController controller =
      new EnvironmentNodeController(config);
    
    // create a configuration panel using the model and controller
    ApplyableConfigurationPanel configPanel =
      new ApplyableConfigurationPanel(config.getEnvironments(), null, true, controller)
      {
        /** Override this method to customize the right click menu. */
        protected JPopupMenu getPopupMenu(Component invoker)
        {
          // A new menu on every request. Items are added only when the node panel invoked it;
          // otherwise an empty popup is returned.
          JPopupMenu popup = new JPopupMenu();
          // if the invoker is an instance of environment configuration node panel, let the panel add items to the popup
          if(invoker instanceof EnvironmentConfigurationNodePanel)
          {
            ((EnvironmentConfigurationNodePanel)nodePanel).addPopupMenuItems(popup);
          }
          return popup;
        }
        
        protected ApplyableConfigurationNodePanel createNodePanel(Vector applyableConfigurations, NodeController controller)
        {
          // Makes the base panel use the environment node panel, with its renderer, Delete key
          // handling and popup items.
          return new EnvironmentConfigurationNodePanel(applyableConfigurations, this, controller);
        }
      };
    
    // send the panel to the controller to complete the MVC link
    controller.setView(configPanel);
    
    // add the configuration panel to this panel
    add(configPanel); 
  }
  
  /** Override this method to use a small enough preferred size to accommodate this panel. */
  public Dimension getPreferredSize()
  {
    // A 1x1 preferred size stops the content's size from driving the enclosing layout; the panel
    // takes whatever space it is given.
    return new Dimension(1,1);
  }
}
