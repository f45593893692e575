package webtool.site.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.site.TargetLocation;
import webtool.site.WebSite;

/**
 * Asked before the sites of a project are published: shows where each site
 * goes, and whether only the new and changed items are copied or all of
 * them.
 */
public class PublishChooser extends JPanel
{
    private static final String STR_CHANGED = WebtoolConstants.get("publish.changed.items");
    private static final String STR_FULL = WebtoolConstants.get("publish.all.items");
    private static final String STR_NO_TARGET = WebtoolConstants.get("publish.no.target");

    private final JRadioButton changed;
    private final JRadioButton full;

    public PublishChooser(WebtoolApp app, WebProject project)
    {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;

        for (Iterator<WebSite> it = project.getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            TargetLocation target = site.getTarget();
            String where = (target == null || target.getLocalDirectory() == null)
                ? STR_NO_TARGET : target.displayString();
            c.gridx = 0;
            add(new JLabel(site.getName()), c);
            c.gridx = 1;
            add(new JLabel(where), c);
            c.gridy++;
        }

        c.gridx = 0;
        c.gridwidth = 2;
        changed = new JRadioButton(STR_CHANGED, true);
        full = new JRadioButton(STR_FULL, false);
        ButtonGroup group = new ButtonGroup();
        group.add(changed);
        group.add(full);
        add(changed, c);
        c.gridy++;
        add(full, c);
    }

    /** @return true if every item is to be copied, not only the new and changed ones */
    public boolean fullPublish()
    {
        return full.isSelected();
    }
}
