/*
 * Builds the editor for one browser item's traversal behaviour: a method to run before traversal,
 * a set of tool actions, and a method to run after traversal. Each of the three sections has a
 * checkbox that turns it on, and a combo box switches a CardLayout between the three section
 * panels. The constructor loads the item's current AuxBrowserTools into the controls. apply()
 * checks the scripted methods, pushes the edits into the controls, and writes everything back
 * through BrowserItem.setTools. Lock and unlock only change enabled state, and each section panel
 * stays disabled while its checkbox is clear.
 */
package webtool.path.gui;

import com.ellelia.api.UserMethodException;
import com.ellelia.app.Lockable;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.UserCode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.path.AuxBrowserTools;
import webtool.path.BrowserItem;
import webtool.scripting.MethodTool;
import webtool.scripting.MethodToolControl;

/**
 * A GUI device used for editing the tools contained by a browser item.
 */
 
public class BrowserItemToolPanel extends JPanel implements Lockable {
    private static final String STR_APPLY_SELECTED_ACTIONS = WebtoolConstants.get("apply.selected.actions");
    private static final String STR_PRE_TRAVERSAL = WebtoolConstants.get("pre.traversal");
    private static final String STR_TOOLS = WebtoolConstants.get("tools");
    private static final String STR_POST_TRAVERSAL = WebtoolConstants.get("post.traversal");

    private static final String STR_ERROR_IN_METHOD = WebtoolConstants.get("error.in.method");

    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";

    /**
     * Controls for the before and after methods; apply() reads them back as MethodTools built for
     * browserItem.
     */
    MethodToolControl preTraversalMethodControl;
    MethodToolControl postTraversalMethodControl;

    /**
     * Panels wrapping the method controls; each one's box checkbox holds the "method terminates
     * path" flag.
     */
    MethodPanel prePanel;
    MethodPanel postPanel;
    
    BrowserItemToolSetPanel toolPanel;

    BrowserItem browserItem;
    
    JLabel actionLabel;
    JCheckBox preTraversal;
    JCheckBox toolActions;
    JCheckBox postTraversal;

