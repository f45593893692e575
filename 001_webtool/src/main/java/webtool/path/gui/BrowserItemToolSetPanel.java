/*
 * Shows the tools of one BrowserItem as a tree with a checkbox on each node: every global
 * application tool appears as a reference node, followed by the item's own tools. A "stop on
 * error" checkbox above the tree applies to the selected tool. Its per-tool state is kept in
 * stopTools, and the checkbox is copied back into stopTools whenever the selection changes or
 * wrappers are read. getToolTreeToolsAsWrappers turns the top-level nodes back into
 * BrowserItemToolWrapper objects carrying the checked and stop-on-error flags. Adding, deleting
 * and applying each end by refreshing named objects across all tools.
 */
package webtool.path.gui;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.ToolSetPanel;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.NamedObjectUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.util.SortableVector;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemToolWrapper;

/**
 * GUI device for the current <code>BrowserItem</code> and its version
 * of <code>ToolSetPanel</code>.
 */
 
public class BrowserItemToolSetPanel extends ToolSetPanel {
	private static final String STR_BROWSER_ITEM_TOOLS = WebtoolConstants.get("browseritem.tools");
	
    private static final String NL_NORTH = "North";

    protected static final String terminatePathOnError = WebtoolConstants.get("terminate.path.on.error");

    /**
     * Owner of the edited tools; addTool makes it the parent branch of each tool added.
     */
    private BrowserItem item;
	
	JCheckBox stopOnError;
	
	/**
	 * Tool of the node selected last, or null when the selection is empty or holds a non-Tool;
	 * storeStopOnError writes the checkbox state against it.
	 */
	Tool lastTool;
	
	/**
	 * Tools whose path should stop on error, matched with contains/remove; filled from the
	 * wrappers' flags in init2 and read back into new wrappers.
	 */
	Vector stopTools = new Vector();
	
	public BrowserItemToolSetPanel(BrowserItem item){
		super(false);

		this.item = item;
		allowGrouping = false;
        
        // Builds the tree from the item's wrappers and seeds stopTools before any selection can
        // happen.
        init2(item.getActions());
        
        addButtons();

		toolTree.addTreeSelectionListener(
            new TreeSelectionListener(){
                /**
                 * Keeps track of failing tools when this tool is no longer
                 * selected.
                 */
            
                public void valueChanged(TreeSelectionEvent event){
                    // The stop-on-error checkbox is written back to stopTools here, when the
                    // selection moves off lastTool, and when wrappers are built.
                    storeStopOnError();
                    
                    // Null when the selection has been cleared, handled by the else branch below.
                    OutputMutableTreeNode node = (OutputMutableTreeNode)toolTree.getLastSelectedPathComponent();
                    
                    if(node != null){
                        Object obj = node.getUserObject();
                        boolean enable = true;
  
                        // A reference node can be deleted only when its parent holds a Tool, so
                        // references sitting directly under a non-Tool parent keep the delete
                        // button disabled.
                        if(obj instanceof ToolReference){
                            BrowserItemToolTreeNode n = (BrowserItemToolTreeNode)node.getParent();
                            
                            enable = n.getUserObject() instanceof Tool;
                        }                        
                        
                        deleteButton.setEnabled(enable);
                        
                        if(obj instanceof Tool){
                            lastTool = (Tool)obj;
	                        stopOnError.setText(WebtoolConstants.get("terminate.path.on.compound", lastTool.getName()));
	                        stopOnError.setEnabled(true);
	                        
	                        // Restores the checkbox from stopTools for the new tool; the earlier
	                        // storeStopOnError call has already saved the previous tool's state,
	                        // so switching back and forth loses nothing.
	                        stopOnError.setSelected(stopTools.contains(lastTool));
                        } else {
                            lastTool = null;
                            stopOnError.setText(terminatePathOnError);
                            stopOnError.setEnabled(false);
                            stopOnError.setSelected(false);
                        }
                    } else {
                            lastTool = null;
                            stopOnError.setText(terminatePathOnError);
                            stopOnError.setEnabled(false);
                            stopOnError.setSelected(false);
                            
                            deleteButton.setEnabled(false);
                        }
                    }
            }
        );   
        
        // Starts disabled with the generic label because nothing is selected yet.
        stopOnError = new JCheckBox(terminatePathOnError);
        stopOnError.setEnabled(false);
        deleteButton.setEnabled(false);
        
        add(NL_NORTH, stopOnError);
		        
	}
	
