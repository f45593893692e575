package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

/**
 * A quoted string value; the text keeps its quotes, as written.
 */
public class StringValue extends Value{
    public StringValue( Token t){
       super( t);
    }
    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
