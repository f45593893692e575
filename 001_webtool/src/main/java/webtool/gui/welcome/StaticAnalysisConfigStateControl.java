package webtool.gui.welcome;

import com.ellelia.gui.ToolControl;
import com.ellelia.gui.wizard.SwingWizardContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.tool.FunctionalTestingTool;

/**
 * The welcome wizard page of the static analysis run after a scan: whether to run it, and the
 * settings of the analysis tool.
 */
public class StaticAnalysisConfigStateControl extends JPanel implements SwingWizardContainer
{
    private static final long serialVersionUID = 1L;
    private static final String STR_RUN = WebtoolConstants.get("static.analysis");

    private final StaticAnalysisConfigState state;

    public StaticAnalysisConfigStateControl(final StaticAnalysisConfigState state)
    {
        super(new BorderLayout());
        this.state = state;
        setOpaque(false);
        final JCheckBox run = new JCheckBox(STR_RUN, state.getRunTool());
        run.setOpaque(false);
        add(run, BorderLayout.NORTH);
        FunctionalTestingTool tool = state.getLocalTool();
        final ToolControl control = tool == null ? null : tool.getNewControl();
        if (control != null) {
            control.setEnabled(state.getRunTool());
            add(control, BorderLayout.CENTER);
        }
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                state.setRunTool(run.isSelected());
                if (control != null)
                    control.setEnabled(run.isSelected());
                state.alertListeners();
            }
        });
    }

    public StaticAnalysisConfigState getState()
    {
        return state;
    }

    public Component getComponent()
    {
        return this;
    }
}
