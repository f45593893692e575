/*
 * Models a browser window or frame as a node in a tree, holding a visible name, an optional hidden
 * unrewritten name, child frames, a default target and a table of auxiliary data. Target strings
 * are resolved by lookup: the keywords _self, _parent, _top and _blank are handled directly, and
 * any other name is found by a depth-first search over this container and its children. useTarget
 * builds on lookup, asking the shared context to create a window when nothing matches and
 * recording this container's signature on the new window as its opener. Frames created while a
 * frameset tag is open are bound to the current FrameSet so their size can later be derived from
 * its row and column specs. Changes to the child list mark the context dirty, and close detaches
 * the context from the whole subtree, after which isClosed reports true.
 */
package webtool.browser;

import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.awt.Dimension;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import webtool.util.StringObjectCache;

/**
 * Represents a frame or window.
**/
public abstract class BrowserContainer {

    /**
     * Target keywords and auxData keys; of the keys, ECMAWindow and Opener are the only ones that
     * survive clear().
     */
    private static final String NL__BLANK          = "_blank"; //$NON-NLS-1$
    private static final String NL__PARENT         = "_parent"; //$NON-NLS-1$
    private static final String NL__SELF           = "_self"; //$NON-NLS-1$
    private static final String NL__TOP            = "_top"; //$NON-NLS-1$
    private static final String NL_ANONYMOUS       = "anonymous"; //$NON-NLS-1$
    private static final String NL_OPENER          = "Opener"; //$NON-NLS-1$
    private static final String NL_ECMAWINDOW      = "ECMAWindow"; //$NON-NLS-1$
    private static final String NL_TEMP_FILE       = "TempFile"; //$NON-NLS-1$

    /**
     * Public aliases of the target keywords, for callers outside this class.
     */
    public static final String BLANK  = NL__BLANK;
    public static final String PARENT = NL__PARENT;
    public static final String SELF   = NL__SELF;
    public static final String TOP    = NL__TOP;

    BrowserContext     context;
    String             name;                            // the window name displayed
    /**
     * Matched by nameMatches as an alternative to name, and used in preference to the old name
     * when nameChanged records a mapping.
     */
    private String     hiddenName;                      // the unrewritten window name
    private String     defaultTarget               = null; //default target for anchors and
                                                        //   forms in this container
    private FrameSet   frameset                    = null;  //set when frameset seen for
                                                        //   layout of subsequent frames.
    Vector<BrowserFrame>    children               = null;  //child containers from build of
                                                        //   the browser
    Hashtable<String, Object>    auxData                   = new Hashtable<String, Object>(); //used to keep "extra" data
    /**
     * Key returned by StringObjectCache.putString for this container's HTML; stays null until
     * setHTMLData is called.
     */
    private Object htmlDataKey = null;

    
    protected BrowserContainer(BrowserContext context, String name) {
        this(context, name, null);
    }

    
    /**
     * An empty name is normalized to null, so toString reports "anonymous" and simpleSignature
     * starts with an empty name.
     */
    protected BrowserContainer(BrowserContext context, String name, String hiddenName) {
        this.context    = context;
        if ((name != null) && (name.length()==0)) {
            name = null;
        }
        this.name       = name;
        this.hiddenName = hiddenName;
    }


    /**
     * Compares name, hiddenName, defaultTarget, children and auxData; context, frameset and the
     * HTML key take no part.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof BrowserContainer) {
            BrowserContainer other = (BrowserContainer)obj;
            result = Util.equals(name, other.name)
                     && Util.equals(hiddenName, other.hiddenName)
                     && Util.equals(defaultTarget, other.defaultTarget)
                     && Util.equals(children, other.children)
                     && Util.equals(auxData, other.auxData);
        }
        return result;
    }

    
    public abstract BrowserWindow getParentWindow();

    
    public abstract BrowserContainer getParent();

    
    public String getName() {
        return name;
    }

    
    public String getHiddenName() {
        return hiddenName;
    }

    
    /**
     * Matches when n equals the visible name or, if one is set, the hidden name.
     */
    public boolean nameMatches(String n) {
        if (!StringUtil.equals(name,n) && (hiddenName==null || !StringUtil.equals(hiddenName, n))) {
            return false;
        }
        return true;
    }


