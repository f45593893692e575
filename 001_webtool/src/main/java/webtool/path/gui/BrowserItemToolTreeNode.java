/*
 * Tree node carrying the checkbox that the renderer draws and the tree's click handling toggles.
 * Only nodes built around a Tool take the initial selected value; other nodes start unticked. A
 * node's selection cannot change while its checkbox is disabled.
 */
package webtool.path.gui;

import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.ToolTreePanel;
import com.ellelia.tool.Tool;

import java.util.Enumeration;

import javax.swing.JCheckBox;

/**
 * Needed for implementing the <code>JCheckBox</code> in the tree.
 */
 
public class BrowserItemToolTreeNode extends OutputMutableTreeNode {

	JCheckBox box;

	public BrowserItemToolTreeNode(Object obj, ToolTreePanel panel, String id){
		this(obj, panel, false, id);
	}

	public BrowserItemToolTreeNode(Object obj, ToolTreePanel panel, boolean selected, String id){
		super(obj, panel, id);
		
		if(obj instanceof Tool){
			box = new JCheckBox("");
			
			setSelected(selected);
		} else {
			box = new JCheckBox("");
		}
	}
	
	public final JCheckBox getCheckBox(){
		return box;
	}
	
	/**
	 * Ignored while the box is disabled, so a locked tree keeps its ticks.
	 */
	public final void setSelected(boolean enabled){
		if(box.isEnabled())
			box.setSelected(enabled);
	}
	
	public final boolean isSelected(){
		return box.isSelected();
	}
	
	/**
	 * Recurses through all descendants; every child must be a BrowserItemToolTreeNode or the cast
	 * fails.
	 */
	public void setEnabled(boolean enabled){
	    box.setEnabled(enabled);

	    Enumeration enumr = children();
	
	    while(enumr.hasMoreElements()){
	        BrowserItemToolTreeNode node = (BrowserItemToolTreeNode)enumr.nextElement();
            
            node.setEnabled(enabled);
        }
	}
	    
	/**
	 * Nodes of this type always report that they cannot be removed.
	 */
	public boolean isRemovable(){
		return false;
	}
}
