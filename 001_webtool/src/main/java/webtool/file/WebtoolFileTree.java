package webtool.file;

import java.io.File;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree of the files and directories below a root directory. Directories are read when they
 * are first expanded.
 */
public class WebtoolFileTree extends JTree
{
    private static final long serialVersionUID = 1L;

    /** The directory shown at the top of the tree. */
    protected File root;

    public WebtoolFileTree(File root)
    {
        super(new DefaultTreeModel(new FileNode(root)));
        this.root = root;
        FileNode top = (FileNode)getModel().getRoot();
        top.load(this);
        addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event)
            {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof FileNode)
                    ((FileNode)node).load(WebtoolFileTree.this);
            }

            public void treeWillCollapse(TreeExpansionEvent event)
            {
            }
        });
    }

    /**
     * @return the root directory of this tree
     */
    public File getTreePath()
    {
        return root;
    }

    /**
     * Reads again the directory holding the file (or the file itself, if it is a directory),
     * when that directory is shown in the tree.
     */
    public void update(File file)
    {
        if (file == null)
            return;
        File dir = file.isDirectory() ? file : file.getParentFile();
        FileNode node = find((FileNode)getModel().getRoot(), dir);
        if (node != null && node.loaded) {
            node.loaded = false;
            node.load(this);
        }
    }

    private FileNode find(FileNode node, File dir)
    {
        if (dir == null)
            return null;
        if (node.getFile().equals(dir))
            return node;
        if (!node.loaded)
            return null;
        for (int i = 0; i < node.getChildCount(); i++) {
            FileNode found = find((FileNode)node.getChildAt(i), dir);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * @return true if the file is shown in the tree; subclasses narrow the files shown
     */
    protected boolean accept(File file)
    {
        return !file.isHidden();
    }

    /**
     * A node of the tree, holding one file.
     */
    protected static class FileNode extends DefaultMutableTreeNode
    {
        private static final long serialVersionUID = 1L;
        boolean loaded = false;

        FileNode(File file)
        {
            super(file, file.isDirectory());
        }

        public File getFile()
        {
            return (File)getUserObject();
        }

        public boolean isLeaf()
        {
            return !getFile().isDirectory();
        }

        void load(WebtoolFileTree tree)
        {
            if (loaded)
                return;
            loaded = true;
            removeAllChildren();
            File[] files = getFile().listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    if (tree.accept(f))
                        add(new FileNode(f));
                }
            }
            ((DefaultTreeModel)tree.getModel()).nodeStructureChanged((TreeNode)this);
        }

        public String toString()
        {
            String name = getFile().getName();
            return name.length() == 0 ? getFile().getPath() : name;
        }
    }
}
