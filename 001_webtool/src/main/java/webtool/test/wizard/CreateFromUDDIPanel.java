package webtool.test.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.ReadyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import webtool.gui.LocationProvider;

/**
 * This is the panel for the Create From UDDI page of the Automated
 * Test Creation Wizard.
 */
public class CreateFromUDDIPanel extends WizardPanel 
							implements ReadyProvider, LocationProvider {
							
	private UDDIPanel uddiPanel;
	private UDDISourceState state;
	
	public CreateFromUDDIPanel(UDDISourceState state) {
		super(new GridBagLayout());
		this.state = state;
		// The shared state listens to this panel, so edits reach it through alertListeners.
		addChangeListener(this.state);
		
		GridBagLayout bag = (GridBagLayout)getLayout();
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		
		uddiPanel = new UDDIPanel(state.getUddiProperties(), null);
		// Edits in the nested panel reach stateChanged, which re-alerts this panel's listeners.
		// That relays nested changes to the state.
		uddiPanel.addChangeListener(this);
		
		bag.setConstraints(uddiPanel, c);
		add(uddiPanel);
	}
	
	public void alertListeners(WizardChangeEvent event) {
		alertListeners(event, true);
	}
	
	//
	// Ready provider interface
	//
	
	/**
	 * Ready when the nested UDDI panel is ready.
	 */
	public boolean isReady() {
		return uddiPanel.isReady();
	}
	
	//
	// Implement Wizard Panel interface
	//
	
	/**
	 * Disable or enable all visual components.  For nested
	 * composite components to be correctly disabled,
	 * subclasses should override this method.
	 */
	public void setEnabled(boolean enabled) {
		// The nested panel is the only child, so toggling it covers every visible control.
		uddiPanel.setEnabled(enabled);
	}
	
	//
	// Implement Location Provider interface
	//
	
	/**
	 * Returns the known UDDI locations, or an empty array if no
	 * provider is available.
	 */
	public String[] getLocations() {
		// An empty array by default means callers get an empty array rather than null when no
		// UDDIArrayProvider feature is registered.
		String[] locations = new String[0];
		
		// Get Application feature if there is one
		UDDIArrayProvider provider = (UDDIArrayProvider)AppFeatureProvider.getAppFeature(
																	UDDIArrayProvider.class);
		if (provider != null)
			locations = provider.getUDDIArray();
	
		return locations;
	}
	
	//
	// Implement Wizard change listener
	//
	
	/**
	 * Forwards changes of the nested panel to this panel's listeners.
	 */
	public void stateChanged(WizardChangeEvent e) {
		alertListeners();
	}
	
	public void apply() {
		// The nested panel was built on state.getUddiProperties(), so applying it writes back into
		// the state's properties.
		uddiPanel.apply();
	}
}
