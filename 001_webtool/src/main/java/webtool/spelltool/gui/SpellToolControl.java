/*
 * Builds the spell-check options panel and keeps it in step with a SpellTool. addSubpanels places
 * the case, apostrophe-s, HTML, XML and PDF controls row by row using the inherited layout state.
 * The constructor then copies the tool's current settings into those controls, and apply() copies
 * them back. The alt-attribute box and the XML configure button are enabled only while their
 * parent box is selected, a rule kept both by change listeners and in setEnabled.
 */
package webtool.spelltool.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;
import webtool.spelltool.SpellTool;

/**
 * Control panel for SpellTool.
 *
 */

public class SpellToolControl extends HelpfulToolControl {

	private static final String STR_CASE_SENSITIVE = WebtoolConstants.get("case.sensitive"); //$NON-NLS-1$
	private static final String STR_ALWAYS_ALLOW_S = WebtoolConstants.get("always.allow.s"); //$NON-NLS-1$

	private static final String STR_CHECK_HTML = WebtoolConstants.get("check.html"); //$NON-NLS-1$
	private static final String STR_CHECK_ALT_ATTRIBUTE = WebtoolConstants.get("check.alt.attribute"); //$NON-NLS-1$
	private static final String STR_CHECK_XML = WebtoolConstants.get("check.xml"); //$NON-NLS-1$
	private static final String STR_CONFIGURE_XML = WebtoolConstants.get("configure.xml"); //$NON-NLS-1$
	private static final String STR_CHECK_PDF = WebtoolConstants.get("check.pdf"); //$NON-NLS-1$
	private static final String NL_HTML = "HTML"; //$NON-NLS-1$
	private static final String NL_XML = "XML"; //$NON-NLS-1$

	/**
	 * SpellTool object that this custom panel is tied to.
	 */
	SpellTool spellTool;

	/**
	 * These fields have no initializers; if addSubpanels runs inside the superclass constructor,
	 * an initializer such as = null would run afterwards and wipe the controls it created.
	 */
	JCheckBox caseSensitive, ignoreApostropheS;
	JCheckBox checkAltAttribute, checkHTML, checkPDF, checkXML;
	JButton xmlConfig;

	DisableableTitledBorder htmlBorder, xmlBorder;

	/**
	 * Basic constructor.
	 *
	 * @param aTool
	 *            A SpellTool object to interface with this custom panel.
	 */
	public SpellToolControl(SpellTool aTool) {
		// The body below reads controls created in addSubpanels, so those controls must already
		// exist when the superclass constructor returns.
		super(aTool, "checksp.htm"); //$NON-NLS-1$
		spellTool = aTool;

		// The box shows case sensitivity, while the tool stores whether case is ignored, so the
		// value is inverted here and again in apply().
		caseSensitive.setSelected(!spellTool.getIgnoreCase());
		ignoreApostropheS.setSelected(spellTool.getIgnoreApostropheS());

		checkAltAttribute.setSelected(spellTool.getCheckAltAttribute());
		checkHTML.setSelected(spellTool.getCheckHTML());
		checkPDF.setSelected(spellTool.getCheckPDF());
		checkXML.setSelected(spellTool.getCheckXML());

		// setSelected fires change listeners only when the state actually changes, so these lines
		// also set the dependent controls when a box keeps its initial unselected state.
		xmlConfig.setEnabled(checkXML.isSelected());
		checkAltAttribute.setEnabled(checkHTML.isSelected());
	}

	/**
	 * Overridden so that we can add the spell-checking controls.
	 */
	@Override
	protected void addSubpanels() {
		super.addSubpanels();

		// c and bag are shared with the superclass; each c.gridy++ puts the next control on a new
		// row below the rows already placed.
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		c.gridy++;
		caseSensitive = new JCheckBox(STR_CASE_SENSITIVE);
		caseSensitive.setMnemonic('c');
		bag.setConstraints(caseSensitive, c);
		add(caseSensitive);

		c.gridy++;

		ignoreApostropheS = new JCheckBox(STR_ALWAYS_ALLOW_S);
		ignoreApostropheS.setMnemonic('a');
		bag.setConstraints(ignoreApostropheS, c);
		add(ignoreApostropheS);

		c.gridy++;
		JPanel p;
		p = new JPanel();
		htmlBorder = new DisableableTitledBorder(NL_HTML);
		p.setBorder(htmlBorder);

		checkHTML = new JCheckBox(STR_CHECK_HTML);
		checkHTML.setMnemonic('h');
		checkHTML.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				checkAltAttribute.setEnabled(checkHTML.isSelected());
			}
		});
		p.add(checkHTML);

		checkAltAttribute = new JCheckBox(STR_CHECK_ALT_ATTRIBUTE);
		checkAltAttribute.setMnemonic('t');
		p.add(checkAltAttribute);
		bag.setConstraints(p, c);
		add(p);

		c.gridy++;
		p = new JPanel();
		xmlBorder = new DisableableTitledBorder(NL_XML);
		p.setBorder(xmlBorder);

		checkXML = new JCheckBox(STR_CHECK_XML);
		checkXML.setMnemonic('x');
		checkXML.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				xmlConfig.setEnabled(checkXML.isSelected());
			}
		});
		p.add(checkXML);

		xmlConfig = new JButton(STR_CONFIGURE_XML);
		xmlConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Opens an XMLConfig on the tool's own attribute and element collections; no
				// reference to the dialog is kept.
				new XMLConfig(spellTool.getXMLAttributes(), spellTool.getXMLElements());
			}
		});
		p.add(xmlConfig);
		bag.setConstraints(p, c);
		add(p);

		c.gridy++;
		checkPDF = new JCheckBox(STR_CHECK_PDF);
		checkPDF.setMnemonic('p');
		bag.setConstraints(checkPDF, c);
		add(checkPDF);
	}

	/**
	 * Basic apply method.
	 */
	@Override
	public void apply() {
		super.apply();

		// Inverted because the tool records whether case is ignored, not whether it matters.
		boolean caseSenative = caseSensitive.isSelected();

		spellTool.setIgnoreCase(!caseSenative);
		spellTool.setIgnoreApostropheS(ignoreApostropheS.isSelected());

		spellTool.setCheckAltAttribute(checkAltAttribute.isSelected());
		spellTool.setCheckHTML(checkHTML.isSelected());
		spellTool.setCheckPDF(checkPDF.isSelected());
		spellTool.setCheckXML(checkXML.isSelected());
	}

	/**
	 * Basic enable method.
	 *
	 * @param enabled
	 *            Set the enable/disable status of this SpellToolControl.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		caseSensitive.setEnabled(enabled);
		ignoreApostropheS.setEnabled(enabled);

		checkHTML.setEnabled(enabled);
		// A dependent control is enabled only when the panel is enabled and its parent box is
		// selected, so enabling the panel never turns on alt-attribute or configure while their
		// feature is off.
		checkAltAttribute.setEnabled(enabled && checkHTML.isSelected());

		checkXML.setEnabled(enabled);
		xmlConfig.setEnabled(enabled && checkXML.isSelected());

		checkPDF.setEnabled(enabled);

		htmlBorder.setEnabled(this, enabled);
		xmlBorder.setEnabled(this, enabled);
	}

}
