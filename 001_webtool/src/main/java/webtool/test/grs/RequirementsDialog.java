/*
 * Shows an OK/cancel dialog that asks for a requirement ID and URL. The constructor stacks a
 * prompt, an ID row and a URL row in a GridBagLayout, adds them to the content pane and then calls
 * display, so every component must exist before that call. Afterwards isOk reports whether OK was
 * pressed, and the two getters read the current text of the fields.
 */
package webtool.test.grs;

import com.ellelia.gui.OkCancelDialog;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

public class RequirementsDialog extends OkCancelDialog {

	private final static String STR_REQUIREMENT = WebtoolConstants.get("requirement");
	private final static String STR_REQUIREMENT_QUERY = WebtoolConstants.get("please.enter.id.link");
	private final static String STR_ID = WebtoolConstants.get("id2");
	private final static String STR_URL = WebtoolConstants.get("url2");
	
    private JTextField idField, urlField;
	private boolean isOk = false;

	private final static int PANEL_WIDTH = 400, PANEL_HEIGHT = 175;
	/**
	 * These values are column counts passed to the JTextField constructors.
	 */
	private final static int ID_FIELD_SIZE = 40-1, URL_FIELD_SIZE = 40-2;
	
	public RequirementsDialog() {
		// The no-argument form starts with empty fields and an editable ID.
		this("", "", true);
	}

	
    public RequirementsDialog(String reqID, String reqURL, boolean enableIDField) {
        super(STR_REQUIREMENT);

        
        JPanel reqPanel = new JPanel(new GridBagLayout());
		GridBagLayout bag = (GridBagLayout)reqPanel.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.BOTH;
    	
		JPanel idPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel idLabel = new JLabel(STR_ID);
		idPanel.add(idLabel);
		idField = new JTextField(reqID, ID_FIELD_SIZE);
		// When disabled, the ID field still shows an existing ID but cannot be edited; the URL
		// field stays editable.
		idField.setEnabled(enableIDField);
		idPanel.add(idField);
		
		JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel urlLabel = new JLabel(STR_URL);
		urlPanel.add(urlLabel);
		urlField = new JTextField(reqURL, URL_FIELD_SIZE);
		urlPanel.add(urlField);
		
		// One constraints object is reused for all rows; GridBagLayout copies it on
		// setConstraints, so only gridy has to change per row: 0, 1, 2.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		
		c.weightx = 0.0;
		JLabel label = new JLabel(STR_REQUIREMENT_QUERY);
		bag.setConstraints(label, c);
		reqPanel.add(label);

		c.gridy = 1;
		bag.setConstraints(idPanel, c);
		reqPanel.add(idPanel);
		
		c.gridy = 2;
		bag.setConstraints(urlPanel, c);
		reqPanel.add(urlPanel);
		
		
		
		// The string "Center" is the BorderLayout constraint for the content pane.
		getContentPane().add("Center", reqPanel);
        
        display();
    }

    /**
     * Returns true if the user hit OK, false otherwise.
     * @return true if the user hit OK, false otherwise.
     */
    protected boolean isOk() {    	
    	return isOk;
    }
    
    protected void onOk() {
    
    	// The flag is set before the superclass handler runs, so it is already true when that
    	// handler finishes the dialog.
    	isOk = true;
    	
    	super.onOk();
    	
    }

	protected String getRequirementID(){
		return idField.getText();
	}

	protected String getRequirementURL() {
		return urlField.getText();
	}

    protected void adjustSize() {

		// Fixes the dialog at 400 by 175 instead of any computed size.
		setSize(PANEL_WIDTH, PANEL_HEIGHT);
	    
    }
    
}
