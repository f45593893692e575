package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLNode;

/**
 * A node of the script view of a page. The children of a node form a chain through next; the
 * first child is kept in the hidden property " child", so that removing that property (as
 * innerHTML does) drops all children at once.
 */
public class ECMANode extends ECMAObject
{
    private static final String NL_CHILD = " child";
    private static final String NL_DOCUMENT = "document";
    private static final int NL_CHILD_HASH = NL_CHILD.hashCode();
    private static final String NL_APPEND_CHILD = "appendChild expects a node";
    private static final String NL_REMOVE_CHILD = "removeChild expects a node";

    /** The node this one is a child of, or null. */
    protected ECMANode parent;

    /** The next sibling, or null. */
    ECMANode next;

    /**
     * Makes the node the last child of parent, when there is one.
     */
    public ECMANode(ECMAInterpreter evaluator, ECMANode parent) throws EcmaScriptException
    {
        super(evaluator);
        // a node belongs to the document being loaded, which scripts and styles reach as its "document"
        if (evaluator.currentDocument != null)
            putHiddenProperty(NL_DOCUMENT, evaluator.currentDocument);
        if (parent != null)
            parent.appendChild(this, false);
    }

    public ECMANode getParentNode()
    {
        return parent;
    }

    public ECMANode getNextSibling()
    {
        return next;
    }

    /**
     * @return the first child, or null
     */
    public ECMANode getFirstChild() throws EcmaScriptException
    {
        ESValue child = getProperty(NL_CHILD, NL_CHILD_HASH);
        return (child instanceof ECMANode) ? (ECMANode) child : null;
    }

    /**
     * @return the previous sibling, or null for a first child or a node without parent
     */
    public ECMANode prev()
    {
        if (parent == null)
            return null;
        ECMANode before = null;
        try
        {
            for (ECMANode c = parent.getFirstChild(); c != null && c != this; c = c.next)
                before = c;
        }
        catch (EcmaScriptException e)
        {
            ECMAUtil.logException(e);
            return null;
        }
        return before;
    }

    /**
     * Appends a child, together with the siblings that follow it, after the last child.
     *
     * @param updateHTML - true to move the child's tag in the page's node list too, to just
     *        before this node's end tag
     */
    public void appendChild(ECMANode child, boolean updateHTML) throws EcmaScriptException
    {
        if (child == null)
            return;
        if (child.parent != null && child.parent != this)
            child.parent.removeChild(child);
        for (ECMANode c = child; c != null; c = c.next)
            c.parent = this;
        ECMANode first = getFirstChild();
        if (first == null)
        {
            putHiddenProperty(NL_CHILD, child);
        }
        else
        {
            ECMANode last = first;
            while (last.next != null)
                last = last.next;
            if (last != child)
                last.next = child;
        }
        if (updateHTML && this instanceof ECMATag && child instanceof ECMATag)
            moveTag(((ECMATag) this).tag, ((ECMATag) child).tag);
    }

    /**
     * Takes a child out of the children; it keeps its own children.
     */
    public void removeChild(ECMANode child) throws EcmaScriptException
    {
        ECMANode first = getFirstChild();
        if (first == null || child == null)
            return;
        if (first == child)
        {
            if (child.next != null)
                putHiddenProperty(NL_CHILD, child.next);
            else
                deleteProperty(NL_CHILD, NL_CHILD_HASH);
        }
        else
        {
            ECMANode c = first;
            while (c.next != null && c.next != child)
                c = c.next;
            if (c.next != child)
                return;
            c.next = child.next;
        }
        child.next = null;
        child.parent = null;
    }

    /**
     * The DOM node fields: childNodes, firstChild, lastChild, nextSibling, previousSibling and
     * parentNode.
     */
    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals("childNodes"))
            return new ChildNodes(this);
        if (name.equals("firstChild"))
            return orNull(getFirstChild());
        if (name.equals("lastChild"))
        {
            ECMANode last = getFirstChild();
            while (last != null && last.next != null)
                last = last.next;
            return orNull(last);
        }
        if (name.equals("nextSibling"))
            return orNull(next);
        if (name.equals("previousSibling"))
            return orNull(prev());
        if (name.equals("parentNode") || name.equals("parentElement"))
            return orNull(parent);
        return super.getDerived(name);
    }

    private static ESValue orNull(ECMANode node)
    {
        return (node != null) ? node : ESNull.theNull;
    }

    /**
     * The DOM node functions: hasChildNodes(), appendChild(node) and removeChild(node).
     */
    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        final ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (name.equals("hasChildNodes"))
        {
            if (interpreter.hasChildNodes == null)
                interpreter.hasChildNodes = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 0)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        return ESBoolean.makeBoolean(thisObject instanceof ECMANode && ((ECMANode) thisObject).getFirstChild() != null);
                    }
                };
            return interpreter.hasChildNodes;
        }
        if (name.equals("appendChild"))
        {
            if (interpreter.appendChild == null)
                interpreter.appendChild = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (!(thisObject instanceof ECMANode) || arguments.length < 1 || !(arguments[0] instanceof ECMANode))
                            throw new EcmaScriptException(NL_APPEND_CHILD);
                        ECMANode child = (ECMANode) arguments[0];
                        if (child.parent != null)
                            child.parent.removeChild(child);
                        child.next = null;
                        ((ECMANode) thisObject).appendChild(child, true);
                        return child;
                    }
                };
            return interpreter.appendChild;
        }
        if (name.equals("removeChild"))
        {
            if (interpreter.removeChild == null)
                interpreter.removeChild = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 1)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (!(thisObject instanceof ECMANode) || arguments.length < 1 || !(arguments[0] instanceof ECMANode))
                            throw new EcmaScriptException(NL_REMOVE_CHILD);
                        ECMANode child = (ECMANode) arguments[0];
                        ((ECMANode) thisObject).removeChild(child);
                        return child;
                    }
                };
            return interpreter.removeChild;
        }
        return super.getBuiltin(name);
    }

    /**
     * Gives a begin tag that has none an end tag, right after it in the node list.
     *
     * @return the end tag
     */
    protected EndAnchor addEndTag(BeginAnchor tag)
    {
        EndAnchor end = tag.getEnd();
        if (end != null)
            return end;
        end = new EndAnchor(tag, "</" + tag.getTag() + ">", tag.getLine(), 0);
        end.setNext(tag.getNext());
        tag.setNext(end);
        tag.setEnd(end);
        return end;
    }

    /**
     * Moves the nodes of a child tag (begin tag to end tag) to just before the end tag of a
     * parent tag.
     */
    private void moveTag(BeginAnchor parentTag, BeginAnchor childTag)
    {
        if (parentTag == null || childTag == null)
            return;
        HTMLNode childLast = (childTag.getEnd() != null) ? childTag.getEnd() : childTag;
        // unlink the child's nodes where they are, when they follow the parent tag
        for (HTMLNode n = parentTag; n != null; n = n.getNext())
        {
            if (n.getNext() == childTag)
            {
                n.setNext(childLast.getNext());
                break;
            }
        }
        EndAnchor parentEnd = addEndTag(parentTag);
        HTMLNode beforeEnd = parentTag;
        while (beforeEnd.getNext() != null && beforeEnd.getNext() != parentEnd)
            beforeEnd = beforeEnd.getNext();
        beforeEnd.setNext(childTag);
        childLast.setNext(parentEnd);
        childTag.setParent(parentTag);
    }
}
