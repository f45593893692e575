/*
 * Applies a rule's node component to ECMAScript syntax trees. visit resolves its argument through
 * getNode to one Node or a Vector of Nodes and walks each with the visitor, which calls foreach on
 * every node the chooser accepts. InterruptedException raised during the walk is carried out
 * wrapped in VisitorException and unwrapped again in visit.
 */
package webtool.wizard.ecmascript;

import java.util.Enumeration;
import java.util.Vector;

import webtool.ecmascript.node.DefaultVisitor;
import webtool.ecmascript.node.Node;
import webtool.ecmascript.node.NodeVisitor;
import webtool.wizard.RuleCreator;
import webtool.wizard.VisitorException;
import webtool.wizard.VisitorNodeClient;

import wizard.rule.NodeComponent;

public class ECMAVisitorNodeClient extends VisitorNodeClient {
    private static final String NL_ECMA_CLIENT_VISIT = "ECMAVisitorNodeClient.visit("; //$NON-NLS-1$

    ECMAChooser chooser;

    /** The visitor that will perform the actual visiting. */
    private NodeVisitor visitor;

    public ECMAVisitorNodeClient(NodeComponent nc, RuleCreator ec){
	super(nc, ec);
	chooser = new ECMAChooser(nc);

	visitor = new DefaultVisitor() {
            public boolean action(Node node){
                try{
                    if (chooser.accept(node)){
                        foreach(node);
                    }
                    return true;
                }catch(InterruptedException e){
                    // action cannot throw the checked InterruptedException, so it is wrapped here
                    // and rethrown as the interrupt by visit's catch.
                    throw new VisitorException(e);
                }
            }
        };
    }

    /**
     * A replacement visitor takes over completely, so chooser filtering and foreach happen only if
     * it does them itself.
     */
    protected void setVisitor(NodeVisitor v){
        visitor = v;
    }

    public boolean directAcceptIgnoringTriggers(Object inNode) throws InterruptedException {
        Object fetchedNode = getNode(inNode);
        Node node = null;
        if (fetchedNode instanceof Node){
            node = (Node)fetchedNode;
        }else if(fetchedNode instanceof Vector){
            Vector v = (Vector)fetchedNode;
            // Only the first element is used; an empty Vector or a non-Node first element leaves
            // node null, which still reaches chooser.accept.
            if (!v.isEmpty() && (v.firstElement() instanceof Node)){
                node = (Node)v.firstElement();
            }
        }

        boolean ret = false;
        if (chooser.accept(node)){
            ret = accept2(node);
        }
        return ret;
    }

    private void _visit(Node n) throws VisitorException{
        n.visit(visitor);
    }

    public void visit(Object n) throws InterruptedException{
        try{
            Object obj = getNode(n);
            if (obj instanceof Node){
                _visit((Node)obj);
            }else if (obj instanceof Vector){
                Enumeration nodes = ((Vector)obj).elements();
                while (nodes.hasMoreElements()){
                    // Each element is cast to Node, so a Vector holding any other type fails with
                    // ClassCastException.
                    _visit((Node)nodes.nextElement());
                }
            }else if (obj != null){
                 // A null result is skipped silently; any other non-Node, non-Vector object is
                 // rejected.
                 throw new IllegalArgumentException(NL_ECMA_CLIENT_VISIT + obj + ')');
            }
        }catch(VisitorException e){
            throw e.getInterrupt();
        }
    }
}
