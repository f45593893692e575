package webtool.tool;

import com.ellelia.gui.ToolControl;

/**
 * The control of a {@link SearchTool}: its name and the settings of its search (the terms, and
 * whether finding them or not finding them is reported).
 */
public class SearchToolControl extends ToolControl
{
    private TextSearcherControl searcherControl;

    public SearchToolControl(SearchTool tool)
    {
        super(tool, false);
        addSubpanels();
        searcherControl = new TextSearcherControl(tool.getSearcher(), this);
        ++c.gridy;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = java.awt.GridBagConstraints.BOTH;
        bag.setConstraints(searcherControl, c);
        add(searcherControl);
    }

    public void apply()
    {
        super.apply();
        searcherControl.apply();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (searcherControl != null) {
            searcherControl.setEnabled(enabled);
        }
    }
}