    public String getDefaultTarget() {
        return defaultTarget;
    }

    
    public void setDefaultTarget(String target) {
        defaultTarget = target;
    }

    
    public Enumeration<BrowserFrame> getChildren() {
        if (children == null) {
            return new EmptyEnumeration();
        }
        return children.elements();
    }

    
    /**
     * Marks the context dirty first; the list is created on first use and duplicates are not
     * checked.
     */
    public void addChild(BrowserFrame bc) {
        context.setDirty();
        
        if (children==null) {
            children = new Vector<BrowserFrame>();
        }
        children.addElement(bc);
    }

    
    public String toString() {
        return (name==null) ? NL_ANONYMOUS : name;
    }
    
    
    /**
     * A null or empty target falls back to defaultTarget, or to _self when none is set; for
     * example lookup("") with defaultTarget "_top" returns getParentWindow(). _blank yields null
     * so useTarget creates a new window, and keyword matching is case-sensitive because it uses
     * String.equals.
     */
    public BrowserContainer lookup(String s) {
        if (s==null || s.length()==0) {
            if (defaultTarget==null) {
                s = NL__SELF;
            } else {
                s = defaultTarget;
            }
        }
        if (s.equals(NL__SELF)) {
            return this;
        } else if (s.equals(NL__BLANK)) {
            return null;
        } else if (s.equals(NL__PARENT)) {
            return getParent();
        } else if (s.equals(NL__TOP)) {
            return getParentWindow();
        } else {
            return _lookup(s, null);
        }
    }


    /**
     * Tests this container first, then each child in list order, returning the first match; null
     * means neither this container nor any descendant has the name.
     */
    BrowserContainer _lookup(String s, BrowserContainer fromChild) {
        if (nameMatches(s)) {
            return this;
        }
        if (children != null) {
            for (BrowserFrame c : children) {
                if (c != fromChild) {
                    BrowserContainer bc = c._lookup(s, c);
                    if (bc != null) {
                        return bc;
                    }
                }
            }
            return null;
        }
        return null;
    }

    
    /**
     * Expects raw tag text such as "<frameset ...>" or "</frameset>": a '/' at index 1 marks a
     * closing tag. Opening nests a new FrameSet under the current one, which also advances the
     * parent's slot position; closing returns to the parent, but the outermost frameset stays
     * current.
     */
    public void frameset(String tag) {
        if (tag.charAt(1)=='/') {
            if (frameset != null && frameset.parent != null) {
                frameset = frameset.parent;
            }
        } else {
            frameset = new FrameSet(frameset, tag);
        }
    }


    public BrowserFrame createFrame(String tag, String frame) {
        // The tag's second character decides the kind: "<iframe ...>" gives an iframe, "<frame
        // ...>" does not.
        boolean iframe = (tag.charAt(1)=='I') || (tag.charAt(1)=='i');
        return createFrame(frame, iframe);
    }
    

    /**
     * A blank frame name becomes null; iframes get no FrameSet, while ordinary frames are bound to
     * the frameset currently open here.
     */
    public BrowserFrame createFrame(String frame, boolean isIFrame) {
        if (frame != null) {
            frame = frame.trim();
            if (frame.length()==0) {
                frame = null;
            }
        }
        if (isIFrame) {
            return new BrowserFrame(context, this, frame, null);
        } else {
            return new BrowserFrame(context, this, frame, frameset);
        }
    }

    
    public BrowserContainer useTarget(String target) {
        return useTarget(target, true);
    }


    /**
     * When lookup returns null (for _blank or an unmatched name) a window is created: unnamed for
     * _blank, otherwise named by the target or by defaultTarget when the target is empty. The
     * Opener entry is written before clearing, which is fine because clear() keeps Opener.
     */
    public BrowserContainer useTarget(String target, boolean clearContainer) {
        BrowserContainer bw = lookup(target);
        if (bw==null) {
            if (StringUtil.equals(target, NL__BLANK)) {
                bw = context.createWindow(null);
            } else {
                if (target==null || target.length()==0) {
                    target = defaultTarget;
                }
                bw = context.createWindow(target);
            }
            bw.putData(NL_OPENER, signature());
        }
        if (clearContainer) {
            bw.clear();
        }
        return bw;
    }

    
    public void putData(String k, Object v) {
        auxData.put(k,v);
    }

    
    public Object getData(String k) {
        return auxData.get(k);
    }


