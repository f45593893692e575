/*
 * Modal dialog that edits the XML attribute and element lists in two table panels stacked in a
 * vertical split pane. Apply commits both panels only if both report they are ready to close, then
 * disposes the dialog. Cancel disposes it without applying anything. The constructor makes the
 * dialog visible itself, and because it is modal, constructing it blocks until the user closes it.
 */
package webtool.spelltool.gui;

import com.ellelia.app.App;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;
import webtool.xml.ElementTablePanel;
import webtool.xml.LinkTablePanel;
import webtool.xml.XMLElements;
import webtool.xml.XMLLinks;

/**
 * Dialog to customize what tools should treat as XML content
 *
 */

public class XMLConfig extends JDialog {

    private static final String STR_CONFIGURE_XML_TEXT = WebtoolConstants.get("configure.xml.text.selection"); //$NON-NLS-1$
    private static final String STR_APPLY = WebtoolConstants.get("apply"); //$NON-NLS-1$
    private static final String STR_CANCEL = WebtoolConstants.get("cancel"); //$NON-NLS-1$
    private static final String NL_CENTER = "Center"; //$NON-NLS-1$
    private static final String NL_SOUTH = "South"; //$NON-NLS-1$

    LinkTablePanel attributes;
    ElementTablePanel elements;

    XMLConfig(XMLLinks atts, XMLElements elms) {
        // Modal, owned by the application console.
        super(App.getApp().getConsole(), STR_CONFIGURE_XML_TEXT, true);

        attributes = new LinkTablePanel(atts);
        elements = new ElementTablePanel(elms);
        getContentPane().add(NL_CENTER, new JSplitPane(JSplitPane.VERTICAL_SPLIT, attributes, elements));

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JButton b = new JButton(STR_APPLY);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both panels are checked before either applies, so a refusal from one leaves both
                // lists unchanged and the dialog open.
                if (attributes.isOkToClose() && elements.isOkToClose()) {
                    attributes.apply();
                    elements.apply();
                    dispose();
                }
            }
        });
        panel.add(b);

        b = new JButton(STR_CANCEL);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panel.add(b);

        getContentPane().add(NL_SOUTH, panel);

        pack();

        // Overrides the size chosen by pack() with a fixed 640 by 480.
        setSize(new Dimension(640, 480));
        App.centerDialog(this);

        // Being modal, this call returns only after dispose() or after the user closes the window.
        setVisible(true);
    }
}
