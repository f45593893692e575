/*
 * Tree node wrapping a LoadTestReport as its user object. It passes on the report's result window
 * and offers a Delete menu entry. That entry routes removal through the composite node of the
 * report's source, whose deleteSource selects that node and removes the source through the
 * composite info view.
 */
package webtool.loadtest;

import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowProvider;
import com.ellelia.simulator.output.composite.OutputSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.LoadTestReport;
import webtool.loadtest.sim.report.ReportComposite;

/**
 * ReportNode
 */
public class ReportNode extends ActiveMutableTreeNode implements ResultWindowProvider
{
    // STRINGS
    private static final String STR_DELETE = WebtoolConstants.get("delete");
    
    public ReportNode(final LoadTestReport report)
    {
        super(report);
    }

    public ResultWindow getResultWindow()
    {
        // Casts the user object to ResultWindowProvider, so the wrapped report must also implement
        // that interface.
        return ((ResultWindowProvider)userObject).getResultWindow();
    }

    public LoadTestReport getReport()
    {
        return (LoadTestReport)userObject;
    }
    
    public JPopupMenu getPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem delItem = new JMenuItem(STR_DELETE);
        delItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                OutputSource source = getReport().getSource();
                // This node does not remove itself; the tree changes when the composite node
                // deletes the source.
                ReportComposite composite = (ReportComposite)source.getComposite();
                composite.getCompositeNode().deleteSource(source);
            }
        });
        menu.add(delItem);
        
        return menu;
    }
    
}
