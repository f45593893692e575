/*
 * Node for a named function declaration or a nameless function literal, which also serves as the
 * external Function API object. The body and every parameter are adopted as children when it is
 * built. getFunctionBody and getParameters hand API callers the same body node and parameter
 * vector that getBody and getParms return.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.Function;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class FunctionDecl extends DeclNode implements Function {
    private final static String NL_FUNCTION = "function ";
    
    Vector parms;
    Node body;

    /**
     * The parameters vector may be null; otherwise each element must be a Node, or the cast fails.
     */
    public FunctionDecl(String name, int line, Vector parameters, Node block) {
        super(line, name);
        parms=parameters;
        body=block;
        adoptChild(body);
        if (parms != null) {
            for (Enumeration children = parms.elements(); 
		 children.hasMoreElements();
		 ) {
                Node parm = (Node)children.nextElement();
                adoptChild(parm); 
            }
        }      
    }
    
    public FunctionDecl(int line, Vector parameters, Node block) {
        this(null, line, parameters, block);
    }
    
    public Vector getParms() {
        return parms;
    }
    
    public Node getBody() { return body; }
    
    /**
     * A null name marks a function literal, as built by the three-argument constructor.
     */
    public boolean isLiteral() {
        if (name == null)
            return true;
        else
            return false;
    }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
    
    public String toString() {
        return NL_FUNCTION+name;
    }
    
    public com.ellelia.api.javascript.Node getFunctionBody() {
        return getBody();
    }
    
    public List getParameters() {
        return getParms();
    }
}
