/*
 * Tree model for load-test trees. When addMachinesNode is used, the root must be a LoadTestNode
 * whose children are all SettingsNode instances.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.gui.ControlFactory;
import com.ellelia.simulator.InstanceInfo;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import webtool.loadtest.LoadTestNode;
import webtool.loadtest.MachinesNode;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MachineProfile;
import webtool.monkey.gui.MonkeyMachinesNode;

public class LoadTestTreeModel extends DefaultTreeModel {
	public LoadTestTreeModel(){
		this(new DefaultMutableTreeNode(""));
	}

	public LoadTestTreeModel(TreeNode root) {
		super(root);
	}

	/**
	 * Each MachinesNode child gets a new InstanceInfo and each MonkeyMachinesNode child gets a new
	 * MachineProfile, both built by the root from the same args and pasted into that child; other
	 * children are skipped.
	 */
	public void addMachinesNode(Vector args){
	    LoadTestNode root = (LoadTestNode)getRoot();
	    
	    for (int i = 0; i < root.getChildCount(); i++){
	    	SettingsNode sn = (SettingsNode)root.getChildAt(i);
	    	Object obj = null;
	    	if (sn instanceof MachinesNode){
	    		obj = root.create(InstanceInfo.class, args);
	    	}
	    	else if (sn instanceof MonkeyMachinesNode){
	    		obj = root.create(MachineProfile.class, args);
	    	}
	    	if (obj != null){
				sn.paste((ControlFactory)obj);
			}
	    }
	}

}
