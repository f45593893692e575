/*
 * Adds metric-specific behaviour to a navigation-tree panel: a wrapping cell renderer, a
 * Delete-key handler, and a popup section with cut, copy, paste, delete, load and save items. Each
 * action goes through the controller cast to MetricNodeController, so the panel needs a controller
 * of that type. The clipboard items reuse Swing's TransferHandler actions with the tree set as
 * event source. observe lets report notifications reach the renderer.
 */
package webtool.loadtest.sim.qos.view;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.simulator.view.ReportObservable;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Performs the keyboard and action event registration for a node in the
 * navigation tree.
 * 
 */
public class MetricConfigurationNodeView extends ApplyableConfigurationNodePanel
{
    private static final String STR_CUT = ResourceBundleManager.getString("cut");
    private static final String STR_COPY = ResourceBundleManager.getString("copy");
    private static final String STR_PASTE = ResourceBundleManager.getString("paste");
    private static final String STR_DELETE = ResourceBundleManager.getString("delete");
    private static final String STR_LOAD_METRICS = ResourceBundleManager.getString("load.metrics");
    private static final String STR_SAVE_METRICS_AS = ResourceBundleManager.getString("save.metrics.as");
    
    /**
     * Block sizes for addPopupMenuItems: indices 0 to 3 go before the separator and 4 to 5 after
     * it, matching getNodeMenuItem's cases.
     */
    private static final int NODE_MENU1_COUNT = 4;
    private static final int NODE_MENU2_COUNT = 2;

    private MetricConfigurationNodeRenderer nodeRenderer;

    public MetricConfigurationNodeView(Vector applyableConfigurations,
                                ApplyableConfigurationPanel panel,
                                NodeController controller)
    {
        super(applyableConfigurations, panel, controller);
        init();
    }

    private void init()
    {
        // The new renderer wraps the tree's current renderer, so it must be created before
        // setCellRenderer replaces that renderer.
        nodeRenderer = new MetricConfigurationNodeRenderer(tree.getCellRenderer());
        tree.setCellRenderer(nodeRenderer);

        tree.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Delete is handled on key release and calls the controller's deleteNodes, the
                // same call the Delete menu item makes.
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    ((MetricNodeController)controller).deleteNodes();
            }
        });
    }

    public void addPopupMenuItems(JPopupMenu popup)
    {
        // A separator is added only when the popup already holds items, so this block never opens
        // with a leading separator.
        if (popup.getSubElements().length > 0)
            popup.addSeparator();

        // i carries over between the two loops, so the second loop continues at index 4 and stops
        // before 6.
        int i = 0;
        for (; i < NODE_MENU1_COUNT; i++)
            popup.add(getNodeMenuItem(i));

        popup.addSeparator();

        for (; i < NODE_MENU2_COUNT + NODE_MENU1_COUNT; i++)
            popup.add(getNodeMenuItem(i));
        
    }

    private JMenuItem getNodeMenuItem(int i)
    {
        // The cast needs the controller to be a MetricNodeController; any other type throws
        // ClassCastException as soon as a menu item is built.
        final MetricNodeController ctrl = (MetricNodeController)controller;
        JMenuItem item;
        KeyStroke key;

        switch (i)
        {
            case 0:
                {                
                    // Cut, copy and paste reuse Swing's shared TransferHandler actions;
                    // createMenuItem makes the tree the event source, which these actions use to
                    // find the component whose TransferHandler runs.
                    ActionListener action = TransferHandler.getCutAction();
                    key = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);            
                    item = createMenuItem(STR_CUT, action, key);
                }
                break;        
            case 1:
                {
                    ActionListener action = TransferHandler.getCopyAction();
                    key = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
                    item = createMenuItem(STR_COPY, action, key);
                }
                break;
            case 2:
                {
                    ActionListener action = TransferHandler.getPasteAction();
                    key = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
                    item = createMenuItem(STR_PASTE, action, key);   
                }
                break;
            case 3:
                {
                    ActionListener action = new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                ctrl.deleteNodes();
                            }
                        };
                    // The bare Delete key, with no modifier, is the accelerator here.
                    key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
                    item = createMenuItem(STR_DELETE, action, key);
                }
                break;
            // Load and save have no accelerator and call the controller directly.
            case 4:
                item = new JMenuItem(STR_LOAD_METRICS);
                item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            ctrl.loadNodes();
                        }
                    });
                break;

            case 5:
                item = new JMenuItem(STR_SAVE_METRICS_AS);
                item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {                            
                            ctrl.saveNodes();
                        }
                    });
                break;

            // Reached only for indices outside 0 to 5, which addPopupMenuItems never passes;
            // yields an empty item.
            default:
                item = new JMenuItem();
                break;
        }

        return item;
    }

    /**
     * Wraps the action so the event's source becomes the tree instead of the menu item before it
     * is forwarded.
     */
    private JMenuItem createMenuItem(String label, final ActionListener action, KeyStroke key)
    {
        JMenuItem newItem = new JMenuItem(label);
        newItem.setAccelerator(key);
        newItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    e.setSource(tree);
                    action.actionPerformed(e);
                }
            });

        return newItem;
    }

    public void observe(ReportObservable observable)
    {
        // The renderer, not this panel, is registered as the observer, so report notifications go
        // to it directly.
        observable.addObserver(nodeRenderer);
    }
}
