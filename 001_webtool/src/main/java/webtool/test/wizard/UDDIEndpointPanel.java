/*
 * Swing panel that shows a label and a location entry for the UDDI registry endpoint, bound to a
 * UDDIEndpointProperties. The entry takes its initial text from the properties. An action in the
 * entry notifies any registered wizard change listeners. apply writes the dropdown's locations and
 * the current value back to the properties, and nothing is saved until then.
 */
package webtool.test.wizard;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardChangeListenerCollection;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.gui.BaseLocationEntry;

/**
 * Panel for UDDI end point.
 */
public class UDDIEndpointPanel extends JPanel implements Applyable {

	private static final String STR_UDDI_INQUIRY_ENDPOINT = WebtoolConstants.get("uddi.inquiry.endpoint");

	//--- Swing components
	private JLabel endpointLabel;
	private BaseLocationEntry endpointBox;
	//---
	
	private WizardChangeListenerCollection listenerCollection;
	private UDDIEndpointProperties endpointProperties;
	
	public UDDIEndpointPanel(UDDIEndpointProperties endpointProperties) {
		this.endpointProperties = endpointProperties;
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);

		endpointLabel = new JLabel(STR_UDDI_INQUIRY_ENDPOINT);
		c.weightx = 0;
		SwingUtil.addComponent(this, endpointLabel, bag, c, 0, 0, 1, 1);
		// Endpoint box
        endpointBox = new BaseLocationEntry(endpointProperties);
        endpointBox.setText(endpointProperties.getRegistryEndpoint());
        endpointBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                alertListeners();
            }
        });
		// Weight 1 gives the entry all the extra width, while the label keeps its natural size.
		c.weightx = 1;
		SwingUtil.addComponent(this, endpointBox, bag, c, 0, 1, 0, 1);
	}
	
	/**
	 * Get the endpoint.
	 * 
	 * @return the endpoint
	 */
	public String getEndpoint() {
		return endpointBox.getValue();
	}
	
	public void setEnabled(boolean enabled) {
		endpointLabel.setEnabled(enabled);
		endpointBox.setEnabled(enabled);
	}
    
    public void addChangeListener(WizardChangeListener listener) {
        if (listenerCollection == null) {
            listenerCollection = new WizardChangeListenerCollection();
        }
        listenerCollection.addChangeListener(listener);
    }
    
	/**
	 * Does nothing until addChangeListener has created the collection.
	 */
	protected void alertListeners() {
		if (listenerCollection != null) {
			listenerCollection.alertListeners(new WizardChangeEvent(this));
		}
	}
	
	public void apply() {
		// Saves the location list first, then the chosen endpoint.
		endpointProperties.setLocations(endpointBox.getLocations());
		endpointProperties.setRegistryEndpoint(endpointBox.getValue());
	}
}