	/**
	 * Left empty; the tree is built by init2 from the item's wrappers instead.
	 */
	protected void init(){
		
	}
	
	protected void init2(Vector toolWrappers){ 
	    // Bracket the bulk build with the superclass's updating counter; checkForCycles and the
	    // renderer setup run only after it drops back.
	    updating++;

		super.init(createNode(STR_BROWSER_ITEM_TOOLS));
		
		for(Iterator it = toolWrappers.iterator(); it.hasNext(); ){
		    BrowserItemToolWrapper twrap = (BrowserItemToolWrapper)it.next();
		    
		    if(twrap.getStopOnError())
		        stopTools.add(twrap.getTool());
		}
		
		toolTree.setRootVisible(false);
		// Global references are inserted before the item's own tools, so among root's children
		// references always come first.
		insertGlobalTools(toolWrappers);
		addAdditionalTools(toolWrappers);
		TreeUtil.expand(toolTree);
        updating--;

		checkForCycles();
		
        toolTree.setCellRenderer(new BrowserItemToolTreeRenderer(this));	
    	
		refreshNamedObjects();
		toolTree.repaint();
	}
	
	protected void add(){
		super.add();
		
		refreshNamedObjects();
	}
	
    public void addTool(Tool tool){
        // A null tool is passed to the superclass without a parent branch being set.
        if(tool != null)
            tool.setParentBranch(item);
        
        super.addTool(tool);
    }

	protected void delete(){
		super.delete();
		
		refreshNamedObjects();
	}

	protected OutputMutableTreeNode createNode(Object source, String id){
		return createNode(source, id, true);
	}

	protected OutputMutableTreeNode createNode(Object source, String id, boolean selected){
		OutputMutableTreeNode node = new BrowserItemToolTreeNode(source, this, selected, id);

		// Every new node has addOutputs run on it before it is returned.
		node.addOutputs();

		return node;
	}

	/**
	 * Adds lastTool only if absent, so stopTools holds no duplicates from repeated toggling; does
	 * nothing when lastTool is null.
	 */
	private void storeStopOnError(){
		if(lastTool != null){
			if(stopOnError.isSelected()){
				if(!stopTools.contains(lastTool))
					stopTools.add(lastTool);
			} else {
				stopTools.remove(lastTool);
			}
		}
	}

	/**
	 * Walks only root's direct children. Reference nodes give a wrapper only when checked, while
	 * own tools always give one with the check as its enabled flag. Example: children [ref A
	 * checked, ref B unchecked, tool C unchecked] yield [A, C(enabled=false)], and B is dropped.
	 */
	public Enumeration getToolTreeToolsAsWrappers(){
		storeStopOnError();

		Vector ret = new Vector();
		Enumeration enumr = root.children();

		while(enumr.hasMoreElements()){
			BrowserItemToolTreeNode node = (BrowserItemToolTreeNode)enumr.nextElement();
			boolean isSelected = node.isSelected();

			Tool tool = (Tool)node.getUserObject();
			
			if(tool instanceof ToolReference){
				if(node.isSelected()){
				    BrowserItemToolWrapper wrapper = new BrowserItemToolWrapper((Tool)tool);
					wrapper.setStopOnError(stopTools.contains(tool));
				
					ret.add(wrapper);
				}
			} else {
				BrowserItemToolWrapper wrapper = new BrowserItemToolWrapper(tool, isSelected);
				wrapper.setStopOnError(stopTools.contains(tool));
				
				ret.add(wrapper);
			}
		}
		
		return ret.elements();
	} 
    
    public void doWhileApply(){
    }

	public void addAdditionalTools(Vector biTools){
		for(Enumeration e = biTools.elements(); e.hasMoreElements(); ){
		    
			BrowserItemToolWrapper btw = (BrowserItemToolWrapper)e.nextElement();
			
			Tool tool = btw.getTool();
			
			if(!(tool instanceof ToolReference)){
				// Each non-reference wrapper gets a fresh identifier, and its node checkbox starts
				// as the wrapper's enabled flag.
				root.add(createNode(tool, getNewIdentifier(), btw.isEnabled()));
			}
		}
	}
	
