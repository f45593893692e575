/*
 * Builds the scenario-list node of a project tree, which shows a ProjectPanel and keeps its
 * default scenario in the parent node. Its "new" menu lists the shapes the project's monkey info
 * supports, and each entry passes its shape name to the parent's create call and pastes the new
 * Scenario into this node. The parent must be a ProjectNode.
 */
package webtool.monkey.gui;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Shapes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.ScenariosNode;
import webtool.loadtest.SettingNode;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.Scenario;
import webtool.project.WebProject;

public class MonkeyScenariosNode extends ScenariosNode implements ControlFactory 
{
	public MonkeyScenariosNode(Class scenarioClass, String name, String description)
	{
		super(scenarioClass, name, description);
	}
	
	/**
	 * Creates the panel shown for this node.
	 */
	public Component createControl()
	{
		return new ProjectPanel(this, WebtoolApp.getWebtoolApp().getProject());
	}
	
	/**
	 * Delegates to the parent. The cast throws ClassCastException if the node is attached under
	 * any other node type.
	 */
	public SettingNode getDefaultScenario()
	{
		ProjectNode p = (ProjectNode)getParent();
		return p.getDefaultScenario();
	}

	public void setDefaultScenario(SettingNode node)
	{
		ProjectNode p = (ProjectNode)getParent();
		p.setDefaultScenario(node);
	}

	@Override
	protected JMenuItem getNewMenu()
	{
		JMenuItem item = null;
		final ProjectNode p = (ProjectNode)getParent();
		WebProject project = (WebProject)p.getUserObject();
		MonkeyInfo info = MonkeyPlugIn.getInfo(project);
		
		Shapes shapes = info.getSupportedShapes();
		Enumeration enumr = shapes.getNames();
		
		// With two or more shapes, this builds a submenu with one item per shape. Otherwise it
		// builds a single item bound to the first shape, which needs at least one shape, because
		// nextElement throws on an empty enumeration.
		if(shapes.getSize() > 1) {
			item = new JMenu(WebtoolConstants.get("new.compound", description));
			
			while(enumr.hasMoreElements()) {
				
				// The final local gives each listener its own shape name.
				final String shapeName = (String) enumr.nextElement();
				
				JMenuItem subItem = new JMenuItem(shapeName);
				subItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Vector args = new Vector();
						args.addElement(shapeName);
						Object obj = p.create(Scenario.class, args);
						// A null result from create pastes nothing.
						if (obj != null) {
							paste((ControlFactory) obj);
						}
					}
				});
				
				item.add(subItem);
			}
			
		} else {
			item = new JMenuItem(WebtoolConstants.get("new.compound", description));
			final String shapeName = (String) enumr.nextElement();

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Vector args = new Vector();
					args.addElement(shapeName);
					Object obj = p.create(Scenario.class, args);
					if (obj != null) {
						paste((ControlFactory)obj);
					}
				}
			});
		}
		// Disabling the top item also disables the whole submenu while the node is locked.
		item.setEnabled(!isLocked());
		return item;
	}
}
