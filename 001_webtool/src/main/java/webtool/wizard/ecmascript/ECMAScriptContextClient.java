package webtool.wizard.ecmascript;

import webtool.ecmascript.node.DefaultVisitor;
import webtool.ecmascript.node.Node;
import webtool.wizard.RuleCreator;
import webtool.wizard.VisitorException;

import wizard.rule.NodeComponent;

/** A RuleClient that hands on each node accepted by its chooser without
    descending further, and will return the node's context if asked.
 */
public class ECMAScriptContextClient extends ECMAVisitorNodeClient
{
    public ECMAScriptContextClient( NodeComponent nc, RuleCreator ec )
    {
        super( nc, ec );

        setVisitor( new DefaultVisitor() {              

                public boolean action( Node node )
            {
                try {
                     // Only nodes the chooser accepts go on to foreach. Returning false for every
                     // node, accepted or not, keeps the walk from descending into children.
                     if ( chooser.accept( node ) )
                         foreach( node );
                     return false;
                }
                catch ( InterruptedException ie ) {
                    // The visitor cannot throw InterruptedException, so it travels wrapped in a
                    // VisitorException.
                    throw new VisitorException( ie );
                }
            }
        } );
    }

    /**
     * Anything that is not a Node yields null rather than a context.
     */
    public Object getNode( Object n )
    {
        Object obj = null;
        if ( n instanceof Node ) 
            obj = ((Node)n).getContext();
        return obj;
    }
}
