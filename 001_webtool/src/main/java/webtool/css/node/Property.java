/*
 * Property declaration built from a name token, a value expression and an important flag, all
 * handled by SimpleDeclaration.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

public class Property extends SimpleDeclaration{
    public Property( Token t, Expr e, boolean b){
       super( t, e, b);
    }
}
