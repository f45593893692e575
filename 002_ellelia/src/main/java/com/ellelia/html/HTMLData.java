/*
 * Holds a parsed document as a singly linked node list that starts at top, plus separate heads for
 * text, special and comment nodes and a map from tag name to a begin tag. Most operations walk
 * from top along next: reconstruct passes each node to a visitor that writes the output, getData
 * and getStream rebuild into a buffer in the stored encoding, isWellFormed reports missing end
 * tags, overlaps and content before a DOCTYPE, and createNodes mirrors the list into a Swing tree.
 * A begin tag's getEnd link marks where its contents stop, and that link drives both the tree
 * nesting and removeTag.
 */
package com.ellelia.html;

import com.ellelia.gui.AdaptorFactory;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class HTMLData {
    protected int type;
    protected HTMLNode top;
    protected HTMLText text;
    protected HTMLSpecial special;
    protected HTMLComment comment;
    /**
     * tag() looks up the lowercased name, _tag() the exact name, and elements(String) starts a
     * TagEnumerator at the entry it finds.
     */
    protected Map<String, BeginAnchor> hash;
    protected List<String> taglibPrefixes;
    /**
     * Starts false; only the setter changes it.
     */
    protected boolean hasOverlaps;
    
    /**
     * Used for writing, encoding and decoding in reconstruct, getStream and getData; when null,
     * getBytes and toString fall back to the platform default.
     */
    protected String encoding;

    public HTMLData(HTMLNode top, HTMLText text, HTMLSpecial special, HTMLComment comment,
            Map<String, BeginAnchor> hash, int type, List<String> taglibPrefixes, String encoding) {
        this.top = top;
        this.text = text;
        this.special = special;
        this.comment = comment;
        this.hash = hash;
        this.type = type;
        this.taglibPrefixes = taglibPrefixes;
        this.encoding = encoding;
        hasOverlaps = false;
    }
    public void setHasOverlaps(boolean b) {
        hasOverlaps = b;
    }
    
    public boolean getHasOverlaps() {
        return hasOverlaps;
    }
    
    /**
     * Matches only if the map was filled with lowercase keys, and a null s throws.
     */
    public final BeginAnchor tag(String s) {
        return hash.get(s.toLowerCase());
    }
    public final BeginAnchor _tag(String s) {
        return hash.get(s);
    }
    public final HTMLText text() {
        return text;
    }
    public final HTMLNode top() {
        return top;
    }
    public final void setTop(HTMLNode newTop) {
        this.top = newTop;
    }
    public final HTMLComment getComments() {
        return comment;
    }
    public final HTMLSpecial getSpecial() {
        return special;
    }
    
    /**
     * A begin tag with an end link becomes the current parent until the walk reaches that end
     * node, which pops the previous parent and end. For the list A, B, /B, /A: A goes under top
     * and becomes parent; B goes under A and becomes parent; /B pops back to A; /A pops back to
     * top. End nodes themselves get no tree node.
     */
    public void createNodes(DefaultMutableTreeNode top, AdaptorFactory factory)
    {
        DefaultMutableTreeNode curr = top;
        HTMLNode end = null;
        Stack<DefaultMutableTreeNode> currStack = new Stack<DefaultMutableTreeNode>();
        Stack<HTMLNode> endStack = new Stack<HTMLNode>();
        HTMLNode t = this.top;

        while (t != null) {
            if (t == end) {
                curr = currStack.pop();
                end = endStack.pop();
            } else {
                // Whitespace-only text nodes are left out of the tree.
                if (!(t instanceof HTMLText && t.getBody().trim().length() == 0)) {
                    DefaultMutableTreeNode node = factory.create(t);
                    curr.add(node);
        
                    if (t instanceof BeginAnchor) {
                        BeginAnchor begin = (BeginAnchor) t;
                        if (begin.getEnd() != null) {
                            currStack.push(curr);
                            curr = node;
                            endStack.push(end);
                            end = begin.getEnd();
                        }
                    }
                }             
            }
            t = t.getNext();
        }
    }
    
    /**
     * Adds up each node's own getSize along the list.
     */
    int getSize() {
        int size = 0;
        HTMLNode n;
        n = top;
        while (n != null) {
            size += n.getSize();
            n = n.getNext();
        }
        return size;
    }
    
    public void dump() {
        HTMLDumper dumper = new HTMLDumper();
        HTMLNode n = top;
        
        while (n != null) {
            if (n != null) {
                n.accept(dumper);
            } else {
                System.out.println(n);
            }
            n = n.getNext();
        }
    }
    
    public void reconstruct() throws IOException {
        // Standard output stays open for what is printed after it.
        PrintWriter pw = new PrintWriter(URLUtil.createOutputStreamWriter(System.out, encoding));
        reconstruct(pw);
        pw.flush();
    }

    public void reconstruct(PrintWriter pw) {
        // HTMLReconstructor is the default writer of node text.
        HTMLVisitor reconstructor = new HTMLReconstructor(pw);
        reconstruct(pw, reconstructor);
    }
    
    /**
     * Nodes are visited in list order, and all output comes from the visitor's handling of each
     * node.
     */
    public void reconstruct(PrintWriter pw, HTMLVisitor visitor) {
        HTMLNode n = top;
        while (n != null) {
            if (n != null) {
                n.accept(visitor);
            } else {
                pw.println(n);
            }
            n = n.getNext();
        }
    }
    
    public void reconstruct(OutputStream out) throws IOException {
        // Closing pw in the finally block also closes the writer and so the caller's stream, even
        // when reconstruct throws.
        OutputStreamWriter osw = URLUtil.createOutputStreamWriter(out, encoding);
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(osw);
            reconstruct(pw);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Follows the next field directly rather than getNext.
     */
    public void accept(HTMLVisitor hv) {
        HTMLNode n = top;
        while (n != null) {
            n.accept(hv);
            n = n.next;
        }
    }

    public Enumeration<HTMLNode> elements() {
        return new HTMLEnumerator(top);
    }

    public Enumeration<BeginAnchor> elements(String type) {
        return new TagEnumerator(tag(type));
    }


    /**
     * Overlap marks are cleared on every BeginAnchorOL first, so only the rebuilder's result
     * remains.
     */
    public void rebuild() throws InterruptedException {
        for (HTMLNode n = top; n != null; n = n.getNext()) {
            if (n instanceof BeginAnchorOL) {
                ((BeginAnchorOL) n).setOverlap(null);
            }
        }
        HTMLDataRebuilder builder = new HTMLDataRebuilder();
        builder.rebuild(this);
    }
    
    public InputStream getStream() throws IOException {
        String data = getData();
        // Encodes with the same charset used to write, so the bytes match what
        // reconstruct(OutputStream) produces.
        return new ByteArrayInputStream(encoding != null ? data.getBytes(encoding) :
                                                           data.getBytes());
    }
    
    public String getData() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        reconstruct(buf);
        // Decoding with the writing charset makes the text round trip; an unsupported encoding
        // name throws UnsupportedEncodingException, an IOException.
        return encoding != null ? buf.toString(encoding) : buf.toString();
    }

    /**
     * Turns any IOException from getData into null.
     */
    public String getDebugData() {
        try {
            return getData();
        } catch (IOException e) {
            return null;
        }
    }
    public int getType() {
        return type;
    }

    public boolean isWellFormed() {
        // No logger, stop at the first problem, and end tags are required.
        return isWellFormed(null, false);
    }

    public boolean isWellFormed(HTMLErrorLogger logger, boolean showAll) {
        return isWellFormed(logger, showAll, true);
    }

    /**
     * While atTop is set, "<?" tags, comments, scriptlets and blank text (a lone BOM counts as
     * blank) are passed over. A DOCTYPE ends that phase quietly, while any other begin tag or real
     * text first checks for a later DOCTYPE. With showAll false the first problem returns false;
     * with it true every problem is logged and false comes at the end.
     */
    public boolean isWellFormed(HTMLErrorLogger logger, boolean showAll, boolean requireEnd) {
        boolean atTop = true;
        HTMLNode n = top;
        boolean ret = true;

        while (n != null) {
            if (n instanceof BeginAnchor) {
                    
                if (atTop) {
                    // The prologue test only applies before content; a "<?" tag is then skipped
                    // before the end-tag and overlap checks.
                    if (n.getBody().startsWith("<?"))
                    {
                        // ignore XML Prologue
                        n = n.getNext();
                        continue;
                    }
                    else if (((BeginAnchor) n).getID() == 49)
                    {
                        // skip declarations (49 is the DOCTYPE ID)
                        n = n.getNext();
                        // Skipping with continue also exempts the declaration itself from the
                        // end-tag and overlap checks.
                        atTop = false;
                        continue;
                    }
                    else
                    {
                        // check for a declaration after content
                        checkForDoctypeAfterNode(n, logger);
                        atTop = false;
                    }
                }
                   
                // requireEnd false turns off only the missing-end check; overlaps are still
                // tested.
                if (requireEnd && ((BeginAnchor) n).getEnd() == null)
                {
                    if (! ((BeginAnchor) n).isSelfClosing())
                    {
                        if (logger != null) {
                            logger.accept(new HTMLStructureError(n, HTMLLocalizationConstants.get("missing.end.tag")));
                        }
                        if (!showAll) {
                            return false;
                        } else {
                            ret = false;
                        }
                    }
                }
                // Overlaps are only recorded on BeginAnchorOL nodes.
                if (n instanceof BeginAnchorOL) {
                    if (((BeginAnchorOL) n).getOverlap() != null) {
                        BeginAnchor overlap = ((BeginAnchorOL) n).getOverlap();
                        if (logger != null) {
                            logger.accept(new HTMLOverlapError(n, overlap));
                        }
                        if (!showAll) {
                            return false;
                        } else {
                            ret = false;
                        }
                    }
                } else {
                    AppLogger.firewall("");
                }
            }
            else if (atTop)
            {
                if (n instanceof HTMLText)
                {
                    String body = n.getBody().trim();
                    
                    // check for non whitespace chars, except 
                    // Unicode BOM
                    if (body.length() > 0 && (body.length() != 1 || body.charAt(0) != 0xFEFF))
                    {
                        // check for a declaration after content
                        checkForDoctypeAfterNode(n, logger);
                        atTop = false;
                    }
                }
                else if (!(n instanceof HTMLComment) && 
                    !(n instanceof HTMLScriptlet))
                {
                    // Other node kinds end the top phase without the DOCTYPE check.
                    atTop = false;
                }
            }
            
            n = n.getNext();
        }
        return ret;
    }
    
    /**
     * Scans forward from the node after firstNode for any DOCTYPE-ID begin tag and logs one error
     * at firstNode. The result never changes isWellFormed's return value, and with a null logger
     * the scan still runs but reports nothing.
     */
    private void checkForDoctypeAfterNode(HTMLNode firstNode, HTMLErrorLogger logger)
    {
        boolean hasDoctype = false;
        HTMLNode node = firstNode.getNext();
        while (node != null)
        {
            if (node instanceof BeginAnchor &&
                ((BeginAnchor) node).getID() == 49)
            {
                hasDoctype = true;
                break;
            }
            
            node = node.getNext();
        }
        
        if (hasDoctype && logger != null)
        {
            logger.accept(new HTMLStructureError(firstNode, HTMLLocalizationConstants.get("content.before.doctype")));
        }
    }
    
    public boolean isJSPTag(BeginAnchor b) {
        return HTMLUtil.hasJSPTag(b.getTag(), taglibPrefixes);
    }

    public boolean isJSPAttribute(String s) {
        // "<%" counts at once; otherwise the text after "<" is tested against the taglib prefixes,
        // so "<c:out" checks "c:out", and a bare "<" is false.
        if (s.startsWith("<") && s.length() > 1) {
            if (s.charAt(1) == '%') {
                return true;
            } else {
                return HTMLUtil.hasJSPTag(s.substring(1, s.length()), taglibPrefixes);
            }
        } else {
            return false;
        }
    }
    
    public void setInsertInfo(InsertInfo info) {
        // for all nodes set new insert info
        Enumeration<HTMLNode> enumr = elements();
        
        while (enumr.hasMoreElements()) {
            HTMLNode node = enumr.nextElement();
            node.setInsertInfo(info);
        }
    }
    
    public String getEncoding() {
        return encoding;
    }
    
    /**
     * These names pass through tag(), which lowercases them, so their case does not affect lookup.
     */
    private static final String NL_META = "META";
    private static final String NL_SET_COOKIE = "Set-Cookie";
    private static final String NL_SET_COOKIE2 = "Set-Cookie2";
    private static final String NL_HTTP_EQUIV = "http-equiv";
    private static final String NL_CONTENT = "CONTENT";    
    
    public Vector<String> getMetaCookies()
    {
        Vector<String> cookies = new Vector<String>();
        // Walks META tags from the first entry for "meta" in the map.
        for (Enumeration<BeginAnchor> enumr = elements(NL_META); enumr.hasMoreElements();) {
            BeginAnchor ba = enumr.nextElement();
            
            // http-equiv="Set-Cookie" or http-equiv="Set-Cookie2" 
            if (NL_SET_COOKIE.equalsIgnoreCase(ba.tokenValue(NL_HTTP_EQUIV)) ||
                NL_SET_COOKIE2.equalsIgnoreCase(ba.tokenValue(NL_HTTP_EQUIV)))
            {
                String text = ba.tokenValue(NL_CONTENT);
                
                // Whatever tokenValue returns for CONTENT is added as is.
                cookies.add(text);
            }
        }
        
        return cookies;
    }
    
    /**
     * Splices the list from the node before tag to the node after its end tag, or after the tag
     * itself when it has no end, dropping everything in between. Only next links and top change;
     * hash and the text, special and comment heads are left alone. If tag is neither linked from a
     * node nor equal to top, nothing happens.
     */
    public void removeTag(BeginAnchor tag) {
        HTMLNode prev = getPrevious(tag);
        HTMLNode endTag = tag.getEnd();
        if (endTag == null) {
            endTag = tag;
        }
        if (prev != null) {
            prev.next = endTag.next;
        } else if (tag != null && tag.equals(top)) {
            top = endTag.next;
        }
    }
    
    /**
     * Linear scan using equals; null when node is top or not in the list.
     */
    private HTMLNode getPrevious(HTMLNode node) {
        HTMLNode nd = top;
        while (nd != null) {
            if (nd.next != null && nd.next.equals(node)) {
                return nd;
            }
            nd = nd.next;
        }
        return null;
    }
}
