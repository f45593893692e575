/*
 * Declaration node built from a name token, an expression and a priority flag, all handled by
 * SimpleDeclaration.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

public class Descriptor extends SimpleDeclaration{

    public Descriptor( Token t, Expr e, boolean b){
        super(t,e,b);
    }    
}
