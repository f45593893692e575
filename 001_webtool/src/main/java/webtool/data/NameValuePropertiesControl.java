/*
 * Wraps a NameValuePropertiesLiteral view of the given properties in a panel, with the title as a
 * label above it and an optional titled border. apply, update, updateColumnNames and setEnabled
 * are passed straight to the view, so the control keeps no copy of the edited data.
 */
package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits name-value properties (e.g. the headers of a request) under a title, in a titled
 * border when one is given.
 */
public class NameValuePropertiesControl extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_ROWS = 7;

    private final NameValueProperties props;
    private final Branch parent;
    private final NameValuePropertiesView view;

    public NameValuePropertiesControl(NameValueProperties props, String title, Branch parent)
    {
        // Defaults to seven text rows and no border.
        this(props, title, parent, DEFAULT_ROWS, null);
    }

    public NameValuePropertiesControl(NameValueProperties props, String title, Branch parent,
                                      int rows, String border)
    {
        super(new BorderLayout(2, 2));
        this.props = props;
        this.parent = parent;
        if (border != null)
            setBorder(BorderFactory.createTitledBorder(border));
        // A null or empty title adds no label, which leaves the north area empty.
        if (title != null && title.length() > 0)
            add(new JLabel(title), BorderLayout.NORTH);
        view = new NameValuePropertiesLiteral(props, rows);
        add(view, BorderLayout.CENTER);
    }

    public NameValueProperties getProperties()
    {
        return props;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void apply()
    {
        view.apply();
    }

    public void update()
    {
        view.update();
    }

    public void updateColumnNames(ToolControlDataSourceUser user)
    {
        view.updateColumnNames(user);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Swing does not pass the enabled state on to child components, so the view is set
        // explicitly.
        view.setEnabled(enabled);
    }
}
