package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A view that edits name-value properties (e.g. as text); the control of the properties shows
 * one.
 */
public abstract class NameValuePropertiesView extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;

    protected NameValuePropertiesView(LayoutManager layout)
    {
        super(layout);
    }

    /**
     * Writes what the view shows into the properties.
     */
    public abstract void apply();

    /**
     * Shows the properties again.
     */
    public abstract void update();

    /**
     * Offers the columns of the user's data source for parameterized values.
     */
    public abstract void updateColumnNames(ToolControlDataSourceUser user);
}
