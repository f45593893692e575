/*
 * Shows one stop task as a label with a dot icon that moves through three looks. It starts with a
 * grey dot and a grey name, changes to black "name. running" text once started, and shows a green
 * dot with "name. done" when completed. reset returns the label to the idle look.
 */
package webtool.loadtest.sim.view.stop;

import com.ellelia.app.App;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ShutDownTaskView extends JPanel
{
    private static final String NL_GREEN_DOT_NAME = "GreenDot";
    private static final String NL_GREY_DOT_NAME = "GreyDot";
    private static final String NL_PERIOD_SPACE = ". ";

    private static final String STR_RUNNING = ResourceBundleManager.getString("running3");

    private static final String STR_DONE = ResourceBundleManager.getString("done");

    protected String taskName;

    protected JLabel nameLabel;

    public ShutDownTaskView(String taskName)
    {
        this.taskName = taskName;
        init();
    }

    protected void init()
    {
        nameLabel = new JLabel(taskName, App.getAppIcon(NL_GREY_DOT_NAME), SwingConstants.LEFT);
        nameLabel.setForeground(Color.GRAY);
        setLayout(new BorderLayout());
        add(nameLabel, BorderLayout.CENTER);
        setBorder(new EmptyBorder(3, 3, 3, 3));
    }

    public void taskStarted()
    {
        nameLabel.setIcon(App.getAppIcon(NL_GREY_DOT_NAME));
        nameLabel
            .setText(taskName + NL_PERIOD_SPACE + STR_RUNNING);
        nameLabel.setForeground(Color.BLACK);
    }

    public void taskCompleted()
    {
        // The foreground is left as it was: black after taskStarted, grey if taskStarted was never
        // called. revalidate lets the parent resize for the changed text.
        nameLabel.setText(taskName + NL_PERIOD_SPACE + STR_DONE);
        nameLabel.setIcon(App.getAppIcon(NL_GREEN_DOT_NAME));

        revalidate();
        repaint();
    }

    public void reset()
    {
        // Restores the constructor's look so the row can be reused.
        nameLabel.setText(taskName);
        nameLabel.setIcon(App.getAppIcon(NL_GREY_DOT_NAME));
        nameLabel.setForeground(Color.GRAY);
    }

}