	/**
	 * Scans every wrapper for each global tool, comparing with equals. If two wrappers reference
	 * global G, G gets two checked-style nodes. If none does, G gets one unchecked reference that
	 * copies G's parent branch.
	 */
	private void insertGlobalTools(Vector biTools){
		WebtoolApp wapp = WebtoolApp.getWebtoolApp();
		
		/* Adds a reference node for each global tool: one per matching
		 * reference among the wrappers, or an unselected one if none match. */
		 
		for(Iterator it = wapp.getTools(); it.hasNext(); ){
			Tool globalTool = (Tool)it.next();
			boolean added = false;
			
			for(Enumeration e = biTools.elements(); e.hasMoreElements(); ){
                BrowserItemToolWrapper wrapper = (BrowserItemToolWrapper)e.nextElement();
                Tool tool = wrapper.getTool();
				
				if(tool instanceof ToolReference){
                    ToolReference tref = (ToolReference)tool;
					if(globalTool.equals(tref.getTool())){
					    // Builds a new ToolReference to the global tool rather than reusing the
					    // wrapper's reference object.
					    BrowserItemToolTreeNode node = (BrowserItemToolTreeNode)createNode(new ToolReference((Tool)globalTool));
						root.add(node);
					    added = true;
					}
				}
			}
			
			if(!added){
                ToolReference ref = new ToolReference((Tool)globalTool);
                ref.setParentBranch(globalTool.getParentBranch());
				root.add(createNode(ref, getNewIdentifier(), false)); // don't add action by default
			}
		}	
	}

	/**
	 * Appends the application-wide named objects after the superclass's list without filtering
	 * duplicates.
	 */
	protected SortableVector getNamedObjectsVector(){
		SortableVector namedObjects = super.getNamedObjectsVector();
		
		WebtoolApp wapp = WebtoolApp.getWebtoolApp();
		for(Iterator it = wapp.getNamedObjects(); it.hasNext(); ){
			namedObjects.add(it.next());
		}
		
		return namedObjects;
	}	
	
	public void refreshNamedObjects(){
		for(Enumeration enumr = getTools(); enumr.hasMoreElements(); ){
			Object obj = enumr.nextElement();

			// Refresh recurses into each tool, with this panel passed as the context.
			NamedObjectUtil.recursiveRefreshNamedObjects(obj, this);
		}
	}
	
	public ActiveTree createActiveTree(OutputMutableTreeNode node){
	    // Width in pixels of the checkbox area at the left edge of each row's bounds.
	    final int CHECKBOX_WIDTH = 16;
		return new ActiveTree(node){
            protected void doMousePressed(MouseEvent e){
                Tool tool = null;
                BrowserItemToolTreeNode node = null;

                TreePath treePath = getPathForLocation(e.getX(), e.getY());

                if(treePath != null){
                    Object obj = treePath.getLastPathComponent();

                    if(obj instanceof BrowserItemToolTreeNode){
                        node = (BrowserItemToolTreeNode)obj;
                        tool = (Tool)node.getUserObject();
                    }
                }

                // Clicks outside any row, or on nodes of another type, do nothing.
                if(tool == null)
                    return;

                Rectangle r = getPathBounds(treePath);

                int x = e.getX() - (int)r.getX();
                int y = e.getY() - (int)r.getY();

                // Offsets are relative to the row's bounds. With the row at x=40, a click at 50
                // gives x=10 and toggles the node; a click at 60 gives x=20 and does not. The
                // strict comparisons exclude the exact edges.
                if(x < CHECKBOX_WIDTH && x > 0 && y > 0 && y < r.getHeight()){
                    node.setSelected(!node.isSelected());
                }

                // Repaints after every click on a row, so a toggled checkbox is redrawn at once.
                BrowserItemToolSetPanel.this.toolTree.repaint();
            }
		};
	}
	
	public void apply(){
		super.apply();
		refreshNamedObjects();
	}

	protected JPanel addTree(){
		return addTree(false);
	}	

	public void setEnabled(boolean enabled){
	    super.setEnabled(enabled);
	
	    Enumeration enumr = root.children();
	
	    while(enumr.hasMoreElements()){
	        BrowserItemToolTreeNode node = (BrowserItemToolTreeNode)enumr.nextElement();
            
            // Only top-level nodes are enabled or disabled here.
            node.setEnabled(enabled);
        }
	    
        OutputMutableTreeNode node = (OutputMutableTreeNode)toolTree.getLastSelectedPathComponent();
            
        if(node != null){
            Object obj = node.getUserObject();
            
            // The stop-on-error checkbox follows only when a Tool is selected; otherwise it keeps
            // the disabled state set by the selection listener.
            if(obj instanceof Tool){
                stopOnError.setEnabled(enabled);
            }
        }

	}
}
