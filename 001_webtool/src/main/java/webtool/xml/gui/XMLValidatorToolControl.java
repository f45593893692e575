/*
 * Adds validation options to the XML validator's tool panel: a validate box and two dependent
 * boxes, one for using the namespace as the schema location and one for validating with XML Schema
 * alongside a DTD. Each box starts from the XMLValidator's current setting. The dependent pair is
 * enabled only while validate is checked and the control is enabled. apply copies all three
 * settings to the tool before the base apply runs.
 */
package webtool.xml.gui;

import com.ellelia.gui.HelpfulToolControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;
import webtool.xml.XMLValidator;

public class XMLValidatorToolControl extends HelpfulToolControl { 

	private static final String STR_VALIDATE = WebtoolConstants.get("validate");
	private static final String STR_USE_NAMESPACE_AS = WebtoolConstants.get("use.namespace.as.location");
    private static final String STR_VALIDATE_USING_XML = WebtoolConstants.get("validate.using.xml.schema");
	
    private JCheckBox useNamespaceAsUriBox;
    private JCheckBox useSchemaWithDtdBox;
    private JCheckBox validateBox;
	
    public XMLValidatorToolControl(XMLValidator aTool) {
        super(aTool, "valxml.htm");
    }

    /**
	 * Add the validation option check boxes.
	 */
	protected void addSubpanels() {
		super.addSubpanels();
			
		// Uses the inherited constraints: column 0, with each box placed one row below the
		// previous one, after the rows the base class added.
		c.gridx = 0;
		c.gridy++;
		boolean validate = ((XMLValidator) tool).getValidate();
		validateBox = new JCheckBox(STR_VALIDATE, validate);
		validateBox.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e) {
				setEnabledValidation();
			}
		});
		bag.setConstraints(validateBox, c);
		add(validateBox, true);

		c.gridy++;
	    useNamespaceAsUriBox = new JCheckBox(STR_USE_NAMESPACE_AS, ((XMLValidator) tool).useNamespaceForURI());
	    bag.setConstraints(useNamespaceAsUriBox, c);
	    add(useNamespaceAsUriBox, true);
			
		c.gridy++;
		useSchemaWithDtdBox = new JCheckBox(STR_VALIDATE_USING_XML, ((XMLValidator) tool).getUseSchemaWithDTD());	
		bag.setConstraints(useSchemaWithDtdBox, c);
		add(useSchemaWithDtdBox, true);

		// Runs once all three boxes exist, so the dependent pair starts disabled when validation
		// is off.
		setEnabledValidation();	
		nameField.getTextField().setEnabled(true);
	}
	
	/**
	 * The tool's three settings are updated before super.apply runs.
	 */
	public void apply() {
		((XMLValidator) tool).setNamespaceForURI(useNamespaceAsUriBox.isSelected());
		((XMLValidator) tool).setUseSchemaWithDTD(useSchemaWithDtdBox.isSelected());
		((XMLValidator) tool).setValidate(validateBox.isSelected());
		super.apply();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		nameField.getTextField().setEnabled(enabled);
		// For example, setEnabled(true) with validate unchecked still leaves both dependent boxes
		// disabled.
		setEnabledValidation(enabled && validateBox.isSelected());
		validateBox.setEnabled(enabled);
	}

	public void setEnabledValidation() {
		setEnabledValidation(validateBox.isSelected());
	}

	protected void setEnabledValidation(boolean enabled) {
		useNamespaceAsUriBox.setEnabled(enabled);
		useSchemaWithDtdBox.setEnabled(enabled);
	}
}
