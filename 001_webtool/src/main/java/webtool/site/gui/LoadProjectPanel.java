/*
 * Offers a button that opens a project file through the application, then shows the open project's
 * name beside it and enables the wizard's Next button only while the application holds a project.
 * The same check, made in isReady, lets this page count as done when a project was already open
 * before the wizard started.
 */
package webtool.site.gui;

import com.ellelia.gui.DescriptiveWizardControl;
import com.ellelia.gui.DescriptiveWizardPanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CancelException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * The first page of a wizard that needs a project when none is open: the
 * user opens one here, and the wizard may go on once it is loaded.
 */
public class LoadProjectPanel extends DescriptiveWizardPanel
{
    private static final String STR_OPEN_PROJECT = WebtoolConstants.get("open.project");
    private static final String STR_NO_PROJECT = WebtoolConstants.get("no.project.is.loaded");

    private final JLabel status;

    public LoadProjectPanel(DescriptiveWizardControl wizard)
    {
        super(wizard);
        status = new JLabel(STR_NO_PROJECT);
        JButton open = new JButton(STR_OPEN_PROJECT);
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                openProject();
            }
        });
        // A left-aligned row keeps the button and the status label together at the top of the
        // page.
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(open);
        row.add(status);
        add(row, BorderLayout.NORTH);
    }

    /** Asks for a project file and opens it; the wizard may go on once a project is open. */
    void openProject()
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = chooser.getSelectedFile();
        // A CancelException leaves the status and the Next button as they were; any other runtime
        // failure is logged and shown to the user, and the code below still runs so that the panel
        // reflects whatever project the application holds afterwards.
        try {
            app.openProject(f);
        }
        catch (CancelException e) {
            return;
        }
        catch (RuntimeException e) {
            AppLogger.logException(e);
            AppLogger.showMessage(e.getMessage());
        }
        // This tests the application's current project rather than the chosen file, so if opening
        // fails while another project stays open, the status shows that project's name and Next is
        // enabled.
        boolean loaded = app.getProject() != null;
        status.setText(loaded ? app.getProject().getName() : STR_NO_PROJECT);
        getWizard().setEnabledNextButton(loaded);
    }

    protected boolean isReady()
    {
        return WebtoolApp.getWebtoolApp().getProject() != null;
    }

    public String getDescriptionHeader()
    {
        return STR_OPEN_PROJECT;
    }

    public String[] getDescriptionText()
    {
        return new String[] {WebtoolConstants.get("load.project.description")};
    }
}