    public BrowserItemToolPanel(BrowserItem item){
        super(new BorderLayout());
        
        // The item is kept so that apply() can build tools for it and store the result back.
        browserItem = item;
        
        AuxBrowserTools tools = browserItem.getTools();
        
        // An item with no tools yet is edited from a fresh AuxBrowserTools, so the getters below
        // give its default values.
        if(tools == null)
            tools = new AuxBrowserTools();
        
        final JComboBox box = new JComboBox();
        JPanel north = new JPanel(new BorderLayout());
        JPanel p = new JPanel();
        
        actionLabel = new JLabel(STR_APPLY_SELECTED_ACTIONS);
        p.add(actionLabel);
        
        preTraversal = new JCheckBox(STR_PRE_TRAVERSAL, false);
        // Ticking a section also switches the combo box, and so the card, to that section (0 =
        // pre, 1 = tools, 2 = post). Unticking leaves the card where it is and only disables the
        // panel.
        preTraversal.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(preTraversal.isSelected())
                    box.setSelectedIndex(0);
                    
                prePanel.setEnabled(preTraversal.isSelected());
            }
        });
        
        p.add(preTraversal);
        toolActions = new JCheckBox(STR_TOOLS, false);
        
        toolActions.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(toolActions.isSelected())
                    box.setSelectedIndex(1);
                    
                toolPanel.setEnabled(toolActions.isSelected());
            }
        });
        
        p.add(toolActions);
        
        postTraversal = new JCheckBox(STR_POST_TRAVERSAL, false);
        postTraversal.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(postTraversal.isSelected())
                    box.setSelectedIndex(2);
                
                postPanel.setEnabled(postTraversal.isSelected());
            }
        });
        
        p.add(postTraversal);
        north.add(NL_NORTH, p);

        // With no stored after-method, the control is made from an empty MethodTool parented to
        // this item, so the panel always has something to edit.
        if(tools.getRunAfterMethod() != null){
            postTraversalMethodControl = (MethodToolControl)tools.getRunAfterMethod().createControl();
        } else {
            MethodTool mt = createMethodTool();

            postTraversalMethodControl = (MethodToolControl)mt.createControl();
        }
            
        postPanel = new MethodPanel(postTraversalMethodControl);
        // setSelected on a checkbox does not notify ActionListeners, so the panel's enabled state
        // is set by hand to match.
        postPanel.box.setSelected(tools.getAfterMethodTerminatesPath());

        postTraversal.setSelected(tools.useRunAfterMethod());
        postPanel.setEnabled(postTraversal.isSelected());

        // The tools checkbox is restored only when actions exist; otherwise it stays clear.
        if(tools.hasActions())
            toolActions.setSelected(tools.useActions());

        if(tools.getRunBeforeMethod() != null){
            preTraversalMethodControl = (MethodToolControl)tools.getRunBeforeMethod().createControl();
        } else {
            preTraversalMethodControl = (MethodToolControl)createMethodTool().createControl();
        }
            
        prePanel = new MethodPanel(preTraversalMethodControl);
        prePanel.box.setSelected(tools.getBeforeMethodTerminatesPath());

        preTraversal.setSelected(tools.useRunBeforeMethod());
        prePanel.setEnabled(preTraversal.isSelected());

        // Chooses the first enabled section in pre, tools, post order, falling back to 0. For
        // example, with only post ticked, show is 2.
        int show = 0;

        if(preTraversal.isSelected()){
            show = 0;
        } else if(toolActions.isSelected()){
            show = 1;
        } else if(postTraversal.isSelected()){
            show = 2;
        }
        
        toolPanel = new BrowserItemToolSetPanel(item);
        toolPanel.setEnabled(toolActions.isSelected());
        
        final CardLayout layout = new CardLayout();
        final JPanel panel = new JPanel(layout);
        
        // Each card name matches the combo box item text, so the ItemListener can show a card by
        // the item's string.
        panel.add(prePanel, STR_PRE_TRAVERSAL, 0);
        panel.add(toolPanel, STR_TOOLS, 1);
        panel.add(postPanel, STR_POST_TRAVERSAL, 2);
        
        add(panel);
        box.addItem(STR_PRE_TRAVERSAL);
        box.addItem(STR_TOOLS);
        box.addItem(STR_POST_TRAVERSAL);
        
        box.addItemListener(
            new ItemListener(){
                public void itemStateChanged(ItemEvent e){
                    // JComboBox fires a DESELECTED event for the old item before SELECTED for the
                    // new one, so the card shown last is the new selection.
                    layout.show(panel, e.getItem().toString());
                }
            }
        );
        
        north.add(NL_CENTER, box);
        
        add(NL_NORTH, north);
        // Adding the first item already selected index 0, and CardLayout shows its first card by
        // default. So when show is 0 no event fires, yet the pre panel is still visible.
        box.setSelectedIndex(show);

    }

    /**
     * Builds an empty method parented to browserItem, used when the item has no stored before or
     * after method.
     */
    private MethodTool createMethodTool(){
        MethodTool tool = new MethodTool();
        
        tool.setParentBranch(browserItem);
        
        return tool;
    }

    /**
     * Builds a MethodTool from the control's current contents and, for scripted code only,
     * evaluates its script input. Script errors therefore surface here as UserMethodException,
     * while non-scripted code passes unchecked.
     */
    protected void check(MethodToolControl mtc) throws UserMethodException {
        MethodTool tool = mtc.createMethodTool(browserItem);    
        UserCode code = tool.getUserMethod().getUserCode();
        
        if(code instanceof ScriptedUserCode){
            ScriptedUserCode sc = (ScriptedUserCode)code;
            
            sc.eval(sc.getScriptingInput());
        }
    }    
    
    /**
     * Returns false, leaving the item untouched, when an enabled method fails its check and
     * forceApply is false. With forceApply the error is still shown, but applying carries on. If
     * the post check fails unforced, the pre control has already had apply() called.
     */
    public boolean apply(boolean forceApply){
        // check methods
        if(preTraversal.isSelected()){
            try {
                check(preTraversalMethodControl);
            } catch (UserMethodException e){
                e.showMessage(STR_ERROR_IN_METHOD + " ", 0);
                
                if(!forceApply){
                    return false;
                }
            }
            
            preTraversalMethodControl.apply();
        }

        if(postTraversal.isSelected()){
            try {
                check(postTraversalMethodControl);
            } catch (UserMethodException e){
                e.showMessage(STR_ERROR_IN_METHOD + " ", 0);
                
                if(!forceApply){
                    return false;
                }
            }
            
            postTraversalMethodControl.apply();
        }
        
        if(toolActions.isSelected())
            toolPanel.apply();

        // Both methods are built and stored even when their sections are off; the boolean flags
        // tell setTools which ones are in use.
        MethodTool pre = preTraversalMethodControl.createMethodTool(browserItem);
        MethodTool post = postTraversalMethodControl.createMethodTool(browserItem);
        
        browserItem.setTools(pre, preTraversal.isSelected(), 
                    post, postTraversal.isSelected(), 
                    toolPanel.getToolTreeToolsAsWrappers(), 
                    toolActions.isSelected(),
                    prePanel.box.isSelected(),
                    postPanel.box.isSelected());
        
        return true;
    }
    
    /**
     * Returns null instead of a MethodTool that reports it is not ready.
     */
    protected MethodTool getMethod(MethodToolControl control){
        MethodTool ret = control.createMethodTool(browserItem);
        
        if(!ret.isReady())
            ret = null;
            
        return ret;
    }

    public void lock(){
        setEnabled(false);
    }

    public void unlock(){
        setEnabled(true);
    }

    /**
     * Re-enabling restores each section panel only if its checkbox is ticked, so unlocking does
     * not wake sections the user turned off. Disabling turns off all three panels.
     */
    public void setEnabled(boolean b){
        super.setEnabled(b);
        actionLabel.setEnabled(b);
        
        preTraversal.setEnabled(b);
        toolActions.setEnabled(b);
        postTraversal.setEnabled(b);
        
        if(b){
            prePanel.setEnabled(preTraversal.isSelected());
            toolPanel.setEnabled(toolActions.isSelected());
            postPanel.setEnabled(postTraversal.isSelected());
        } else {
            prePanel.setEnabled(false);
            toolPanel.setEnabled(false);
            postPanel.setEnabled(false);
        }
    }
}
