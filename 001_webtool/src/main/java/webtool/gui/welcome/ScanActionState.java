package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;
import com.ellelia.tool.Tool;

import webtool.app.WebtoolApp;
import webtool.gui.NewFileWizard;
import webtool.project.gui.ProjectCreationPanel;

/**
 * The welcome wizard step that makes a project by scanning a site: the project creation panel,
 * followed by the choice of running static analysis on the scanned site.
 */
public class ScanActionState extends AbstractScanActionState
{
    private final StaticAnalysisConfigState staticAnalysis = new StaticAnalysisConfigState();

    public ScanActionState()
    {
        super();
        staticAnalysis.setPreviousState(this);
        nextStates.add(staticAnalysis);
    }

    public WizardModelState getNext()
    {
        return nextStates.isEmpty() ? null : nextStates.firstElement();
    }

    /**
     * Creates the project from the settings of the panel, and scans its site; the static
     * analysis tool runs on it afterwards when chosen.
     */
    public void finish()
    {
        if (!(container instanceof ProjectCreationPanel))
            return;
        final ProjectCreationPanel panel = (ProjectCreationPanel) container;
        if (!panel.doApply(false))
            return;
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        final Tool tool = staticAnalysis.getRunTool() ? staticAnalysis.getTool() : null;
        new Thread(new Runnable() {
            public void run() {
                NewFileWizard.create(app.getWebtoolConsole(), panel, tool, panel.getDepth());
            }
        }).start();
    }
}
