/*
 * Lets the user choose XML or CSV for exporting given tests of a form, then asks for a file and
 * writes them there. build lays out the two grouped radio buttons with OK and Cancel, and OK runs
 * export. The choice is read from the xml button alone, because the group allows only one of the
 * two to be selected. The dialog closes after a successful write or on Cancel; a cancelled file
 * choice or a failed write leaves it open.
 */
package webtool.form.gui;

import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.form.Form;
import webtool.form.FormTest;
import webtool.form.FormTestWriter;

/**
 * Asks in which format (XML or CSV) the chosen tests of a form are exported, and to which
 * file, then writes them.
 */
public class ExportSelectionDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_TITLE = WebtoolConstants.get("export.form.test.as");
    private static final String STR_XML = WebtoolConstants.get("xml.files");
    private static final String STR_CSV = WebtoolConstants.get("csv.files");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");
    /** The file types of MultipleFormPanel.getFile. */
    private static final int XML_TYPE = 0;
    private static final int CSV_TYPE = 1;

    private final Form form;
    private final Vector<FormTest> tests;
    private final JRadioButton xml;

    /**
     * Modal dialog placed over the given owner dialog.
     */
    public ExportSelectionDialog(JDialog owner, Form form, Vector<FormTest> tests)
    {
        super(owner, STR_TITLE, true);
        this.form = form;
        this.tests = tests;
        // XML starts selected, so OK with no change exports XML.
        xml = new JRadioButton(STR_XML, true);
        build();
    }

    public ExportSelectionDialog(Form form, Vector<FormTest> tests)
    {
        // With no running app, the dialog has no owner.
        super(WebtoolApp.getWebtoolApp() != null ? WebtoolApp.getWebtoolApp().getWebtoolConsole() : null,
              STR_TITLE, true);
        this.form = form;
        this.tests = tests;
        xml = new JRadioButton(STR_XML, true);
        build();
    }

    private void build()
    {
        JRadioButton csv = new JRadioButton(STR_CSV);
        ButtonGroup group = new ButtonGroup();
        group.add(xml);
        group.add(csv);
        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        choices.add(xml);
        choices.add(csv);
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                export();
            }
        });
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        // Makes Enter run the export.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // Centres on the owner, or on the screen when there is none.
        setLocationRelativeTo(getOwner());
    }

    private void export()
    {
        boolean asXML = xml.isSelected();
        // A null file means the file choice was cancelled; the dialog stays open so another format
        // can be chosen.
        File file = MultipleFormPanel.getFile(this, false, asXML ? XML_TYPE : CSV_TYPE);
        if (file == null)
            return;
        try {
            if (asXML)
                FormTestWriter.writeXML(form, tests, file);
            else
                FormTestWriter.writeCSV(form, tests, file);
            // Reached only when the write returned without an exception.
            dispose();
        } catch (IOException e) {
            AppLogger.logException(e);
            // Falls back to toString when the exception has no message, so the user never sees an
            // empty or null message.
            AppLogger.showMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }
}
