/*
 * Shows a report composite as a tree node with one ReportNode child for each output source of the
 * composite; reload rebuilds those children, and they are sorted after each add. The popup menu
 * offers a new source, deleting the composite, and Load All or Unload All, each shown only when
 * some child report is unloaded or loaded. Load All gathers the sources on the Swing thread, loads
 * them in order on a new thread until a loader returns false, and queues each selection back
 * through invokeLater. Sources are added and removed through the composite's info view, not by
 * changing children here.
 */
package webtool.loadtest;

import com.ellelia.gui.ControlFactory;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.util.NamedObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.LoadTestReport;
import webtool.loadtest.sim.report.ReportComposite;
import webtool.loadtest.sim.report.view.CompositeReportInfoView;
import webtool.loadtest.sim.report.view.CompositeReportView;

/**
 * ReportCompositeNode
 */
public class ReportCompositeNode extends SettingsNode implements NamedObject, ControlFactory
{
    // STRINGS
    private static final String STR_NEW_SOURCE = WebtoolConstants.get("new.source");
    private static final String STR_DELETE_COMPOSITE = WebtoolConstants.get("delete.composite");
    private static final String STR_LOAD_ALL = WebtoolConstants.get("load.all");
    private static final String STR_UNLOAD_ALL = WebtoolConstants.get("unload.all");
    
    /**
     * The composite is not passed to the SettingsNode constructor; it comes later through
     * setComposite, and toString, getName, reload and the menu actions all dereference it, so
     * setComposite must run before any of them.
     */
    public ReportCompositeNode()
    {
        super(LoadTestReport.class, "");
    }

    public void setComposite(final ReportComposite composite)
    {
        userObject = composite;
    }

    public ReportComposite getComposite()
    {
        return (ReportComposite)userObject;
    }

    /**
     * Discards every child and builds a fresh ReportNode for each source, each wrapping a new
     * LoadTestReport. Earlier report objects are therefore replaced, not reused. The tree UI is
     * refreshed only when a load-test node is found.
     */
    public void reload()
    {
        removeAllChildren();
        Iterator iter = getComposite().getOutputSources().iterator();
        while(iter.hasNext())
        {
            OutputSource source = (OutputSource)iter.next();
            LoadTestReport report = new LoadTestReport(source);
            ReportNode node = new ReportNode(report);
            add(node);
        }
        
        sort();
        LoadTestNode ltNode = getLoadTestNode();
        if (ltNode != null) {
            ltNode.getTree().updateUI();
        }
    }
    
