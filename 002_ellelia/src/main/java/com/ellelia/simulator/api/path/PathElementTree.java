package com.ellelia.simulator.api.path;

import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Sorter;

import java.util.Iterator;
import java.util.Vector;

/**
 * <code>PathElementTree</code> holds paths as a tree of path elements
 * rooted at a {@link PathElementProvider}.
 * 
 * @see PathElement
 * @see Path
 */
public class PathElementTree
{
    /**
     * Localized label used as the name of the root element, so the root's name depends on the
     * active resource bundle.
     */
    public static final String STR_ROOT = ResourceBundleManager.getString("root");
    
    /**
     * Every path added by addPath hangs below this element, and every traversal starts here.
     */
    private PathElementProvider _rootElement = new PathElementProvider(STR_ROOT);
    private final static String NL_INDENT = "    ";
    
    public PathElementTree()
    {
    }

    public PathElementProvider getRootElement()
    {
        return _rootElement;
    }
    
    /**
     * Orders children at every level by ascending getIndex().
     */
    public void sortByIndex()
    {
        Sorter<PathElement> sorter = new Sorter<PathElement>() 
        { 
            public int compare(PathElement pe1, PathElement pe2)
            {
                return pe1.getIndex() - pe2.getIndex();
            } 
        };
        
        // Sorting is delegated to the root, which applies the sorter to its subtree.
        sort(sorter);
    }
    
    public void sort(Sorter<PathElement> sorter)
    {
        _rootElement.sort(sorter);
    }
    
    public void addPath(Path path)
    {
        // Precondition: the path must hold at least one element, because addElement reads the
        // first element without a size check. The vector is consumed as elements are placed.
        Vector<PathElement> elements = path.getPathElementsCopy();        
        // The path's first element becomes a child of the root and is not matched against the root
        // itself.
        addElement(_rootElement, elements);
    }
    
    public Vector<Path> getTreeNodePaths()
    {
        Vector<Path> paths = new Vector<Path>();
        // Produces one Path per node, each starting with the root element.
        buildTreeNodePaths(_rootElement, new Path(), paths);
        return paths;
    }
    
    /**
     * Checks whether the tree contains an element at the specified
     * path. The last <code>PathElement</code> within the tree that
     * matches the path will be returned. If the first element of the
     * path does not match the root then <code>null</code> will be returned.
     * 
     * @param path path to search for
     * @return the last path element within the tree that matches the path;
     * <code>null</code> if the path does not start at the root
     * 
     * @see Path
     */
    public PathElement contains(Path path)
    {
        // The vector is shortened as matching descends, so it is not reused afterwards.
        return contains(_rootElement, path.getPathElementsCopy());
    }
    
    /**
     * Verifies whether the path is a leaf within the tree. Returns a
     * given <code>Path</code> element is last element in the tree.
     * For example, if the tree contains <code>a>b>c</code> and the
     * path elements passed is are <code>a>b</code> then this function
     * will return false. However if the function is called with the
     * path elements <code>a>b>c</code> it will return true.
     * 
     * @param path path to verify
     * @return true if the path is a leaf in the tree,
     * false otherwise
     * 
     * @see Path
     */
    public boolean isLeaf(Path path)
    {
        boolean leaf = false;
        
        // A null result means the path did not start at the root, so the answer stays false.
        PathElement pathElement = contains(path);
        if (pathElement != null)
        {
            if (pathElement instanceof PathElementProvider)
            {
                // A provider counts as a leaf only when it has no children.
                leaf = ((PathElementProvider)pathElement).getChildElements().size() == 0;  
            } 
            else
            {
                // Any element that is not a provider cannot have children, so it is always a leaf.
                leaf = true;
            }
        }  
        
        return leaf;
    }
    
    /**
     * Matching here uses equals(), while addElement matches children by name only. Once a
     * non-provider element matches, any remaining path elements are not examined.
     */
    protected PathElement contains(PathElement root, Vector<PathElement> pathElements)
    {
        PathElement currentElement = null;
        
        if (pathElements.size() > 0 && pathElements.firstElement().equals(root) == true)
        {
            currentElement = root;
            
            if (root instanceof PathElementProvider)
            {
                // This drops the matched head, so each child is tried against the next path
                // element. A child that does not match removes nothing, which lets its siblings
                // see the same head.
                pathElements.remove(0); 
                for (PathElement childElement : ((PathElementProvider)root).getChildElements())
                {
                    PathElement nextElement = contains(childElement, pathElements);
                    if (nextElement != null)
                    {
                        // The first child that matches wins, and its deepest match becomes the
                        // result.
                        currentElement = nextElement;
                        break;
                    }
                }
            } 
        }
        
        return currentElement;
    }
    
    protected void buildTreeNodePaths(PathElement thisElement, Path parentPath, Vector<Path> paths)
    {
        // This copies the parent path, so siblings do not share or extend each other's paths.
        Path thisPath = new Path(parentPath);
        thisPath.addPathElement(thisElement);

        if (thisElement instanceof PathElementProvider)
        {
            for (PathElement childElement : ((PathElementProvider)thisElement).getChildElements())
            {
                buildTreeNodePaths(childElement, thisPath, paths);
            }
        }

        // The node is added after its children (post-order). For a>b this gives a>b first and then
        // a, with the root's own path added last.
        paths.add(thisPath);
    }
    
    /**
     * If several existing children share a name, the last one in the list is used. An unmatched
     * name creates a provider, so descent always continues while elements remain.
     */
    protected void addElement(PathElementProvider parentElement, Vector<PathElement> elements)
    {
        PathElement firstElement = elements.firstElement();
        
        PathElement matchedElement = null;
        for (PathElement elem : parentElement.getChildElements())
        {
            // Children are matched by name alone, not by equals().
            if (elem.getName().equals(firstElement.getName()) == true)
            {
                matchedElement = elem;
            }
        }
        
        if (matchedElement == null)
        {
            // The new node is built from the path element, so the tree holds its own node rather
            // than the caller's element.
            matchedElement = new PathElementProvider(firstElement);
            parentElement.addPathElement(matchedElement);
        }
        
        // This removal must happen before recursing, so that the next level matches the following
        // element.
        elements.remove(0);
        if (matchedElement instanceof PathElementProvider && elements.size() > 0)
        {
            addElement((PathElementProvider)matchedElement, elements);
        }
    }
    
    public void print()
    {
        print(_rootElement);
    }
    
    public void print(PathElement root)
    {
        print(root, NL_INDENT);
    }
    
    public void print(PathElement root, String indent)
    {
        // Output goes to standard out. Each level adds four spaces, so the root prints at four
        // spaces and its children at eight.
        System.out.println(indent + root.getName());
        
        if (root instanceof PathElementProvider)
        {
            for (PathElement elem : ((PathElementProvider)root).getChildElements())
            {
                print(elem, indent + NL_INDENT);
            }
        }
    }
}
