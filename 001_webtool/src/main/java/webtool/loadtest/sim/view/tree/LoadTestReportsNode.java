/*
 * Holds the report composites of a load-test tree as child nodes. New composites come from the
 * menu item in getNewMenu, which names each one uniquely, registers it with the load-test node,
 * and inserts and selects its node. addReport then feeds each new report to every composite that
 * has auto-add set.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.composite.OutputComposite;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.UniqueNameProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.ReportCompositeNode;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.report.LoadTestReport;
import webtool.loadtest.sim.report.ReportComposite;

public class LoadTestReportsNode extends SettingsNode {
	
	/** resource identifiers **/
	private static final String STR_NEW_COMPOSITE = WebtoolConstants.get("new.composite");
	private static final String STR_REPORT_COMPOSITE = WebtoolConstants.get("report.composite");
	
	
	public LoadTestReportsNode(Class type, String description){
		this(type, description, null);
	}
	
	public LoadTestReportsNode(Class type, String description, String meta){
		super(type, description);
	}

	/**
	 * Every child is cast to ReportCompositeNode. For each one whose composite has auto-add on,
	 * the report is pasted under that node and its source is added to the composite. With no
	 * children, nothing happens.
	 */
	public void addReport(LoadTestReport report) {
		for (int i = 0; i < getChildCount(); i++){
			ReportCompositeNode compositeNode = (ReportCompositeNode)getChildAt(i);
			ReportComposite composite = compositeNode.getComposite();
			if (composite.getAutoAdd()){
				compositeNode.paste(report);
				composite.addOutputSource(report.getSource());
			}
		}
		
	}

	/**
	 * Returns a new vector of the user objects that are OutputComposite instances, in child order.
	 * Other children are skipped, and an empty vector comes back when there are none.
	 */
	public Vector getComposites() {
		Vector composites = new Vector();
		int childCount = this.getChildCount();
		for (int i=0; i<childCount; i++){
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)this.getChildAt(i);
			if (child.getUserObject() instanceof OutputComposite){
				composites.add(child.getUserObject());
			}
		}
		return composites;
	}

	public UniqueNameProvider getCompositeNameProvider() {
		LoadTestConfigNode ltConfigNode = LoadTestTreeUtil.getLoadTestConfigNode(this);
		UniqueNameProvider nameProvider = null;
		if (ltConfigNode != null){
			nameProvider = ltConfigNode.getConfig().getCompositeNameProvider();
		} else {
			// Without a configuration node, the provider is taken from a newly built
			// SimulatorConfiguration instead of the tree's configuration.
			Log.firewall("Unexpected value");
			//TODO : refactoring?
			nameProvider = (new SimulatorConfiguration()).getCompositeNameProvider();
		}
		return nameProvider;
	}

	public void compositeChanged(ReportComposite composite) {
		this.sort();
	}

	protected JMenuItem getNewMenu() {
		JMenuItem compositeMenu = new JMenuItem(STR_NEW_COMPOSITE);
		compositeMenu.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ReportCompositeNode compositeNode = new ReportCompositeNode();
				
				ReportComposite composite = new ReportComposite();
				composite.setName(STR_REPORT_COMPOSITE);
				composite.setName(getUniqueName(composite));
				// The composite and its node refer to each other, and the composite also keeps a
				// reference to this reports node.
				composite.setCompositeNode(compositeNode);
				composite.setReportsNode(LoadTestReportsNode.this);
				
				compositeNode.setComposite(composite);
				
				LoadTestNode parent = getLoadTestNode();
				if (parent != null){
					//add composite to sim 
					parent.addSetting(composite);
					
					//add composite node to the tree.
					LoadTestReportsNode.this.add(compositeNode);
					// Sorting happens before the path is built, and the path comes from the
					// inserted node, so expanding, selecting and scrolling target the node at its
					// sorted position.
					LoadTestReportsNode.this.sort();
					LoadTestTree tree = parent.getTree();
					TreePath path = new TreePath(compositeNode.getPath());
					tree.expandPath(path);
					tree.setSelectionPath(path);
			        TreeUtil.scrollToVisible(tree, path);
				} else {
					Log.firewall("Unexpected value");
				}
			}
		});
		return compositeMenu;
	}

}
