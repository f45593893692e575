/*
 * Shows one checkbox for each distinct tool name found across all monkey profiles and writes the
 * checked names back into the MonkeyInfo's stop-tools Vector.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.tool.Tool;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;

class StopToolsPanel extends JPanel implements Applyable, Lockable {
	private static final String STR_SELECT_TOOLS_INTERRUPT = WebtoolConstants.get("select.tools.to.interrupt");
	Vector stopTools;
	JCheckBox[] cb;
	
	StopToolsPanel(MonkeyInfo info) {
		BoxLayout box = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(box);
		
		App.setHelp(this, "utinterp.htm");
		add(new JLabel(STR_SELECT_TOOLS_INTERRUPT));
		stopTools = info.getStopTools();
		// Collects names in the order first seen, skipping null names and duplicates from other
		// profiles.
		Vector allTools = new Vector();
		Enumeration en = info.getProfiles();
		while (en.hasMoreElements()) {
			MonkeyProfile mp = (MonkeyProfile)en.nextElement();
			Vector tools = mp.getAllTools();
			if (tools != null) {
				Enumeration e = tools.elements();
				while (e.hasMoreElements()) {
					Tool tool = (Tool)e.nextElement();
					String name = tool.getName();
					if (name != null && !allTools.contains(name)) {
						allTools.addElement(name);
					}
				}
			}
		}
		cb = new JCheckBox[allTools.size()];
		for (int i = 0; i < cb.length; i++) {
			String name = (String)allTools.elementAt(i);
			// A box starts checked when its name is already in the stop-tools list.
			cb[i] = new JCheckBox(name, stopTools.contains(name));
			add(cb[i]);
		}
	}
	
	/**
	 * Empties the stop-tools Vector and refills it with the checked names in checkbox order, so
	 * names that are no longer offered are dropped.
	 */
	public void apply() {
		stopTools.removeAllElements();
		for (int i = 0; i < cb.length; i++) {
			if (cb[i].isSelected()) {
				stopTools.addElement(cb[i].getText());
			}
		}
	}

	public void lock() {
		for (int i = 0; i < cb.length; i++) {
			cb[i].setEnabled(false);
		}
	}
	public void unlock() {
		for (int i = 0; i < cb.length; i++) {
			cb[i].setEnabled(true);
		}
	}
}
