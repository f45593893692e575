/*
 * A Swing panel for editing an XML builder's tree, showing either a tree control alone or a
 * horizontal split of the tree control beside a node editor, depending on the builder's
 * show-tree-only flag. The constructor finds the tool control from the component branch and calls
 * update, which builds the controls and then swaps the layout in on the event dispatch thread.
 * Enabled state, change listeners and column-name updates are passed to whichever child controls
 * exist at the time, so most methods check them for null first.
 */
package webtool.xml.builder;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientViewport;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardChangeListenerCollection;
import com.ellelia.util.BranchUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;

/**
 * The XMLBuilderControl is the editing interface for editing the content
 * of an XML builder. This control presents a tree at the left hand side
 * and, unless only the tree is shown, an XMLNodeControl for editing the
 * selected node at the right hand side.
 * <p/>
 * The data editor allows you to add parameterized or dynamic values for the
 * node values.
 */
public class XMLBuilderControl extends JPanel
                               implements Applyable,
                                        DataSourceChangedListener
{
    
    /**
     * Default used by the two-argument constructor; the three-argument constructor replaces it
     * before update reads it.
     */
    private int selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
    private XMLBuilder xmlBuilder;
    private JSplitPane splitPane;
    private XMLNodeControl nodeControl;
    private XMLTreeControl treeControl;
    private ToolControlDataSourceUser toolControl;
    /**
     * Remembered so that the deferred rebuild in update can reapply the current state to the newly
     * created child controls.
     */
    private boolean enabled = true;
    /**
     * Stays null until the first addChangeListener call, so a tree-only rebuild before that hands
     * null to the tree control.
     */
    private WizardChangeListenerCollection listenerCollection;

    public XMLBuilderControl(XMLBuilder xmlBuilder, Component branchCallbackComponent) {
        this(xmlBuilder, branchCallbackComponent, TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    public XMLBuilderControl(XMLBuilder xmlBuilder,
                             Component branchCallbackComponent,
                             int selectionMode)
    {
        setOpaque(false);
        this.xmlBuilder = xmlBuilder;
        this.selectionMode = selectionMode;
        // The tool control is looked up from the callback component's branch and cast;
        // updateColumnNames may replace it later.
        this.toolControl = (ToolControlDataSourceUser) BranchUtil.getBranch(branchCallbackComponent, ToolControlDataSourceUser.class);
        setLayout(new BorderLayout());
        // Must come after the fields above are set, because update reads xmlBuilder and
        // selectionMode.
        update();
    }

    /**
     * Sets a different XMLNodeControl, shown at the right hand side of
     * the split pane.
     * @param treeNodeControl The new node control.
     */
    public void setXMLNodeControl(XMLNodeControl treeNodeControl)
    {
        nodeControl = treeNodeControl;
        if (splitPane != null) {
            // The divider position is saved and restored around the swap. Unlike update, the new
            // editor goes into a plain scroll pane, not a gradient viewport.
            int divloc = splitPane.getDividerLocation();
            splitPane.setRightComponent(new JScrollPane(treeNodeControl));
            splitPane.setDividerLocation(divloc);
        }
    }

    /**
     * Applyable interface method.
     */
    public void apply() {
        if (nodeControl != null) {
            nodeControl.apply();
        }
    }

    public ToolControlDataSourceUser getToolControl() {
        return toolControl;
    }

    /**
     * DataSourceChangedListener interface methods
     */
    public void updateColumnNames(ToolControlDataSourceUser toolControl)
    {
        this.toolControl = toolControl;
        if (nodeControl != null)
            nodeControl.updateColumnNames(toolControl);
    }
    
    
    public XMLBuilder getXMLBuilder()
    {
        return xmlBuilder;
    }

    public void update()
    {
        final XMLTreeModel treeModel = xmlBuilder.getXMLTreeModel();
        // In split mode both controls are created right away, so the selection getters work before
        // the deferred layout runs. In tree-only mode the tree control is created only inside the
        // runnable, so on a first call these getters return null until it has run.
        if (!xmlBuilder.getShowTreeOnly())
        {
            treeControl = treeModel.createControl(this, selectionMode);
            nodeControl = treeControl.getSelectedNodeControl();
        }
        
        // The layout is rebuilt later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (xmlBuilder.getShowTreeOnly())
                {
                    if (treeControl != null)
                    {
                        // The old tree control is removed first so that repeated update calls do
                        // not stack controls in the panel.
                        remove(treeControl);
                    }
                    treeControl = treeModel.createControl(XMLBuilderControl.this, selectionMode);
                    treeControl.setChangeListenerCollection(listenerCollection);
                    add(treeControl, BorderLayout.CENTER);
                }
                else {
                    // Likewise, the previous split pane is removed before its replacement is
                    // added.
                    if (splitPane != null)
                    {
                        remove(splitPane);
                    }
                    final JScrollPane scroll = new JScrollPane();
                    scroll.setViewport(new GradientViewport(nodeControl));
                    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                            treeControl, scroll);
                    add(splitPane, BorderLayout.CENTER);
                    int width = splitPane.getPreferredSize().width;
                    // The divider starts at half the preferred width; for example, a preferred
                    // width of 600 puts it at 300.
                    splitPane.setDividerLocation(width / 2);
                }
                revalidate();
                repaint();
                // Reapplies the remembered flag to the controls just built.
                setEnabled(enabled);
            }
        });  
    }

    /**
     * Stores the flag and passes it to each child control that currently exists, skipping any that
     * are still null.
     */
    public void setEnabled(boolean b)
    {
        enabled = b;
        if (splitPane != null)
            splitPane.setEnabled(b);
        if (treeControl != null)
            treeControl.setEnabled(b);
        if (nodeControl != null)
            nodeControl.setEnabled(b);
    }
    
    public void addSelectedXPaths() {
        if (treeControl != null) {
            treeControl.addSelectedXPaths();
        }
    }

    public String getSelectedXPath() {
        return getSelectedXPath(false);
    }

    public String getSelectedXPath(boolean addTreeXPath) {
        // Returns null while no tree control exists yet.
        return (treeControl == null) ? null : treeControl.getSelectedXPath(addTreeXPath);
    }

    public String getSelectedNodeName()
    {
        XMLNode node = getSelectedNode();
        return (node == null) ? null : node.getName();
    }

    public XMLNode getSelectedNode() {
        if (treeControl != null)
        {
            // Asks the tree for its current selection instead of reading the field, which
            // setXMLNodeControl may have pointed at a different editor.
            XMLNodeControl nodeControl = treeControl.getSelectedNodeControl();
          if (nodeControl != null) {
                return nodeControl.getXMLNode();
            }
        }

        return null;
    }
    
    
    public void addChangeListener(WizardChangeListener listener)
    {
        if (listenerCollection == null)
        {
            listenerCollection = new WizardChangeListenerCollection();
            // The new collection is handed to the tree control here only in tree-only mode; later
            // tree-only rebuilds attach it at creation time.
            if (treeControl != null && xmlBuilder.getShowTreeOnly())
            {
                treeControl.setChangeListenerCollection(listenerCollection);
            }
        }
        listenerCollection.addChangeListener(listener);
    }

}
