/*
 * Shows a ProfileRunnable and all its nested runnables as a tree of check boxes, with buttons to
 * select or clear everything and a check box that decides whether ticking one node also ticks its
 * subtree. init builds the tree. A ProfileRunnableVisitor walks the runnable hierarchy and hangs
 * one ProfileRunnablesTreeNode per nested runnable under the root, and the tree then gets a model,
 * a check-box renderer and an editor. The nodes read propagateSelection back from this view and
 * record selections in the map from mapProvider, so both must be set before init runs.
 */
package com.ellelia.simulator.api.view;

import com.ellelia.gui.GradientViewport;
import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.ProfileRunnableMapProvider;
import com.ellelia.simulator.view.CheckTreeCellEditor;
import com.ellelia.simulator.view.CheckTreeCellRenderer;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeModel;

public class ProfileRunnableTreeView extends ProfileRunnableView
{
    private static final String STR_SELECT_ALL = 
        ResourceBundleManager.getString("select.all");
    private static final String STR_UNSELECT_ALL = 
        ResourceBundleManager.getString("unselect.all");
    private static final String STR_PROPAGATE_SELECTION = 
        ResourceBundleManager.getString("propagate.selection");    
    private static final String STR_PROFILE_RUNNABLES = 
        ResourceBundleManager.getString("profile.runnables");
    
    /**
     * Source of the ProfileRunnableMap that the tree nodes update when their check boxes change.
     */
    protected ProfileRunnableMapProvider mapProvider;
    protected JPanel profileRunnableView;
    protected JTree profileRunnableTree;
    
    protected JButton selectAllBtn;
    protected JButton unselectAllBtn;            
    protected JCheckBox propSelectCheck;
    /**
     * Read by each node's check box listener at click time to decide whether the click also
     * applies to that node's subtree; starts true.
     */
    protected boolean propagateSelection = true;
        
    /**
     * Leaves pr and mapProvider unset and builds no components; a subclass using it must set these
     * fields and call init itself.
     */
    protected ProfileRunnableTreeView()
    {
    }
    
    public ProfileRunnableTreeView(ProfileRunnable pr, ProfileRunnableMapProvider mapProvider)
    {
        this.pr = pr;
        this.mapProvider = mapProvider;
        
        // pr and mapProvider are set first because init and the nodes it creates use them.
        init();
    }
    
    public ProfileRunnableMapProvider getMapProvider()
    {
        return mapProvider;
    }
    
    public JTree getProfileRunnableTree()
    {
        return profileRunnableTree;
    }
    
    public JPanel getProfileRunnableView()
    {
        return profileRunnableView;
    }
    
    /**
     * Must run after profileRunnableTree exists, since the viewport wraps that tree; init calls it
     * only after the tree is built and filled.
     */
    protected void createProfileRunnableView()
    {
        profileRunnableView = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane();
        scroll.setViewport(new GradientViewport(profileRunnableTree));
        profileRunnableView.add(scroll, BorderLayout.CENTER);        
    }
    
    public boolean getPropagateSelection()
    {
        return propagateSelection;
    }
    
    public void setPropagateSelection(boolean state)
    {
        propagateSelection = state;
    }
    
    protected void init()
    {
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(STR_PROFILE_RUNNABLES));
             
        ProfileRunnablesTreeNode rootNode;
        // The tree is created before any node because each node keeps a reference to it for
        // repainting after a click.
        profileRunnableTree = new JTree();
        rootNode = new ProfileRunnablesTreeNode(pr, this, profileRunnableTree);
        ProfileRunnableVisitor runnableVisitor = getProfileRunnableVisitor();
        // Fills rootNode recursively with one child per nested runnable before the model is built,
        // so the model sees the full hierarchy.
        runnableVisitor.visit(pr, this, rootNode, profileRunnableTree);

        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        profileRunnableTree.setModel(model);
        CheckTreeCellRenderer tr = new CheckTreeCellRenderer();
        CheckTreeCellEditor te = new CheckTreeCellEditor();
        
        // Editing must be on, otherwise JTree never uses the cell editor installed below.
        profileRunnableTree.setEditable(true);
        profileRunnableTree.setCellRenderer(tr);
        profileRunnableTree.setCellEditor(te);
        TreeUtil.expand(profileRunnableTree);

        JPanel controls = new JPanel();
        controls.setOpaque(false);

        selectAllBtn = new JButton(STR_SELECT_ALL);
        selectAllBtn.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ProfileRunnablesTreeNode root =
                        (ProfileRunnablesTreeNode)profileRunnableTree.getModel().getRoot();
                    // Select all always propagates from the root, whatever the propagate check box
                    // says, then repaints so the renderer shows the new states.
                    root.select(true, true);
                    profileRunnableTree.repaint();
                }
            }
        );
        
        unselectAllBtn = new JButton(STR_UNSELECT_ALL);
        unselectAllBtn.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ProfileRunnablesTreeNode root =
                        (ProfileRunnablesTreeNode)profileRunnableTree.getModel().getRoot();
                    // Clears every node the same way, again ignoring the propagate setting.
                    root.select(false, true);
                    profileRunnableTree.repaint();
                }
            }
        );

        propSelectCheck = new JCheckBox(STR_PROPAGATE_SELECTION);
        // Starts in step with propagateSelection, which is true unless a subclass changed it
        // before init.
        propSelectCheck.setSelected(getPropagateSelection());
        propSelectCheck.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only the view's flag changes here; nodes pick it up on their next click.
                    setPropagateSelection(propSelectCheck.isSelected());
                }
            }
        );
        
        // The three controls sit in one row, left to right, each with a 2-pixel margin, by moving
        // gridx while reusing one constraints object; setConstraints takes a copy, so later
        // changes leave earlier components as placed.
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        controls.setLayout(bag);

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2, 2, 2, 2);
        bag.setConstraints(selectAllBtn, c);
        controls.add(selectAllBtn);

        c.gridx++;
        bag.setConstraints(unselectAllBtn, c);
        controls.add(unselectAllBtn);
        
        c.gridx++;
        bag.setConstraints(propSelectCheck, c);
        controls.add(propSelectCheck);
                      
        createProfileRunnableView();
        
        add(profileRunnableView, BorderLayout.CENTER);
        add(controls, BorderLayout.SOUTH);
    }
    
    /**
     * Hook for subclasses to supply a different visitor that builds the nodes.
     */
    protected ProfileRunnableVisitor getProfileRunnableVisitor()
    {
        return new ProfileRunnableVisitor();
    }
    
    public String canApply()
    {
        return null;
    }

    public void apply()
    {                
    }
}