    /**
     * Matches sources with equals and does not stop at the first hit, so if two children hold
     * equal sources, the last one found is left selected. Without a load-test node, nothing is
     * selected.
     */
    public void selectReport(final OutputSource source)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            ReportNode reportNode = (ReportNode)getChildAt(i);
            if(reportNode.getReport().getSource().equals(source))
            {
                TreePath path = new TreePath(reportNode.getPath());
                LoadTestNode ltNode = getLoadTestNode();
                if (ltNode != null) {
                    LoadTestTree tree = ltNode.getTree();
                    // only setting selection, DefaultTreeSelectionModel will fire event itself
                    tree.setSelectionPath(path);
                }
            }
        }
    }

    public String toString()
    {
        return getComposite().getName();
    }

    public String getName()
    {
        return getComposite().getName();
    }

    public void setName(final String name)
    {
        getComposite().setName(name);
    }

    public Component createControl()
    {
        return getComposite().createControl();
    }

    /**
     * The given report is wrapped as it is, with no new LoadTestReport built around its source,
     * and the children are then sorted again.
     */
    public void paste(final LoadTestReport paste)
    {
        ReportNode node = new ReportNode(paste);
        add(node);
        
        sort();
    }

    /**
     * Reports count for which output was loaded.
     */
    protected int getLoadedReportCount() {
        // A report counts as loaded when its source's output is non-null, so the result runs from
        // zero up to the child count.
        int loadedCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ReportNode reportNode = (ReportNode)getChildAt(i);
            if (reportNode.getReport().getSource().getOutput() != null) {
                loadedCount++; 
            }
        }
        return loadedCount;
    }
    
    public JPopupMenu getPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem newItem = new JMenuItem(STR_NEW_SOURCE);
        newItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                newSource();
            }
        });
        menu.add(newItem);
        
        JMenuItem delItem = new JMenuItem(STR_DELETE_COMPOSITE);
        delItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                delete();
            }
        });
        menu.add(delItem);
        
        // Remembers whether Load All has already added the separator, so that when both items
        // appear only one separator comes before them.
        boolean separatorAdded = false;
        // Example: three children with one loaded gives 1 < 3 and 1 > 0, so Load All and Unload
        // All both appear under a single separator; with no children, neither item is built.
        if (getChildCount() > 0) {
            // Load All
            if (getLoadedReportCount() < getChildCount()) {
                JMenuItem loadAll = new JMenuItem(STR_LOAD_ALL);
                loadAll.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        // The sources are collected here on the UI thread; only the loading runs
                        // on a new thread so the menu action returns right away.
                        final List sources = new ArrayList();
                        for (int i = 0; i < getChildCount(); i++) {
                            sources.add(((ReportNode)getChildAt(i)).getReport().getSource());
                        }
                        new Thread(new Runnable() {
                            public void run() {
                                loadAll(sources);
                            }
                        }).start();
                        
                    }
                }); 
                menu.addSeparator();
                separatorAdded = true;
                menu.add(loadAll);
            }
            // Unload All
            if (getLoadedReportCount() > 0) {
                JMenuItem unloadAll = new JMenuItem(STR_UNLOAD_ALL);
                unloadAll.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        // unloadAll clears the outputs first, and reload then rebuilds the child
                        // nodes from the composite's sources.
                        unloadAll();
                        reload();
                    }
                });
                if (!separatorAdded) {
                    menu.addSeparator();
                }
                menu.add(unloadAll);
            }
        }
        
        return menu;
    }

    protected void newSource()
    {
        // Takes the composite's control as a CompositeReportView and shows its info panel before
        // asking the info view to add a source.
        CompositeReportView compositeView = (CompositeReportView)getComposite().createControl();
        compositeView.showPanel(CompositeReportView.INFO_PANEL);
        CompositeReportInfoView infoView = compositeView.getInfoView();
        infoView.addSource();
    }
    
    public void deleteSource(final OutputSource source)
    {
        // Selects this composite's own node before removing the source through the info view.
        TreePath path = new TreePath(getPath());
        LoadTestNode ltNode = getLoadTestNode();
        if (ltNode != null) {
            LoadTestTree tree = ltNode.getTree();
            // only setting selection, DefaultTreeSelectionModel will fire event itself
            tree.setSelectionPath(path);
        }
        
        CompositeReportView compositeView = (CompositeReportView)getComposite().createControl();
        compositeView.showPanel(CompositeReportView.INFO_PANEL);
        CompositeReportInfoView infoView = compositeView.getInfoView();
        infoView.removeSource(source);
    }
    
    protected void delete() {
        // The load-test node is reached through the parent, which must be a SettingsNode; if none
        // is found, delete does nothing. Otherwise the setting is removed, the outputs are
        // unloaded, and the node is detached from the model, in that order.
        LoadTestNode ln = ((SettingsNode)getParent()).getLoadTestNode();
        if (ln != null) {
            ln.removeSetting(getUserObject());
            DefaultTreeModel model = (DefaultTreeModel) ln.tree.getModel();
            unloadAll();
            model.removeNodeFromParent(this);
            ln.tree.updateUI();
        }
    }
    
    protected void loadAll(final List sources) {
        boolean canLoadNext = true;
        // Sources that already have output are skipped; loading stops after the first loader call
        // that returns false. Example: with A unloaded, B loaded and C unloaded, A loads first; if
        // that call returns false, C is never tried, and B is skipped either way.
        for (int i = 0; i < sources.size() && canLoadNext; i++) {
            final OutputSource source = (OutputSource)sources.get(i);
            if (source.getOutput() == null) {
                canLoadNext = source.getLoader().loadOutput(source);
                // select the report just loaded, on the UI thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        selectReport(source);
                    }
                });
            }
        }
    }
    
    protected void unloadAll() {
        for (int i = 0; i < getChildCount(); i++) {
            ReportNode reportNode = (ReportNode)getChildAt(i);
            OutputSource source = reportNode.getReport().getSource();
            // Clearing every output brings getLoadedReportCount to zero, so the next popup offers
            // Load All and not Unload All.
            source.setOutput(null);
        }
        // System.gc only asks the JVM to collect. The composite view is then reloaded through the
        // control returned by createControl.
        System.gc();
        // reload composite view to free memory
        CompositeReportView compositeView = (CompositeReportView)getComposite().createControl();
        compositeView.reload();
    }
    
}
