/*
 * Holds the grid of CombinedProgressView panels for one load-test view and relays observer
 * notifications and stop requests to each of them. A layout code from ProgressViewContainerLayout
 * chooses the grid shape and how many views to create, and all views are fed from the same
 * snapshot stack. The constructor builds a view-layout menu, exposed through getMenus, whose items
 * ask the parent LoadTestView to rebuild the container with codes 1 to 5. Other views reach their
 * siblings through getContainer and getViews.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.FixedSizeStack;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import webtool.loadtest.sim.view.progress.ProgressViewContainerLayout;

/**
 * The progress view container is responsible for
 * managing the layout of <i>all</i> of the 
 * progress views contained within a simulation
 * report view.
 */ 
public class ProgressViewContainer extends ApplyableView implements Observer {

    private static final String STR_VIEW_LAYOUT = 
        ResourceBundleManager.getString("view.layout");
    private static final String STR_SINGLE_VIEW = 
        ResourceBundleManager.getString("single.view");
    private static final String STR_HORIZONTAL_SPLIT = 
        ResourceBundleManager.getString("horizontal.split");
    private static final String STR_VERTICAL_SPLIT = 
        ResourceBundleManager.getString("vertical.split");
    private static final String STR_CROSS_SPLIT = 
        ResourceBundleManager.getString("cross.split");
    private static final String STR_3X3_SPLIT = 
        ResourceBundleManager.getString("3x3.split");

    
    protected LoadTestView parentView;
    protected ProgressViewContainerLayout layout;
    /**
     * Holds one entry, the view-layout menu, which is handed out through getMenus.
     */
    protected Vector<JMenuItem> menus = new Vector<JMenuItem>();
    /**
     * Views in creation order, which is also the order GridLayout fills the cells, row by row.
     */
    protected Vector<AbstractProgressView> graphViews = new Vector<AbstractProgressView>();
    
    public ProgressViewContainer(LoadTestView view, ProgressViewContainerLayout layout,
            FixedSizeStack snapshots) {
        parentView = view;
        
        // These menus are for manipulating the view
        // container layout.
        JMenu splitMenu = new JMenu(STR_VIEW_LAYOUT);
        JMenuItem singleView = new JMenuItem(STR_SINGLE_VIEW);
        singleView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each item only passes a layout code to the parent, which does the rebuild. The
                // codes map as in setLayout: 1 single, 2 horizontal, 3 vertical, 4 cross, 5
                // three-by-three.
                parentView.initProgressContainer(
                    new ProgressViewContainerLayout(1));
            }
        });
        JMenuItem horizontalSplit = new JMenuItem(STR_HORIZONTAL_SPLIT);
        horizontalSplit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parentView.initProgressContainer(
                    new ProgressViewContainerLayout(2));
            }
        });
        JMenuItem verticalSplit = new JMenuItem(STR_VERTICAL_SPLIT);
        verticalSplit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parentView.initProgressContainer(
                    new ProgressViewContainerLayout(3));
            }
        });
        JMenuItem crossSplit = new JMenuItem(STR_CROSS_SPLIT);
        crossSplit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parentView.initProgressContainer(
                    new ProgressViewContainerLayout(4));
            }
        });
        JMenuItem x3x3Split = new JMenuItem(STR_3X3_SPLIT);
        x3x3Split.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parentView.initProgressContainer(
                    new ProgressViewContainerLayout(5));
            }
        });
        splitMenu.add(singleView);
        splitMenu.add(horizontalSplit);
        splitMenu.add(verticalSplit);
        splitMenu.add(crossSplit);
        splitMenu.add(x3x3Split);
        
        menus.add(splitMenu);
        
        // parentView is assigned before this call because addViews, reached from here, calls
        // parentView.getSimulator.
        setLayout(layout, snapshots);
    }
    
    public ProgressViewContainerLayout getContainerLayout() {
        return layout;
    }
    
    public void setLayout(ProgressViewContainerLayout layout, FixedSizeStack snapshots) {
        this.layout = layout;

        // Maps the code to grid rows, columns and a view count. Code 2 gives two rows of one view,
        // 3 one row of two, 4 a 2 by 2 grid with four views, and 5 a 3 by 3 grid with nine. Any
        // other code adds one view and leaves the current layout manager unchanged.
        switch(layout.getLayout()) {
        case 1: // single view
            setLayout(new GridLayout(1, 1));
            addViews(1, snapshots);
            break;
        case 2: // horizontal split
            setLayout(new GridLayout(2, 1));
            addViews(2, snapshots);
            break;
        case 3: // vertical split
            setLayout(new GridLayout(1, 2));
            addViews(2, snapshots);
            break;
        case 4: // cross split
            setLayout(new GridLayout(2, 2));
            addViews(4, snapshots);
            break;
        case 5: // 3x3 split
            setLayout(new GridLayout(3, 3));
            addViews(9, snapshots);
            break;
        default:
            addViews(1, snapshots);
            break;
        }

    }
    
    protected void addViews(int count, FixedSizeStack snapshots) {
        // Appends count new views; views already present stay unless clearViews removed them
        // first. Each view is registered in graphViews before its init, and every view gets the
        // same snapshots stack.
        for(int i = 0; i < count; i++) {
            CombinedProgressView progressView = new CombinedProgressView(parentView.getSimulator(), this);
            graphViews.add(progressView);
            progressView.init(snapshots);
            add(progressView);
        }
    }
    
    public LoadTestView getContainer() {
        return parentView;
    }
    
    public int getViewIndex(CombinedProgressView view) {
        // Position in graphViews, or -1 for a view this container does not hold.
        return graphViews.indexOf(view);
    }
    
    public Iterator<AbstractProgressView> getViews() {
        // Live iterator over graphViews. Adding or removing views while a caller is still
        // iterating makes the Vector iterator throw ConcurrentModificationException.
        return graphViews.iterator();
    }
    
    public ProgressViewContainerLayout getProgressViewContainerLayout() {
        return layout;
    }
    
    protected void clearViews() {
        // Removes the views from the panel first, then forgets them; the layout manager is left as
        // it was.
        for(AbstractProgressView progressView : graphViews)
            this.remove(progressView);
        graphViews.removeAllElements();
    }
    
    public Iterator<JMenuItem> getMenus() {
        return menus.iterator();
    }
    
    public String canApply() {
        return null;
    }

    public void apply() {
    }
    
    // Pass notifications down to various views.
    public void update(Observable o, Object arg) {
        // Every view receives the same observable and argument, in creation order.
        for(AbstractProgressView view : graphViews)
            view.update(o, arg);
    }
    
    public void stop() {
        // Stops every view in creation order.
        for(AbstractProgressView view : graphViews)
            view.stop();
    }
}
