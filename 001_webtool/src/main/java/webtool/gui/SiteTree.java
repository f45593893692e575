package webtool.gui;

import com.ellelia.gui.ActiveTree;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;
import webtool.site.IdentifiableErrorSource;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebRoot;
import webtool.site.WebSite;

/**
 * The project tree of the console: the open project, its sites, and the directories and pages of
 * each site.
 */
public class SiteTree extends ActiveTree implements IdentifiableErrorSourceContainer
{
    private static final long serialVersionUID = 1L;

    /** set by -multi: more than one node may be selected */
    public static boolean allowMulti = false;

    private final WebProject project;

    public SiteTree(WebProject project)
    {
        super(new SiteTreeModel(project), true);
        this.project = project;
        setRootVisible(true);
        if (allowMulti)
            allowMultipleSelections();
    }

    public WebProject getProject()
    {
        return project;
    }

    /**
     * @return true if there is a project to save
     */
    public static boolean _allowSave()
    {
        return WebtoolApp.getWebtoolApp().getProject() != null;
    }

    /**
     * Saves the open project.
     *
     * @param saveAs whether to ask for the file to save to
     */
    public static void save(boolean saveAs)
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebProject project = app.getProject();
        if (project != null)
            project.save(app.getWebtoolConsole(), saveAs);
    }

    /**
     * Selects and shows the node of the object: a site or an item of a site; anything else
     * selects the project.
     */
    public void setTreePath(Object node)
    {
        TreePath path = getPathTo(node);
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    /**
     * Selects the node of the error's source (or of the item it stands for).
     */
    public void highlightItem(IdentifiableErrorSource source, boolean showNode)
    {
        IdentifiableErrorSource actual = source.getActualSource();
        TreePath path = getPathTo(actual != null ? actual : source);
        setSelectionPath(path);
        if (showNode)
            scrollPathToVisible(path);
    }

    /**
     * @return the path from the project to the node; the project alone when the node is not in
     * the tree
     */
    public TreePath getPathTo(Object node)
    {
        Vector<Object> nodes = new Vector<Object>();
        if (node instanceof WebItem) {
            WebItem item = (WebItem) node;
            for (WebItem i = item; i != null && !(i instanceof WebRoot); i = i.getParent())
                nodes.insertElementAt(i, 0);
            if (item.getSite() != null)
                nodes.insertElementAt(item.getSite(), 0);
        } else if (node instanceof WebSite) {
            nodes.add(node);
        }
        nodes.insertElementAt(project, 0);
        return new TreePath(nodes.toArray());
    }

    /**
     * Tells the tree that the children of the node changed.
     */
    public void structureChanged(Object node)
    {
        ((SiteTreeModel) getModel()).fireStructureChanged(getPathTo(node));
    }

    /**
     * The project, its sites, and the contents of each site's directories.
     */
    static class SiteTreeModel implements TreeModel
    {
        private final WebProject project;
        private final Vector<TreeModelListener> listeners = new Vector<TreeModelListener>();

        SiteTreeModel(WebProject project)
        {
            this.project = project;
        }

        public Object getRoot()
        {
            return project;
        }

        private Vector<Object> children(Object parent)
        {
            Vector<Object> ret = new Vector<Object>();
            if (parent instanceof WebProject) {
                for (Iterator<WebSite> it = ((WebProject) parent).getSites(); it.hasNext();)
                    ret.add(it.next());
            } else if (parent instanceof WebSite) {
                WebDirectory root = ((WebSite) parent).getRoot();
                if (root != null)
                    ret.addAll(root.getChildren());
            } else if (parent instanceof WebDirectory) {
                ret.addAll(((WebDirectory) parent).getChildren());
            }
            return ret;
        }

        public Object getChild(Object parent, int index)
        {
            Vector<Object> c = children(parent);
            return index >= 0 && index < c.size() ? c.elementAt(index) : null;
        }

        public int getChildCount(Object parent)
        {
            return children(parent).size();
        }

        public boolean isLeaf(Object node)
        {
            return !(node instanceof WebProject || node instanceof WebSite || node instanceof WebDirectory);
        }

        public void valueForPathChanged(TreePath path, Object newValue)
        {
            fireStructureChanged(path.getParentPath() == null ? path : path.getParentPath());
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            return children(parent).indexOf(child);
        }

        public void addTreeModelListener(TreeModelListener l)
        {
            listeners.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l)
        {
            listeners.remove(l);
        }

        void fireStructureChanged(TreePath path)
        {
            TreeModelEvent e = new TreeModelEvent(this, path);
            for (TreeModelListener l : new Vector<TreeModelListener>(listeners))
                l.treeStructureChanged(e);
        }
    }
}
