/*
 * Wraps a UserMethodControl, built from the configuration's method, in a panel, so that a
 * user-method configuration can sit where other configuration controls go. apply hands on to that
 * editor, while the configuration and the parent branch are only kept for callers to read back.
 */
package webtool.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.scripting.UserMethodControl;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The control of a configuration that is a user method (a script hook): the method editor.
 */
public class MethodConfigurationControl extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;

    private final ApplyableMethodConfiguration configuration;
    private final Branch parentBranch;
    private final UserMethodControl control;

    public MethodConfigurationControl(ApplyableMethodConfiguration configuration, Branch parentBranch)
    {
        super(new BorderLayout());
        this.configuration = configuration;
        this.parentBranch = parentBranch;
        // The editor is built once, from the method the configuration returns at construction.
        control = new UserMethodControl(configuration.getMethod());
        add(control, BorderLayout.CENTER);
    }

    public ApplyableMethodConfiguration getConfiguration()
    {
        return configuration;
    }

    public Branch getParentBranch()
    {
        return parentBranch;
    }

    public void apply()
    {
        control.apply();
    }
}
