/*
 * Builds the settings panel for the HTML cleanup tool and copies its values back to the tool.
 * addSubpanels reads the tool's state into a target combo box, a titled DTD sub-panel with public
 * and system id fields, and option check boxes. apply writes them back. Tool docType codes 0, 1, 5
 * and 6 map to combo indices 0, 3, 1 and 2, and apply reverses that mapping. The XML declaration
 * and DTD update boxes are enabled only while index 3 is selected, and the id fields only when
 * update is also checked. The two listeners and setEnabled all keep this rule.
 */
package webtool.html.cleanup;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;

public class HTMLCleanupControl extends HelpfulToolControl
{

    /**
	 * Constructor for the HTMLCleanupControl object.
	 */
	public HTMLCleanupControl(HTMLCleanup aTool) {
		super(aTool, "htmlclea.htm"); //$NON-NLS-1$
	}

    /**
	 * Builds the target, DTD and option controls.
	 */
    @Override
    protected void addSubpanels() {
        // The superclass lays out its rows first; the rows added here continue from whatever
        // c.gridy it leaves.
        super.addSubpanels();

        final HTMLCleanup cleanup;

        cleanup = (HTMLCleanup) getTool();

        // The id fields start disabled and are created before the combo box so the docType switch
        // below can enable them.
        publicText = new JTextField(cleanup.getPublicURL());
        publicText.setMargin(new Insets(0, 1, 0, 1));
        publicText.setEnabled(false);
        ClipboardUtil.addMenu(publicText);

        systemText = new JTextField(cleanup.getSystemURL());
        systemText.setMargin(new Insets(0, 1, 0, 1));
        systemText.setEnabled(false);
        ClipboardUtil.addMenu(systemText);

        dtdPanel = new JPanel(new GridBagLayout());
        dtdBorder = new DisableableTitledBorder(STR_DTD);
        dtdPanel.setBorder(dtdBorder);

        // Target
        {
            final Vector types;

            // The order here fixes the indices used everywhere else: 0 HTML fragment, 1 HTML
            // document, 2 XHTML fragment, 3 XHTML with DTD.
            types = new Vector();
            types.add(STR_HTML_FRAGMENT);
            types.add(STR_HTML_DOCUMENT);
            types.add(STR_XHTML_FRAGMENT);
            types.add(STR_XHTML_DTD);

            doctype = new JComboBox(types);
        }

        // Maps the tool's code to a combo index, e.g. docType 5 selects index 1. Only code 1
        // (index 3) can enable the id fields, following the tool's update flag. A code not listed
        // leaves the combo on its first item and the fields disabled.
        switch (cleanup.docType) {
        case 0:
            doctype.setSelectedIndex(0);
            break;

        case 1:
            doctype.setSelectedIndex(3);

            publicText.setEnabled(cleanup.getUpdateDTD());
            systemText.setEnabled(cleanup.getUpdateDTD());
            break;

        case 5:
            doctype.setSelectedIndex(1);
            break;

        case 6:
            doctype.setSelectedIndex(2);
            break;
        }

        // add doctype
        c.anchor = GridBagConstraints.WEST;
        // Moves to a new grid row; the label stays at its natural size and the combo gets all
        // extra horizontal weight.
        c.gridy++;
        c.gridwidth = 1;
        targetLabel = new JLabel(STR_TARGET);
        targetLabel.setBorder(new EmptyBorder(0, 0, 0, 9));
        targetLabel.setLabelFor(doctype);
        targetLabel.setDisplayedMnemonic('T');
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        bag.setConstraints(targetLabel, c);
        add(targetLabel, false);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        bag.setConstraints(doctype, c);
        add(doctype, true);

        // dtd id
        {
            // The same constraints object is reused inside dtdPanel's own layout. The public id
            // row takes this gridy, and the system id row takes the next one.
            c.gridy++;

            final GridBagLayout dtdBag;

            dtdBag = (GridBagLayout) dtdPanel.getLayout();

            // add public id

            publicIDLabel = new JLabel(STR_PUBLIC_ID);
            publicIDLabel.setLabelFor(publicText);
            publicIDLabel.setDisplayedMnemonic('b');
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            dtdBag.setConstraints(publicIDLabel, c);
            dtdPanel.add(publicIDLabel);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // REMAINDER makes the field fill the rest of the row. It is still set when dtdPanel
            // and the check boxes are added, so they also span the full width.
            c.gridwidth = GridBagConstraints.REMAINDER;
            dtdBag.setConstraints(publicText, c);
            dtdPanel.add(publicText);

            // add system id
            c.gridy++;
            systemIDLabel = new JLabel(STR_SYSTEM_ID);
            systemIDLabel.setLabelFor(systemText);
            systemIDLabel.setDisplayedMnemonic('s');
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            dtdBag.setConstraints(systemIDLabel, c);
            dtdPanel.add(systemIDLabel);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = GridBagConstraints.REMAINDER;
            dtdBag.setConstraints(systemText, c);
            dtdPanel.add(systemText);

            // add the panel
            c.gridx = 0;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            bag.setConstraints(dtdPanel, c);
            add(dtdPanel, true);
        }

        // Only gridx is reset. fill stays HORIZONTAL and gridwidth stays REMAINDER, so each check
        // box gets a full-width row.
        c.gridx = 0;

        c.gridy++;
        showInfo = new JCheckBox(STR_SHOW_INFORMATIONAL_MESSAGES, cleanup.verbose);
        showInfo.setMnemonic('i');
        bag.setConstraints(showInfo, c);
        add(showInfo);

        c.gridy++;
        processPseudo = new JCheckBox(STR_PROCESS_ASP_JSP, cleanup.getAcceptPseudoHTML());
        processPseudo.setMnemonic('p');
        bag.setConstraints(processPseudo, c);
        add(processPseudo);

        c.gridy++;
        keepScript = new JCheckBox(STR_KEEP_EMBEDDED_SCRIPTS, cleanup
                .getKeepEmbededScripts());
        keepScript.setMnemonic('k');
        bag.setConstraints(keepScript, c);
        add(keepScript);

        c.gridy++;
        addXmlDecl = new JCheckBox(STR_ADD_XML_DECLARATION, cleanup.addVersionHeader);
        addXmlDecl.setMnemonic('x');
        // The XML declaration and DTD update options apply only to the XHTML-with-DTD target at
        // index 3.
        addXmlDecl.setEnabled(doctype.getSelectedIndex() == 3);
        bag.setConstraints(addXmlDecl, c);
        add(addXmlDecl);

        c.gridy++;
        updateDTD = new JCheckBox(STR_UPDATE_IDS_IN, cleanup.getUpdateDTD());
        updateDTD.setMnemonic('u');
        updateDTD.setEnabled(doctype.getSelectedIndex() == 3);
        // Checking or clearing update enables or disables both id fields.
        updateDTD.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                publicText.setEnabled(updateDTD.isSelected());
                systemText.setEnabled(updateDTD.isSelected());
            }
        });

        bag.setConstraints(updateDTD, c);
        add(updateDTD);

        // Fires on both deselect and select. Each call recomputes from the current selection, so
        // the repeated call gives the same result.
        doctype.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (doctype.getSelectedIndex() == 3) {
                    publicText.setEnabled(updateDTD.isSelected());
                    systemText.setEnabled(updateDTD.isSelected());
                    addXmlDecl.setEnabled(true);
                    updateDTD.setEnabled(true);
                } else {
                    publicText.setEnabled(false);
                    systemText.setEnabled(false);
                    addXmlDecl.setEnabled(false);
                    updateDTD.setEnabled(false);
                }
            }
        });
    }

    /**
	 * Copies the control settings into the tool.
	 */
    @Override
    public void apply() {
        super.apply();
        final HTMLCleanup cleanup;

        cleanup = (HTMLCleanup) getTool();

        // Reverses the mapping in addSubpanels, e.g. index 2 stores docType 6. The default branch
        // only runs for an index beyond the four items; docType is then left unchanged.
        switch (doctype.getSelectedIndex()) {
        case 3:
            cleanup.docType = 1;
            break;

        case 2:
            cleanup.docType = 6;
            break;

        case 1:
            cleanup.docType = 5;
            break;

        case 0:
            cleanup.docType = 0;
            break;

        default:
            AppLogger.firewall(""); //$NON-NLS-1$
        }
        // Every option is copied whatever the target. A disabled box or field still stores its
        // last value.
        cleanup.verbose = showInfo.isSelected();
        cleanup.setAcceptPseudoHTML(processPseudo.isSelected());
        cleanup.setKeepEmbededScripts(keepScript.isSelected());
        cleanup.setAddVersionHeader(addXmlDecl.isSelected());
        cleanup.setUpdateDTD(updateDTD.isSelected());
        cleanup.setPublicURL(publicText.getText());
        cleanup.setSystemURL(systemText.getText());
    }

    /**
	 * Sets the enabled attribute of the HTMLCleanupControl object.
	 */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        doctype.setEnabled(b);
        showInfo.setEnabled(b);
        processPseudo.setEnabled(b);
        keepScript.setEnabled(b);
        // The same conditions as the listeners, combined with b: the id fields need b, index 3 and
        // update checked. The two option boxes need b and index 3.
        publicText.setEnabled(b && (doctype.getSelectedIndex() == 3) && updateDTD.isSelected());
        systemText.setEnabled(b && (doctype.getSelectedIndex() == 3) && updateDTD.isSelected());
        addXmlDecl.setEnabled(b && (doctype.getSelectedIndex() == 3));
        updateDTD.setEnabled(b && (doctype.getSelectedIndex() == 3));
        targetLabel.setEnabled(b);
        publicIDLabel.setEnabled(b);
        systemIDLabel.setEnabled(b);
        dtdBorder.setEnabled(this, b);
    }

    private static final String STR_DTD = WebtoolConstants.get("dtd");

    private static final String STR_HTML_FRAGMENT = WebtoolConstants.get("html.fragment");

    private static final String STR_HTML_DOCUMENT = WebtoolConstants.get("html.document");

    private static final String STR_XHTML_FRAGMENT = WebtoolConstants.get("xhtml.fragment");

    private static final String STR_XHTML_DTD = WebtoolConstants.get("xhtml.dtd");

    private static final String STR_TARGET = WebtoolConstants.get("target");

    private static final String STR_PUBLIC_ID = WebtoolConstants.get("public.id");

    private static final String STR_SYSTEM_ID = WebtoolConstants.get("system.id");

    private static final String STR_SHOW_INFORMATIONAL_MESSAGES = WebtoolConstants.get("show.informational.messages");

    private static final String STR_PROCESS_ASP_JSP = WebtoolConstants.get("process.asp.jsp.php");

    private static final String STR_KEEP_EMBEDDED_SCRIPTS = WebtoolConstants.get("keep.embedded.scripts.and");

    private static final String STR_ADD_XML_DECLARATION = WebtoolConstants.get("add.xml.declaration");

    private static final String STR_UPDATE_IDS_IN = WebtoolConstants.get("update.ids.in.doctype");

    /**
     * The control fields are created in addSubpanels. apply and setEnabled assume that method has
     * already run.
     */
    DisableableTitledBorder dtdBorder;

    JComboBox doctype;

    JCheckBox showInfo;

    JCheckBox processPseudo;

    JCheckBox keepScript;

    JCheckBox addXmlDecl;

    JCheckBox updateDTD;

    JLabel targetLabel;

    JLabel publicIDLabel;

    JLabel systemIDLabel;

    JTextField publicText;

    JTextField systemText;

    JPanel dtdPanel;
}
