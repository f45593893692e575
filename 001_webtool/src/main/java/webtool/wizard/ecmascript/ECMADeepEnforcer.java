package webtool.wizard.ecmascript;

import java.util.Enumeration;
import java.util.Vector;

import webtool.ecmascript.node.DefaultVisitor;
import webtool.ecmascript.node.Node;
import webtool.ecmascript.node.NodeVisitor;
import webtool.wizard.EnforcerClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.VisitorException;

/**  The ECMADeepEnforcer is used whenver a rule's criteria was
  satisfied, in order to enforce rules further down the tree.
 */
public class ECMADeepEnforcer extends SingleEnforcer {

    ECMADeepEnforcer( EnforcerClient ec )
    {
        super( ec );
    }

    /**  Called by rule's enforcer to search through its collected data.
  @param inData the data to search through, a Vector of nodes.
     */
    public void search( Object inData ) throws InterruptedException
    {
        NodeVisitor visitor = new DefaultVisitor() {
              protected boolean action( Node n )
            {
                try {
                    // Every node reached is handed to the target. The visitor's action cannot
                    // throw InterruptedException, so it is wrapped here and unwrapped in the catch
                    // below.
                    ECMADeepEnforcer.this.getTarget().acceptIgnoringTriggers( n );
                }
                catch ( InterruptedException ie ) {
                    throw new VisitorException( ie );
                }
                // Returning true lets the walk go on past this node, unlike the context client,
                // which returns false.
                return true;
            }
        };

        try {
            // Null data searches nothing. Otherwise the data must be a Vector holding only Nodes,
            // or the casts fail.
            if ( inData != null ) {
                Vector data = (Vector) inData;
                Enumeration enumr = data.elements();
                while ( enumr.hasMoreElements() ) {
                    Node node = (Node) enumr.nextElement();
                    node.visit( visitor );
                }
            }
        }
        catch ( VisitorException ve ) {

            // Rethrows the original interrupt so callers see an InterruptedException, not the
            // wrapper.
            throw ve.getInterrupt();
        }
    }


}
