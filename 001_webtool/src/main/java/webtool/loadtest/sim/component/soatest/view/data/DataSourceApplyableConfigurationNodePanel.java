package webtool.loadtest.sim.component.soatest.view.data;

import com.ellelia.gui.ApplyableConfigurationNode;
import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NodeController;

import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Subclass of {@link com.ellelia.gui.ApplyableConfigurationNodePanel} that uses a
 * {@link DataSourceNodeRenderer} and initially selects the first data source node
 * instead of a {@link webtool.test.TestSuite test suite} node.
 */
public class DataSourceApplyableConfigurationNodePanel extends ApplyableConfigurationNodePanel {
    
    public DataSourceApplyableConfigurationNodePanel(Vector applyableConfigurations, ApplyableConfigurationPanel panel, NodeController controller) {
        // tree is created by the superclass constructor, so init() must run after super().
        super( applyableConfigurations, panel, controller );
        init();
    }

    /**
     * Called by constructor to assign custom cell renderer to {@link #tree}.
     *
     */
    private void init() {
        // The current renderer is passed in before it is replaced.
        DataSourceNodeRenderer nodeRenderer = new DataSourceNodeRenderer( tree.getCellRenderer() );
        tree.setCellRenderer( nodeRenderer );
    }

    
    
    /**
     * Called by superclass to determine the initial node to select. In this case, the first
     * data source node is selected. If no valid selection is found, none is made.
     */
    public void setInitialSelection() {
        // getRowCount counts only visible rows, so a data source under a collapsed node is not
        // found. The first match in row order wins; with none, nothing is selected.
        for( int i=0; i<tree.getRowCount(); i++) {
            TreePath path = tree.getPathForRow( i );
            ApplyableConfigurationNode node = ( ApplyableConfigurationNode )path.getLastPathComponent();
            Object obj = node.getUserObject();
            if( obj instanceof DataSourceApplyableConfiguration ) {
                tree.setSelectionRow( i );
                tree.requestFocusInWindow();
                break;
            }
        }
    }
}
