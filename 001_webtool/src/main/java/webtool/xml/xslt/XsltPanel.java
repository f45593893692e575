/*
 * Builds the Swing properties panel for an XSLT tool, with a name field, an xsl file chooser and a
 * combo box of the visible MIME types for the transformed output. The constructor fills each
 * control from the tool. apply writes the chosen xsl location and MIME type back into the tool
 * after the superclass has applied its part. Name edits go to textChanged on every insert or
 * removal. getName and setName read and write the text field, and setEnabled switches every
 * control and label together.
 */
package webtool.xml.xslt;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.VectorUtil;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * XSLT properties panel.
 */
public class XsltPanel extends HelpfulToolControl {

    private static final String STR_NAME = WebtoolConstants.get("name2");
    private static final String NL_XSL = "xsl";
    private static final String STR_XSL_FILES = WebtoolConstants.get("xsl.files");
    private static final String STR_XSL_FILE = WebtoolConstants.get("xsl.file");
    private static final String STR_MIME_TYPE_TRANSFORMED = WebtoolConstants.get("mime.type.of.transformed");

    private JTextField nameField;
    private JLabel nameLabel;
    private JLabel xslLabel;
    private JLabel mimeLabel;
    private JComboBox mimeBox;
    private FileInputControl fic;

    /**
     * Initializes panel for the specified tool.
     * @param tool XSLT tool whos properties will be used in UI
     */
    public XsltPanel(final XSLT_Tool tool) {
        super(tool, false, "xslt.htm");

        // The constraints object c is shared with add. RELATIVE grid positions place each control
        // after the one before it, and weightx 0 keeps labels at their natural width while fields
        // with weightx 1 take the extra width.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        nameLabel = new JLabel(STR_NAME);
        add(nameLabel, false);
        nameField = new JTextField(tool.getName());
        // changedUpdate only reports attribute changes, not text changes, so textChanged runs only
        // on inserts and removals.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                // no-op
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }
        });
        ClipboardUtil.addMenu(nameField);
        c.weightx = 1;
        add(nameField, true);

        fic = new FileInputControl(tool.getXsl(), tool, "") {
            protected void configureChooser(BaseLocationChooser chooser) {
                // Limits the chooser to files with the xsl extension.
                chooser.setFileFilter(new ExtensionFileFilter(NL_XSL, STR_XSL_FILES));
            }

            protected String getTCMPath() {
                return null;
            }
        };
        xslLabel = new JLabel(STR_XSL_FILE);
        c.weightx = 0;
        add(xslLabel, false);
        c.weightx = 1;
        add(fic, true);

        mimeLabel = new JLabel(STR_MIME_TYPE_TRANSFORMED);
        add(mimeLabel, true);
        MIMEManager mimeManager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
        // The box lists only the types that MIMEManager reports as visible.
        mimeBox = new JComboBox(VectorUtil.toVector(mimeManager.getVisibleTypes()));
        add(mimeBox, true);
        // A non-editable JComboBox ignores an item that is not in its list, so a tool type that is
        // not visible leaves the default first entry selected.
        mimeBox.setSelectedItem(tool.getTargetMimeType());
    }

    @Override
    public void apply() {
        super.apply();
        XSLT_Tool xsltTool = (XSLT_Tool) getTool();
        // Builds a new location from the chooser's current contents rather than reusing the tool's
        // old one.
        xsltTool.setXsl(fic.createRelativeLocation());
        xsltTool.setTargetMimeType( (MIMEType) mimeBox.getSelectedItem());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nameField.setEnabled(enabled);
        fic.setEnabled(enabled);
        mimeBox.setEnabled(enabled);
        nameLabel.setEnabled(enabled);
        xslLabel.setEnabled(enabled);
        mimeLabel.setEnabled(enabled);
    }

    /**
     * Gets current name from the name field.
     */
    @Override
    public String getName() {
        // Before the constructor assigns nameField, this returns null instead of throwing.
        if (nameField != null) {
            return nameField.getText();
        }
        return null;
    }

    /**
     * Sets current name in the name field.
     */
    @Override
    public void setName(String name) {
        nameField.setText(name);
    }
}
