/*
 * A split pane that shows a navigation panel on the left, built by createNodePanel, and on the
 * right one control at a time for the selected ApplyableConfiguration. Controls are made lazily
 * through config.createControl and cached by the config's key, and apply, setEnabled, redraw and
 * the lookup methods work over that cache. Changes to the right-hand panel are queued with
 * SwingUtilities.invokeLater. Subclasses can hook configureConstraints and getPopupMenu;
 * configureConstraints runs during construction, before a subclass's own field initializers.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.ScrollablePanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;

/**
 * Panel to view a collection of ApplyableConfiguration instances
 */
public class ApplyableConfigurationPanel extends JSplitPane implements Applyable, Branch,
  DataSourceChangedListener, Redrawable {
	protected ApplyableConfigurationNodePanel nodePanel;
	protected JPanel controlPanel;
	private GridBagLayout controlLayout;
	protected GridBagConstraints controlConstraints;
	/**
	 * Maps each config key to the Component its createControl returned. Entries are added by
	 * showControl and updateColumnNames, dropped by remove and wiped by reset.
	 */
	private HashMap configurations = new HashMap();
	private Branch parentBranch;
	JPanel leftSPane;
	JScrollPane rightSPane;
	/**
	 * Remembered so that a control shown later starts in the current state. showControl also ANDs
	 * it with the application lock.
	 */
	private boolean enabled = true;
	private Vector applyableConfigurations;
	
	public ApplyableConfigurationPanel(Vector applyableConfigurations, 
	  Branch parentBranch) {
		this(applyableConfigurations, parentBranch, false, null);
	}
	
	public ApplyableConfigurationPanel(Vector applyableConfigurations, 
	  Branch parentBranch, boolean disableRightPanelScrolling, NodeController controller) {
		// prepopulateControls is fixed to false on this path.
		this(applyableConfigurations, parentBranch, false, disableRightPanelScrolling, controller);
	}

	public ApplyableConfigurationPanel(Vector applyableConfigurations, 
	  Branch parentBranch, boolean prepopulateControls, boolean disableRightPanelScrolling) {
		this(applyableConfigurations, parentBranch, prepopulateControls, disableRightPanelScrolling, null);
	}

	public ApplyableConfigurationPanel(Vector applyableConfigurations, 
	  Branch parentBranch, boolean prepopulateControls, boolean disableRightPanelScrolling,
	  NodeController controller) {
		super(HORIZONTAL_SPLIT, true);
		this.parentBranch = parentBranch;
		this.applyableConfigurations = applyableConfigurations;
		init(prepopulateControls, disableRightPanelScrolling, controller);
	}

	private void init(boolean prepopulateControls, boolean disableRightPanelScrolling,
	  NodeController controller) {
		nodePanel = createNodePanel(applyableConfigurations, controller);
		controlLayout = new GridBagLayout();
		if(disableRightPanelScrolling) {
			controlPanel = new JPanel(controlLayout);
		}
		else {
			// Stretches to the viewport width only while narrower than it, so a narrow control
			// fills the pane and a wide one scrolls. For example, a preferred width of 250 in a
			// 300 viewport tracks the viewport, and 400 does not. While rightSPane is still null
			// during init this returns false.
			controlPanel = new ScrollablePanel(controlLayout) {
				public boolean getScrollableTracksViewportWidth() {
					if( (rightSPane != null) && 
						(getPreferredSize().width < rightSPane.getViewport().getSize().width) )
						return true;
					else
						return false;
				} 
				public Dimension getPreferredScrollableViewportSize() {
					return getPreferredSize();
				}
			};
		}
		controlConstraints = new GridBagConstraints();
		controlConstraints.insets = new Insets(2, 2, 2, 2);
		controlConstraints.weightx = 1.0;
		controlConstraints.weighty = 1.0;
		controlConstraints.fill = GridBagConstraints.BOTH;
		controlConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Runs after the defaults above so an override can change any of them.
		configureConstraints();

		initPanes();
		
		addImpl(leftSPane, "left", 1);
		// With scrolling disabled, rightSPane is still built but never added, and controlPanel is
		// placed directly.
		addImpl(disableRightPanelScrolling ? controlPanel : rightSPane, "right", 2);
		
		// Prepopulating happens before the initial selection, so the selection can see the
		// prepopulated state.
		if(prepopulateControls) nodePanel.prepopulate();
		nodePanel.setInitialSelection();
	}

	private void initPanes() {
	    	leftSPane = nodePanel;
		// Fixes the preferred width at 300 while the height follows the control panel.
		rightSPane = new JScrollPane(controlPanel) {
			public Dimension getPreferredSize() {
				return new Dimension(
				  300,
				  controlPanel.getPreferredSize().height
				  );
			}
		};
	}
	
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	/**
	 * Applies all changes made by all children of this composite
	 */
	public void apply() {
		Collection applyableConfigurationControls = configurations.values();
		if(applyableConfigurationControls != null) {
			Iterator it = applyableConfigurationControls.iterator();
			while(it.hasNext()) {
				Component comp = (Component)it.next();
				// A control wrapped in a scroll pane is unwrapped to its viewport view before the
				// Applyable check. A control that is not Applyable is logged, not thrown, so the
				// rest still apply.
				if(comp instanceof JScrollPane) {
					if(((JScrollPane)comp).getViewport() != null) {
						comp = ((JScrollPane)comp).getViewport().getView();
					}
				}
				if(comp instanceof Applyable) {
					((Applyable)comp).apply();
				}
				else {
					String name = null;
					if(comp != null) name = comp.getClass().toString();
					AppLogger.firewall("Expected Applyable: " + name);
				}
			}
		}
	}
	
	public void setSelected(Object key) {
		nodePanel.setSelected(key);
	}

	public void showControl(ApplyableConfiguration config) {
		// Each key gets one control, which is reused on later visits. If createControl returns
		// null, nothing is cached and the null clears the panel.
		Component control = (Component)configurations.get(config.getKey());
		if(control == null) {
			control = config.createControl(this);
			if(control != null) {
				control.addMouseListener(createListener(control));
				configurations.put(config.getKey(), control);
			}
		}
		if(control instanceof Redrawable) {
			((Redrawable)control).redraw();
		}
		showControl(control);
	}

	public void select(ApplyableConfiguration config) {
		nodePanel.select(config);
	}
	
	/**
	 * Deferred to the event thread. The panel is emptied first so only one control is shown, and
	 * that control is enabled only if this panel is enabled and the application is not locked.
	 */
	private void showControl(final Component control) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				controlPanel.removeAll();
				if(control != null) {
					controlLayout.setConstraints(control, controlConstraints);
					controlPanel.add(control);
					control.setEnabled(enabled && !App.isAppLocked());
				}
				controlPanel.revalidate();
				controlPanel.repaint();
			}
		});
	}

	/**
	 * Reaches every cached control, including hidden ones, but unlike showControl it does not
	 * consult the application lock.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		nodePanel.setEnabled(enable);
		Collection applyableConfigurationControls = configurations.values();
		if(applyableConfigurationControls != null) {
			Iterator it = applyableConfigurationControls.iterator();
			while(it.hasNext()) {
				Component comp = (Component)it.next();
				comp.setEnabled(enable);
			}
		}
	}

	public Dimension getMinimumSize() {
 		return new Dimension(350, 200);
	}
	 
	public Dimension getPreferredSize() {
		return new Dimension(
		  600,
		  480
		);
	}
	
	protected void configureConstraints(){};

	/**
	 * An exact key match in the cache wins. Otherwise group controls are searched in map order and
	 * the first non-null hit is returned. The result is null if nothing matches.
	 */
	public Component getApplyableConfigurationControl(Object key) {
		Component ret = null;
		if(!configurations.containsKey(key)) {
			Iterator it = configurations.values().iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof ApplyableConfigurationGroupControl) {
					Component temp = ((ApplyableConfigurationGroupControl)obj).getApplyableConfigurationControl(key);
					if(temp != null) {
						ret = temp;
						break;
					}
				}
			}
		}
		else {
			ret = (Component)configurations.get(key);
		}
		return ret;
	}

	public Iterator getConfigurationComponents(){
		// The entries map keys to Components, and the iterator runs over the live map.
		return configurations.entrySet().iterator();
	}

	public ApplyableConfiguration getSelected() {
		return nodePanel.getSelected();
	}

	public Component getSelectedControl() {
		Component ret = null;
		ApplyableConfiguration config = getSelected();
		if(config != null && config.getKey() != null) {
			// Returns null when the selected config's control has not been created yet.
			ret = (Component)configurations.get(config.getKey());
		}
		return ret;
	}

	public Vector getSelections() {
		return nodePanel.getSelections();
	}
	
	public void addTreeSelectionListener(TreeSelectionListener listener) {
		nodePanel.addTreeSelectionListener(listener);
	}
	
	public void add(ApplyableConfiguration config) {
		nodePanel.add(config);
	}

	public void add(ApplyableConfiguration config, int index) {
		nodePanel.add(config, index);
	}
	
	public void remove(ApplyableConfiguration config) {
		// Dropping the cached control means a later add and select creates a fresh control.
		configurations.remove(config.getKey());
		nodePanel.remove(config);
	}
	
	public ApplyableConfigurationNodePanel getNodePanel() {
		return nodePanel;
	}

	/**
	 * The cache is cleared along with the panel, so every control is recreated on its next
	 * showControl.
	 */
	public void reset() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				controlPanel.removeAll();
				configurations.clear();
				controlPanel.revalidate();
				controlPanel.repaint();
			}
		});
	}

	private MouseListener createListener(final Component invoker) {
		return new MouseAdapter() {
			// The popup check runs on both press and release because the popup trigger arrives on
			// either, depending on the platform.
			public void mousePressed(MouseEvent e) {
				processPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				processPopup(e);
			}
			protected void processPopup(MouseEvent e) {
				if(e.isPopupTrigger()) {
					JPopupMenu menu = getPopupMenu(invoker);
					if(menu != null) PopupUtil.show(menu, (Component)e.getSource(), e.getX(), e.getY());
				}
			}
		};
	}

	/**
	 * Retrieves the popup menu to add to the control
	 */
	protected JPopupMenu getPopupMenu(Component invoker) {
		// A null result means no popup is shown.
		return null;
	}

	protected ApplyableConfigurationNodePanel createNodePanel(Vector applyableConfigurations, NodeController controller) {
		return new ApplyableConfigurationNodePanel(applyableConfigurations, this, controller);
	}
	
	public void refreshTree(){
		nodePanel.refreshTree();
	}
	
	public void reload(ApplyableConfiguration config) {
		nodePanel.reload(config);
	}
	
	public void setControlInsets(Insets insets) {
		// This changes the shared constraints object. GridBagLayout.setConstraints copies the
		// constraints, so the new insets reach only controls shown afterwards.
		controlConstraints.insets = insets;
	}

	public void updateColumnNames(ToolControlDataSourceUser user){
		// Walks the vector given to the constructor and creates any control not yet made, so every
		// configuration is notified even if it was never displayed.
		Iterator applyableConfigs = applyableConfigurations.iterator();
		while(applyableConfigs.hasNext()){
			ApplyableConfiguration applyableConfig = (ApplyableConfiguration)applyableConfigs.next();
			Component c = (Component)configurations.get(applyableConfig.getKey());
			//if the component doesn't exist, create it
			if(c == null){
				c = applyableConfig.createControl(this);
				if(c != null) {
					c.addMouseListener(createListener(c));
					configurations.put(applyableConfig.getKey(), c);
				}
			}
			//if the component implements DataSourceChangedListener, make sure it gets an update
			if(c instanceof DataSourceChangedListener){
				((DataSourceChangedListener)c).updateColumnNames(user);
			}
		}
	}

	
	public void redraw() {
		// Only the selected configuration's cached control is redrawn. Nothing happens if it has
		// not been created.
		ApplyableConfiguration config = getSelected();
		if(config != null) {
			Component control = (Component)configurations.get(config.getKey());
			if(control instanceof Redrawable) {
				((Redrawable)control).redraw();
			}
		}
	}
}
