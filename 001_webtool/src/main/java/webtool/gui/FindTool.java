package webtool.gui;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;
import webtool.tool.SearchTool;

/**
 * Searches the pages of a project: shows the settings of the search tool (the configured one, or
 * a new one), and runs it on the project when they are accepted.
 */
public final class FindTool
{
    private FindTool()
    {
    }

    public static void search(WebtoolApp app, final WebProject project)
    {
        Tool found = app.lookupTool(SearchTool.class);
        final Tool tool = found != null ? found : new SearchTool();
        if (found == null)
            tool.setParentBranch(app.getWebtoolPreferences());
        ToolControl control = tool.getNewControl();
        control.showDialog(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BatchExecutor.doActionPerformed(tool, e.getSource(), project);
            }
        });
    }
}
