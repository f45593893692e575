/*
 * Static helpers for the test tree: matching an on-screen component to the object behind a tree
 * node, and filling a wizard's tool list. Component matching first resolves the node through the
 * current perspective; in the Run perspective a child node holding a TrafficViewer stands in for
 * the node. Tool listing gathers either the ToolManager's descriptors or the tools in a provider's
 * scope. It turns each allowed one into an ExecutableConfiguration under a named group and
 * attaches a command that installs the chosen tool into the shared wizard command before running
 * it.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.data.DataSourceControl;
import com.ellelia.gui.ExecutableConfiguration;
import com.ellelia.gui.ExecutableListConfiguration;
import com.ellelia.gui.IconUtil;
import com.ellelia.gui.ToolUserWizardCommand;
import com.ellelia.gui.WizardCommand;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolProvider;
import com.ellelia.tool.ToolVisibility;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolConstants;
import webtool.gui.PerspectivesManager;
import webtool.security.KeyStorePanel;
import webtool.traffic.TrafficViewer;

class TestTreeUtil 
{
	/**
	 * Checks whether the given target component is a control of the user object
	 * of the given node (or of its perspective node).
	 *
	 * @param targetComponent the target component to be checked
	 * @param ttn the node whose user object should be checked
	 * @return <code>true</code> if the target component is a control of
	 *         the node's user object. Otherwise <code>false</code>
	 */
	static boolean isControlOf( Component targetComponent, TestTreeNode ttn )
	{
		boolean ret = false;
		
		// Matching uses the perspective node, so in the Run perspective the traffic child's object
		// is compared rather than the node's own.
		TestTreeNode node = getPerspectiveNode( ttn );
		Object userObject = node.getUserObject();
		
		// Tests and tools decide matches themselves; for other user objects the component must be
		// a data source control or key store panel whose data is the same instance as the user
		// object, otherwise the result stays false.
		if (userObject instanceof Test) {
			ret = ((Test)userObject).matches( targetComponent );
		} else if (userObject instanceof Tool) {
			ret = ((Tool)userObject).matches( targetComponent );
		} else if (targetComponent instanceof DataSourceControl) {
			ret = ((DataSourceControl)targetComponent).getDataSource() == userObject;
		} else if (targetComponent instanceof KeyStorePanel) {
			ret = ((KeyStorePanel)targetComponent).getKeyStoreData() == userObject;
		}
		
		return ret;
	}
	
	/**
	 * @param ttn the node to get the perspective node for
	 * @return the traffic child node in the Run perspective, otherwise the given node
	 */
	static TestTreeNode getPerspectiveNode(TestTreeNode ttn) 
	{
		TestTreeNode ret = ttn;
		PerspectivesManager pm = 
			(PerspectivesManager) AppFeatureProvider.getAppFeature(PerspectivesManager.class);
		// Without a PerspectivesManager feature, or in any perspective other than Run, the node is
		// returned unchanged; in Run it is also kept when no traffic child exists.
		if (pm != null) {
			String pers = pm.getCurrentPerspective();
			if ("Run".equals(pers)) {
				TestTreeNode trafficNode = findTrafficNode(ret);
				if (trafficNode != null) {
					ret = trafficNode;
				}
			}	
		}

		return ret;
	}
	
	/**
	 * @param parent the node to search for the child node with traffic
	 * @return trafficNode the node with traffic or null if such node does not exist
	 */
	static TestTreeNode findTrafficNode(TestTreeNode parent)
	{
		TestTreeNode ret = null;
		
		// Only direct children are scanned; the first TestTreeNode whose user object is a
		// TrafficViewer wins, and children of other node types are skipped.
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeNode tn = parent.getChildAt(i);
			if (tn instanceof TestTreeNode) {
				TestTreeNode ttn = (TestTreeNode) tn;
				if (ttn.getUserObject() instanceof TrafficViewer) {
					ret = ttn;
					break;
				}
			}
		}
		
		return ret;
	}


	private static final String NL_DEFAULTTOOL
		= "DefaultTool";

	private static final String STR_CREATE_NEW_TOOL
		= WebtoolConstants.get("create.new.tool");
	public static void addNewTools(
		ToolListUser toolListUser,
		ExecutableListConfiguration config,
		ToolUserWizardCommand mainCommand)
	{
		// New tools come from tool descriptors, so each chosen entry creates a fresh tool when
		// executed.
		addAvailableTools(getTestToolDescriptors(), 
						  toolListUser, 
						  config, 
						  STR_CREATE_NEW_TOOL,
						  mainCommand);
	}

	private static final String STR_REFERENCE_GLOBAL_TOOL
		= WebtoolConstants.get("reference.global.tool");
	public static void addExistingTools(ToolProvider provider, 
										ToolListUser toolListUser,
										ExecutableListConfiguration config,
										ToolUserWizardCommand mainCommand)
	{
		// Tools in scope are copied into a Vector so they can be sorted with
		// VectorUtil.STRING_SORTER before being listed.
		Iterator existingTools = provider.getAllToolsInScope();
		Vector tools = new Vector();
		while (existingTools.hasNext()) {
			tools.addElement(existingTools.next());
		}
		VectorUtil.sort( tools, VectorUtil.STRING_SORTER );
		addAvailableTools( tools.iterator(), 
						   toolListUser, 
						   config, 
						   STR_REFERENCE_GLOBAL_TOOL,
						   mainCommand);
	}

	public static void addAvailableTools(
		Iterator availableTools,
		ToolListUser toolListUser,
		ExecutableListConfiguration config,
		String configName,
		final ToolUserWizardCommand mainCommand) 
	{
		while (availableTools.hasNext()) {
			final Object toolRef = availableTools.next();
			// Plain tools keep visibility ALL and no detailed description; only descriptors
			// override these below.
			ToolVisibility visibility = ToolVisibility.ALL; 
			String toolName = null;
			String toolDescriptionKey = null;
			String detailedDescription = null;
			Class toolClass = null;
			Icon toolIcon = null;

			if (toolRef instanceof ToolDescriptor) {
				ToolDescriptor desc = (ToolDescriptor)toolRef;
				visibility = desc.getShowInToolList();
				toolName = desc.toString();
				// The key lowercases the descriptor name and replaces spaces with dots, so a name
				// "Http Request" yields "tool.description.http.request".
				toolDescriptionKey = new StringBuilder()
					.append("tool.description.") 
					.append(toolName.replaceAll(" ", ".").toLowerCase())
					.toString();
				
				if (desc.isCustomTool()) {
					detailedDescription = desc.getDetailedDescription();
				}
				
				toolClass = desc.getDescribedClass();
				// The icon is looked up by the class's default icon name, falling back to the
				// DefaultTool icon when that lookup returns null.
				toolIcon = App.getAppIcon(
					IconUtil.getDefaultIconName(toolClass), 
					false
				);
				if (toolIcon == null) {
					toolIcon = App.getAppIcon(NL_DEFAULTTOOL);
				} 
			} else if (toolRef instanceof Tool) {
				Tool tool = (Tool)toolRef;
				toolName = tool.getName();
				toolIcon = tool.getIcon();
				toolClass = tool.getClass();
				toolDescriptionKey = tool.getDescriptionKey();
			} else {
				// An element that is neither a descriptor nor a tool ends the whole method, so any
				// later elements are not listed.
				return;
			}
			
			// Entries missing a class, name or icon, or whose class the tool list user rejects,
			// are left out without notice.
			if (toolClass != null && toolName != null && toolIcon != null 
					&& toolListUser.allowsTool(toolClass)) {
				ExecutableConfiguration output = new ExecutableConfiguration(toolName);
				output.setIcon(toolIcon);
				output.setVisibility(visibility);
				output.setDetailedDescriptionKey(toolDescriptionKey);
				output.setDetailedDescription(detailedDescription);

				output.setCommand(new WizardCommand() {
					public void execute() 
					{
						if (mainCommand != null) {
							// A Tool reference is installed as is, while a descriptor creates a
							// new tool on every execute; nothing happens when mainCommand is null.
							if (toolRef instanceof Tool)
								mainCommand.setTool((Tool) toolRef);
							else
								mainCommand.setTool(
									((ToolDescriptor) toolRef).createTool()
								);
							mainCommand.execute();
						}
					}

					public void undo(Object key)
					{
						// Undo goes to the shared wizard command with the same key.
						mainCommand.undo( key );
					}
				});
				
				// Entries are added under configName, so those from addNewTools and
				// addExistingTools land under different names.
				config.addConfiguration(configName, output);
			}
		}
	}
	public static Iterator<ToolDescriptor> getTestToolDescriptors()
	{
		Iterator<ToolDescriptor> ret = null;
		
		ToolManager toolManager = 
			(ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);

		// Without a ToolManager feature an empty iterator is returned, so addNewTools lists
		// nothing.
		if (toolManager == null) {
			ret = new EmptyIterator();
		} else {
			ret = toolManager.getToolDescriptorSet().iterator();
		}

		return ret;
	}

}