    public void clearData(String k) {
        auxData.remove(k);
    }

    
    public int size() {
        if (children==null) {
            return 0;
        }
        return children.size();
    }

    
    /**
     * Returns null instead of throwing when the index is out of range or there are no children.
     */
    public BrowserFrame elementAt(int i) {
        if (children==null || i < 0 || i >= children.size()) {
            return null;
        } else {
            return children.elementAt(i);
        }
    }

    
    /**
     * The context is marked dirty only if a child list existed; applets are stopped, the frameset
     * is dropped and children are emptied. ECMAWindow and Opener are saved before auxData is wiped
     * and put back afterwards; the null checks are needed because a Hashtable rejects null values.
     */
    public void clear() {
        if (children!=null) {
            context.setDirty();
        }
        context.fireStopApplets(this);
        frameset = null;
        if (children != null) {
            children.clear();
        }
        Object obj = auxData.get(NL_ECMAWINDOW);
        Object obj2 = auxData.get(NL_OPENER);
        auxData.clear();
        if (obj != null) {
            auxData.put(NL_ECMAWINDOW, obj);
        }
        if (obj2  != null) {
            auxData.put(NL_OPENER, obj2);
        }
    }

    
    public String address() {
        // super.toString bypasses this class's toString, which would return the name, to get the
        // identity form; the result starts at '@', e.g. "@1b6d3586".
        String s = super.toString();
        int idx = s.indexOf('@');   
        if (idx>-1) {
            return s.substring(idx);
        } else {
            return s;
        }
    }


    public String signature() {
        return simpleSignature();
    }
    

    /**
     * Replaces '&' in the name with '-' and appends "=" and the child count: "main&nav" with 2
     * children gives "main-nav=2", an unnamed container with none gives "=0".
     */
    String simpleSignature() {
        String n;
        if (name==null) {
            n = "";
        } else {
            n = name.replace('&', '-'); //$NON-NLS-1$
        }
        return n+"="+size();          //$NON-NLS-1$
    }

    
    public void dump() {
        dump(0);
    }

    
    /**
     * Each entry line is indented two spaces per level plus two; keys and values come from two
     * enumerations of the same table, advanced in step.
     */
    public void dump(int level) {
        Enumeration<String> k = auxData.keys();
        Enumeration<Object> d = auxData.elements();
        while (k.hasMoreElements()) {
            String key = k.nextElement();
            Object elem = d.nextElement();
            for (int i=0; i < level; i++) System.out.print("  "); //$NON-NLS-1$
            System.out.println("  ["+key+"="+elem+"]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }


    public boolean isClosed() {
        if (context==null) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Clearing the context on every descendant makes the whole subtree report closed; the child
     * list itself is kept.
     */
    public void close() {
        context = null;
        if (children==null) {
            return;
        }
        for (BrowserContainer c : children) {
            c.close();
        }
    }

    
    public abstract Dimension getSize(int width, int height);
    

    /**
     * The mapping is keyed by hiddenName when present, otherwise by the old name; after close()
     * the name still changes but no mapping is recorded.
     */
    public void nameChanged(String newName) {
        String oldName = name;
        name = newName;
        if (context != null) {
            if (hiddenName == null) {
                context.addNameChangeMapping(oldName, newName);
            } else {
                context.addNameChangeMapping(hiddenName, newName);
            }
        }
    }


    public BrowserContext getContext() {
        return context;
    }


    /**
     * Requires an open container, since the context is dereferenced to fill the vector.
     */
    public Vector<BrowserContainer> getAllChildren() {
        Vector<BrowserContainer> ret = new Vector<BrowserContainer>();
        context.getContainers(ret, this);
        return ret;
    }


    /**
     * Returns null when no entry exists or the stored value is not a File.
     */
    public File getTempFile() {
        Object obj = getData(NL_TEMP_FILE);
        if (!(obj instanceof File)) {
            return null;
        }
        return (File) obj;
    }


    public void setTempFile(File file) {
        // A null file removes the entry, because a Hashtable cannot hold null values.
        if (file != null) {
            putData(NL_TEMP_FILE, file);
        } else {
            clearData(NL_TEMP_FILE);
        }
    }

    public void setHTMLData(String htmlData) {
        // The previous cache entry is removed first, so each container keeps at most one string in
        // the cache.
        if (htmlDataKey != null) {
            StringObjectCache.removeString(htmlDataKey);
        }
        htmlDataKey = StringObjectCache.putString(htmlData);
    }

    public String getHTMLData() {
        return StringObjectCache.getString(htmlDataKey);
    }
}
