/*
 * Builds a two-tab options panel for a combined progress view: the first tab shows a legend for
 * the view's progress graph, and the second shows the view's own filter control panel. showDialog
 * wraps the panel in a dialog with a single Close button. Closing that dialog calls apply, and
 * apply saves the progress view's configuration, so closing is the step that persists changes made
 * in either tab.
 */
package webtool.loadtest.sim.view.progress;

import com.ellelia.gui.OkDialog;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.gui.ProgressGraphLegend;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTabbedPane;

import webtool.loadtest.sim.view.CombinedProgressView;

public class ProgressViewControlPanel extends ApplyableView
{
    protected static final String  STR_TITLE   = ResourceBundleManager.getString("graph.options");
    protected static final String  STR_GRAPHS  = ResourceBundleManager.getString("graphs");
    protected static final String  STR_FILTERS = ResourceBundleManager.getString("filters");
    protected static final String  STR_CLOSE   = ResourceBundleManager.getString("close");

    /**
     * Shared with the legend and the filters tab; every save goes through this view.
     */
    protected CombinedProgressView progressView;


    protected JTabbedPane          tabs;
    protected ProgressGraphLegend  tableLegend;
    
    

    public ProgressViewControlPanel(CombinedProgressView progressView)
    {
        this.progressView = progressView;
        init();
    }


    protected void init()
    {
        ProgressGraph pg = progressView.getProgressGraph();
        tableLegend = new ProgressGraphLegend(pg, progressView, progressView.getParamNames());
        // Keeps the legend's own preferred width but fixes its height at 150 pixels.
        tableLegend.setPreferredSize(new Dimension(tableLegend.getPreferredSize().width, 150));
        
        setLayout(new BorderLayout());
        tabs = new JTabbedPane();
        tabs.addTab(STR_GRAPHS, tableLegend);
        // Tab order matters: showLegendTab selects index 0 and showFiltersTab selects index 1,
        // matching these two addTab calls.
        tabs.addTab(STR_FILTERS, progressView.getControlPanel());

        add(tabs, BorderLayout.CENTER);
    }

    
    public void showLegendTab()
    {
        tabs.setSelectedIndex(0);
    }

    
    public void showFiltersTab()
    {
        tabs.setSelectedIndex(1);
    }

    
    public ProgressGraphLegend getGraphLegend()
    {
        return tableLegend;
    }
    


    public void showDialog()
    {
        // Local subclass so that the button text can be set and closing the dialog triggers apply
        // on the enclosing panel.
        class CloseDialog extends OkDialog
        {
            public CloseDialog(Component content, String title)
            {
                super(content, title);
            }


            public void setButtonTitle(String title)
            {
                okButton.setText(title);
            }


            @Override
            public void close()
            {
                // Closes first, then saves; any path that reaches close() saves the configuration.
                super.close();
                ProgressViewControlPanel.this.apply();
            }
        }


        CloseDialog dialog = new CloseDialog(this, STR_TITLE);
        dialog.setPreferredSize(new Dimension(500, 600));
        dialog.setButtonTitle(STR_CLOSE);
        dialog.display();
    }


    @Override
    public String canApply()
    {
        // Returns null unconditionally, placing no condition on apply.
        return null;
    }


    @Override
    public void apply()
    {
        progressView.saveConfiguration();
    }
}
