/*
 * Identifier value node that adds only visitor dispatch to the token data held by Value.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class Identifier extends Value{
    public Identifier( Token t){
       super( t);
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
